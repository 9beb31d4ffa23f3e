import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs DComedy in MicroEmulator's Headless host inside the test JVM and presses its keys, as a
 * player does on the phone.
 */
class Phone {
	/** What the program printed since its last start (the sound stand-in prints each clip action). */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Starts the game on a new phone: nothing saved. */
	static void start() throws Exception {
		start(0);
	}

	/** Starts the game on a new phone with progress up to this level, as loadState would leave it. */
	static void start(int level) throws Exception {
		// The classes stay loaded between starts, so Res is put back as a first start finds it.
		Res.curLevel = Res.lastLevel = level;
		Res.RiddleCount = 0;
		Res.lastTime = 0;
		Res.EndRiddles = new int[5];
		Res.scores = new int[5];
		Res.users = new String[] { "", "", "", "", "" };
		Res.SoundOn = Res.VibrationOn = Res.MusicOn = true;
		if (MIDletBridge.getMicroEmulator() != null)
			MIDletBridge.getRecordStoreManager().deleteStores();
		restart();
	}

	/** Starts the game again on the same record store. */
	static void restart() throws Exception {
		Res.isLoading = false;
		Res.kb_state = 0;
		printed.reset();
		if (MIDletBridge.getMicroEmulator() == null) {
			final PrintStream console = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					console.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
			Headless.main(new String[] { "--appclassloader", "system", "DComedy" });
		} else {
			// A phone ends the old run's timers with it; here the screen still showing holds one.
			try {
				Displayable shown = current();
				Field f = shown.getClass().getDeclaredField("mainT");
				f.setAccessible(true);
				Timer t = (Timer) f.get(shown);
				if (t != null)
					t.cancel();
			} catch (NoSuchFieldException | NullPointerException e) {
			}
			Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
			m.setAccessible(true);
			m.invoke(MIDletBridge.getMicroEmulator(), DComedy.class, MIDletBridge.getMIDletAccess());
		}
	}

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	static Displayable current() {
		return DComedy.getDisplay().getCurrent();
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	static void waitForScreen(Class<?> screen) throws Exception {
		waitFor(screen.getSimpleName(), () -> screen.isInstance(current()) && !Res.isLoading);
	}

	/** Presses a key once the screen takes keys: each ignores them for up to 1 s after it shows. */
	static void press(int key) throws Exception {
		waitFor("keys", () -> !Res.isLoading && System.currentTimeMillis() - Res.beg_time > 1050);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		Thread.sleep(200);
	}

	static void press(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	/** The colour drawn at x, y of the back buffer, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Res.bb.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** A screen's own static field, read as the player reads it off the screen. */
	static Object field(Class<?> screen, String name) throws Exception {
		Field f = screen.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The characters of the level in play, Dante among them. */
	static NPC[] npcs() throws Exception {
		return (NPC[]) field(Game.class, "NPCArray");
	}

	/** The character of this kletka code (1 Dante, 2 devil, 3 satan, 4 and 5 serpents), or null. */
	static NPC npc(int code) throws Exception {
		for (NPC n : npcs())
			if (n != null && n.type == (code < 4 ? code : code - 2) && n.isStepOne == (code >= 4))
				return n;
		return null;
	}

	/** True while the game takes keys: nobody walks, fights or falls. */
	static boolean idle() {
		try {
			if (!(current() instanceof Game) || Res.isLoading || Res.kb_state != 0)
				return false;
			for (NPC n : npcs())
				if (n != null && (n.m_count != -1 || n.move[0] != -1 || n.isDefeate || n.isVictory || n.isFallen))
					return false;
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the game takes keys again, past the frame that may start a fight. */
	static void waitIdle() throws Exception {
		do {
			waitFor("the turn to end", Phone::idle);
			Thread.sleep(250);
		} while (!idle());
	}

	/** Plays turns, one a key, each once the one before has ended. */
	static void play(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			waitIdle();
			press(keys.charAt(i));
		}
	}

	static void assertAt(int code, int x, int y) throws Exception {
		NPC n = npc(code);
		if (n == null || n.pos_x != x || n.pos_y != y)
			throw new AssertionError("character " + code + " expected at " + x + "," + y
					+ (n == null ? " but is gone" : " but is at " + n.pos_x + "," + n.pos_y));
	}

	/** A new game from the menu, on level 0. */
	static Game newGame() throws Exception {
		toMenu();
		press('5');
		waitIdle();
		return (Game) current();
	}

	/** A start with progress saved up to this level: the intro leads to its map, and # plays it. */
	static Game startAt(int level) throws Exception {
		start(level);
		waitForScreen(Info.class);
		press('5');
		waitForScreen(Map.class);
		press('#');
		waitIdle();
		return (Game) current();
	}

	/** Quit from the main menu: up from the first entry wraps to Quit. The MIDlet ends. */
	static void quit() throws Exception {
		waitForScreen(MainMenu.class);
		press('2');
		press('5');
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof DComedy));
	}

	/** Goes from a new start to the main menu: any key skips the intro, * leaves the Instructions. */
	static MainMenu toMenu() throws Exception {
		start();
		waitForScreen(Info.class);
		press('5');
		waitFor("Instructions", () -> Res.scroll != null);
		press('*');
		waitForScreen(MainMenu.class);
		return (MainMenu) current();
	}
}
