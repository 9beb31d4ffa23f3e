/*
 * Drives the start and the menu screens through Phone and checks what they show by reading Res.bb
 * pixels against flat colours, by the orange highlight over a menu row, by the Res sound flags,
 * and by the clip lines the program prints. Each test begins with Phone.start or Phone.toMenu,
 * which reset Res and delete the record stores, so it starts from a first run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The start, the menu screens and the sounds, played in the emulator. The placeholder pictures
 * are flat colours, so a pixel of Res.bb tells which one a screen drew there.
 */
public class MenuTest {
	/**
	 * Colours as 0xRRGGBB, the form Phone.pixel returns with the alpha byte masked off.
	 */
	static final int INTRO = 0x202060, LOGO = 0x602020, SCROLL = 0xf0e0b0, NOTICE = 0xc000c0,
			ORANGE = 0xff9933;

	/** Pixels of colour rgb in the w x h box at x, y. */
	static int count(int rgb, int x, int y, int w, int h) {
		// Scans columns x to x+w-1 and rows y to y+h-1; count(ORANGE, 20, 28, 100, 13) checks 1300
		// pixels.
		int n = 0;
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (Phone.pixel(i, j) == rgb)
					n++;
		return n;
	}

	/** Pixels written over the scroll in the w x h box at x, y. */
	static int ink(int x, int y, int w, int h) {
		// Counts every pixel that isn't the scroll colour, so a box showing only bare scroll gives
		// 0.
		return w * h - count(SCROLL, x, y, w, h);
	}

	static int menuEntryHighlight(int entry) {
		// Menu rows are 15 pixels apart from y = 23: entry 1 (New Game) is checked at y 38 to 50,
		// entry 6 (Quit) at y 113 to 125.
		return count(ORANGE, 20, 23 + entry * 15, 100, 13);
	}

	/** From the menu's New Game to Settings, with Sound highlighted (the highlight stays from the last visit). */
	static void openSettingsAtSound() throws Exception {
		// Two steps down from New Game reach entry 3, which 5 opens as Settings.
		Phone.press("88");
		Phone.press('5');
		Phone.waitForScreen(Settings.class);
		// Settings keeps the row highlighted on its last visit, so down is pressed until the top
		// row, y 28 to 40, shows the highlight.
		while (count(ORANGE, 20, 28, 100, 13) == 0)
			Phone.press('8');
	}

	@Test
	public void startShowsIntroThenLogoThenInstructions() throws Exception {
		Phone.start();
		Phone.waitForScreen(Info.class);
		// The same pixel shows the intro, then the logo, then the scroll, so it tells which
		// picture Info is drawing.
		assertEquals(INTRO, Phone.pixel(3, 20));
		Phone.waitFor("logo", () -> Phone.pixel(3, 20) == LOGO);
		Phone.waitFor("instructions with the notice", () -> Phone.pixel(3, 20) == SCROLL
				&& Phone.pixel(64, 154) == NOTICE);
		assertTrue(Phone.current() instanceof Info);
	}

	@Test
	public void starOrPoundSkipsTheIntroOnlyToTheScreenAfterIt() throws Exception {
		Phone.start();
		Phone.press(Canvas.KEY_POUND);
		Phone.waitFor("instructions, page 0", () -> Phone.pixel(64, 154) == NOTICE);
		// After the skip lands on the instructions, the pause checks that the skip did not also
		// pass them.
		Thread.sleep(300);
		assertEquals(NOTICE, Phone.pixel(64, 154));

		Phone.start();
		Phone.press(Canvas.KEY_STAR);
		Phone.waitFor("instructions, page 0", () -> Phone.pixel(64, 154) == NOTICE);
		assertTrue(Phone.current() instanceof Info);

		// With progress saved at level 1, the screen after the intro is the map, not the
		// instructions.
		Phone.start(1);
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForScreen(Map.class);
		Thread.sleep(300);
		assertTrue(Phone.current() instanceof Map);
	}

	@Test
	public void instructionsTurnPagesAndLeadToTheMenu() throws Exception {
		Phone.start();
		Phone.press('5');
		Phone.waitFor("instructions with the notice", () -> Phone.pixel(64, 154) == NOTICE);
		int page0 = ink(0, 28, 128, 100);
		Phone.press(Canvas.KEY_POUND);
		Phone.waitFor("page 1", () -> Phone.pixel(64, 154) == SCROLL);
		assertTrue(ink(0, 28, 128, 100) != page0);
		// Pages 1 to 4 still show Info, so the next # leaves the fifth page for the menu.
		Phone.press("###");
		assertTrue(Phone.current() instanceof Info);
		Phone.press(Canvas.KEY_POUND);
		Phone.waitForScreen(MainMenu.class);

		Phone.start();
		Phone.press('5');
		Phone.press(Canvas.KEY_POUND);
		// * leaves the instructions from any page.
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForScreen(MainMenu.class);
	}

	@Test
	public void mainMenuPlaysMusicMovesTheHighlightAndActs() throws Exception {
		MainMenu menu = Phone.toMenu();
		assertTrue(Phone.printed().contains("AudioClip play /sounds/MenuMusic.mmf"));
		Phone.waitFor("New Game highlighted", () -> menuEntryHighlight(1) > 0);
		// Up from New Game reaches Quit, entry 6, and entry 1 loses its highlight.
		Phone.press('2');
		Phone.waitFor("up wraps to Quit", () -> menuEntryHighlight(6) > 0);
		assertEquals(0, menuEntryHighlight(1));
		Phone.press('8');
		Phone.waitFor("down wraps to New Game", () -> menuEntryHighlight(1) > 0);
		Phone.press("8");
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForScreen(Info.class);
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForScreen(MainMenu.class);
		// The menu shown again is the same object, not a new screen.
		assertSame(menu, Phone.current());
	}

	@Test
	public void settingsSwitchSoundVibrationAndMusic() throws Exception {
		Phone.toMenu();
		openSettingsAtSound();
		// 6 turns the highlighted setting off and 4 turns it on again.
		Phone.press('6');
		assertFalse(Res.SoundOn);
		Phone.press('4');
		assertTrue(Res.SoundOn);
		Phone.press("86");
		assertFalse(Res.VibrationOn);
		Phone.press("86");
		assertFalse(Res.MusicOn);
		// Turning music off stops the menu clip at once.
		assertTrue(Phone.printed().contains("AudioClip stop /sounds/MenuMusic.mmf"));
		Phone.printed.reset();
		Phone.press('4');
		assertTrue(Res.MusicOn);
		assertTrue(Phone.printed().contains("AudioClip play /sounds/MenuMusic.mmf"));
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForScreen(MainMenu.class);
	}

	@Test
	public void aboutHasThreePages() throws Exception {
		MainMenu menu = Phone.toMenu();
		// Four steps down from New Game reach entry 5.
		Phone.press("8888");
		Phone.press('5');
		Phone.waitForScreen(Info.class);
		Phone.press("##");
		assertTrue(Phone.current() instanceof Info);
		Phone.press('#');
		Phone.waitForScreen(MainMenu.class);
		assertSame(menu, Phone.current());
	}

	@Test
	public void highScoreShowsTheTable() throws Exception {
		Phone.toMenu();
		// Only row 0 gets a name, so the table must draw ink for names in that row alone.
		Res.users[0] = "DANTE";
		Res.scores[0] = 230;
		Phone.press("888");
		Phone.press('5');
		Phone.waitForScreen(Info.class);
		for (int i = 0; i < 5; i++) {
			// Table rows are 18 pixels apart, from y = 43 for i = 0.
			int y = (i + 1) * 18 + 25;
			// Every row draws a score, zeros included, but only non-empty names leave ink.
			assertEquals("name " + i, i == 0, ink(35, y, 55, 14) > 0);
			assertTrue("score " + i, ink(97, y, 30, 14) > 0);
		}
	}

	@Test
	public void soundsStopAfterTheirLength() throws Exception {
		Phone.toMenu();
		// The clip must print its stop line on its own, after which s_index reads -1.
		SV.playSound(3, 1, 3);
		Phone.waitFor("the sound to stop", () -> Phone.printed().contains("AudioClip stop /sounds/menu_notice.mmf"));
		assertEquals(-1, SV.s_index);
	}
}
