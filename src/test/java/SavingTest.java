import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What a quit saves and the next start loads, in the emulator's record store. Before each new
 * start Res is set back to what a fresh phone holds, so what the screens show is what was loaded.
 */
public class SavingTest {
	static final int OPTIONS = 0x00c0c0, PLAY = 0xc0c000, NOTICE = 0xc000c0;

	@Test
	public void quitSavesTheHighScoresAndTheNextStartShowsThem() throws Exception {
		Phone.toMenu();
		Res.users = new String[] { "ANNA", "BEA", "CARLO", "", "" };
		Res.scores = new int[] { 300, 250, 120, 0, 0 };
		Phone.quit();
		Res.users = new String[] { "", "", "", "", "" };
		Res.scores = new int[5];
		Phone.restart();
		Phone.press('5');
		Phone.press('*');
		Phone.press("888");
		Phone.press('5');
		Phone.waitForScreen(Info.class);
		assertArrayEquals(new String[] { "ANNA", "BEA", "CARLO", "", "" }, Res.users);
		assertArrayEquals(new int[] { 300, 250, 120, 0, 0 }, Res.scores);
		// rows are drawn at (i + 1) * 18 + 25: "CARLO" in row 2, nobody in row 3
		assertTrue(MenuTest.ink(35, 3 * 18 + 25, 55, 14) > 0);
		assertEquals(0, MenuTest.ink(35, 4 * 18 + 25, 55, 14));
	}

	/** A new start that finds no progress in Res but loads level 1 reached: the intro leads to the map. */
	static void restartToTheMap() throws Exception {
		Res.curLevel = Res.lastLevel = 0;
		Phone.restart();
		Phone.press('5');
		Phone.waitForScreen(Map.class);
	}

	@Test
	public void aLevelReachedIsOfferedOnTheMapAfterTheIntro() throws Exception {
		Phone.newGame();
		PlayTest.winLevelZero();
		Phone.press('*');
		Phone.waitForScreen(Map.class);
		Phone.press('*');
		Phone.waitIdle();
		Phone.press('*');
		Phone.quit();

		restartToTheMap();
		assertEquals(1, Res.lastLevel);
		assertEquals(OPTIONS, Phone.pixel(2, 155));
		assertEquals(PLAY, Phone.pixel(125, 155));
		Phone.press('*');
		Phone.waitForScreen(MainMenu.class);
		Phone.waitFor("Resume highlighted", () -> MenuTest.menuEntryHighlight(0) > 0);
		Phone.press('5');
		Phone.waitIdle();
		assertEquals(1, Res.curLevel);
		Phone.assertAt(1, 4, 5);
		Phone.press('*');
		Phone.quit();

		restartToTheMap();
		Phone.press('#');
		Phone.waitIdle();
		Phone.assertAt(1, 4, 5);
	}

	@Test
	public void settingsSwitchedOffStayOff() throws Exception {
		Phone.toMenu();
		MenuTest.openSettingsAtSound();
		Phone.press("68686");
		Phone.press('*');
		Phone.quit();

		Res.SoundOn = Res.VibrationOn = Res.MusicOn = true;
		Phone.restart();
		Phone.press('5');
		Phone.press('*');
		assertFalse(Res.SoundOn);
		assertFalse(Res.VibrationOn);
		assertFalse(Res.MusicOn);
		MenuTest.openSettingsAtSound();
		for (int i = 0; i < 3; i++)
			assertEquals(MenuTest.ORANGE, Phone.pixel(83, i * 34 + 49));
	}

	@Test
	public void afterTheEndANewStartShowsTheInstructions() throws Exception {
		Phone.startAt(9);
		Phone.play("668");
		Phone.waitForScreen(GameInfo.class);
		Phone.press('*');
		Phone.waitForScreen(GameInfo.class);
		Phone.press('*');
		Phone.waitForScreen(Info.class);
		Phone.press('*');
		Phone.quit();

		Res.curLevel = Res.lastLevel = 9;
		Phone.restart();
		Phone.press('5');
		Phone.waitFor("the instructions", () -> Phone.pixel(64, 154) == NOTICE);
		assertEquals(0, Res.lastLevel);
	}
}
