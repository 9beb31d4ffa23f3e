/*
 * Stand-in for the phone maker's vibration device API (com.samsung.util.Vibration), so that the
 * game builds and runs in MicroEmulator. There is no motor: it only answers that it is supported.
 */
package com.samsung.util;

public class Vibration {
    public static boolean isSupported() {
        return true;
    }

    public static void start(int level, int timeout) { }

    public static void stop() { }
}
