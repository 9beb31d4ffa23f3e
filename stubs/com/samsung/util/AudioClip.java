/*
 * Stand-in for the phone maker's audio device API (com.samsung.util.AudioClip), so that the game
 * builds and runs in MicroEmulator. It makes no sound: it opens the named sound resource, and a
 * clip prints one line naming its file when it plays, pauses, resumes or stops.
 */
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip {
    public static final int TYPE_MMF = 1;

    private final String file;

    /**
     * Opens the sound resource named by file; throws IOException when it is absent.
     */
    public AudioClip(int type, String file) throws IOException {
        InputStream in = AudioClip.class.getResourceAsStream(file);
        if (in == null)
            throw new IOException("no sound " + file);
        in.close();
        this.file = file;
    }

    public static boolean isSupported() {
        return true;
    }

    public void play(int volume, int loop) {
        System.out.println("AudioClip play " + file);
    }

    public void stop() {
        System.out.println("AudioClip stop " + file);
    }

    public void pause() {
        System.out.println("AudioClip pause " + file);
    }

    public void resume() {
        System.out.println("AudioClip resume " + file);
    }
}
