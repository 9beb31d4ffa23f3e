/*
 * Plays the game through Phone and checks each turn by the characters' positions in Game's NPC
 * array, by the colour in a cell of the back buffer, and by Res fields and Game's clock and riddle
 * characters. Tests that change a level in Res.kletka put it back in a finally block, because Res
 * keeps its statics from one start to the next. The last test reads the "won by" lines of Res.java
 * from src/main/java, so it expects the project root as its working directory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The play, in the emulator. Level 0 has Dante at column 1 of the bottom row, a wall on his left,
 * the trap above him, a devil at 2,2 and the stairs below column 3; level 1 has a devil and satan
 * that meet on his first turn.
 */
public class PlayTest {
	/**
	 * Colours as 0xRRGGBB, as Phone.pixel returns them.
	 */
	static final int DANTE = 0xffffff, DEVIL = 0xff0000, SATAN = 0x800000, SMALL_SCROLL = 0xe0d090,
			BURN = 0x101010, FIRE = 0xff6000, END = 0x206020, RIGHT_ANSWER = 0x00a000;

	/** The colour of a character standing in the cell at column x, row y. */
	static int cell(int x, int y) {
		// Cells are 19 pixels apart; Dante's start at column 1, row 5 is sampled at pixel 34, 115.
		return Phone.pixel(19 * x + 15, 19 * y + 20);
	}

	static String clock() {
		// The first five characters hold the clock in the mm:ss form the tests compare against,
		// such as "00:02".
		return new String(Game.timeChars, 0, 5);
	}

	/** Wins level 0 by its stairs: the scroll shows, then the Score screen. */
	static void winLevelZero() throws Exception {
		// Two steps right take Dante from column 1 to column 3 of the bottom row, above the stairs
		// of level 0.
		Phone.play("66");
		// The small scroll at 30, 60 carries the level's message before the Score screen opens.
		Phone.waitFor("Dungeon is complete", () -> Phone.pixel(30, 60) == SMALL_SCROLL);
		Phone.waitForScreen(GameInfo.class);
	}

	@Test
	public void newGameStartsOnLevelZero() throws Exception {
		Phone.newGame();
		assertEquals(0, Res.curLevel);
		assertTrue(clock().startsWith("00:0"));
		// The riddle count starts at 3 and reads 0 once three riddles are used, as the riddle test
		// checks.
		assertEquals("3 ?", new String(Game.riddleChars));
		Phone.assertAt(1, 1, 5);
		assertEquals(DANTE, cell(1, 5));
		assertEquals(DEVIL, cell(2, 2));
	}

	@Test
	public void theGameGoesOnWhenThePhoneResumesIt() throws Exception {
		Game game = Phone.newGame();
		Phone.play("6");
		Phone.waitIdle();
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		// Pausing and starting again, as the phone does, must keep the same Game screen and
		// Dante's place.
		midlet.pauseApp();
		midlet.startApp();
		assertSame(game, Phone.current());
		Phone.assertAt(1, 2, 5);
	}

	@Test
	public void aTurnMovesDanteThenTheDevilVerticalFirstAndAWallStopsHim() throws Exception {
		Phone.newGame();
		// A move into the wall on Dante's left is not a turn: the devil also stays at 2,2.
		Phone.play("4");
		Phone.waitIdle();
		Phone.assertAt(1, 1, 5);
		Phone.assertAt(2, 2, 2);
		// After Dante moves right, the devil moves two cells, down from row 2 to row 4.
		Phone.play("6");
		Phone.waitIdle();
		Phone.assertAt(1, 2, 5);
		Phone.assertAt(2, 2, 4);
		assertEquals(DANTE, cell(2, 5));
		assertEquals(DEVIL, cell(2, 4));
	}

	@Test
	public void fiveSkipsDantesMoveButTheMonstersMove() throws Exception {
		Phone.newGame();
		// 5 passes Dante's turn, yet the devil still moves from 2,2 to 2,4.
		Phone.play("5");
		Phone.waitIdle();
		Phone.assertAt(1, 1, 5);
		Phone.assertAt(2, 2, 4);
	}

	@Test
	public void oneTakesTheTurnBack() throws Exception {
		Phone.newGame();
		// 1 undoes the last turn: both characters go back and are drawn in their old cells.
		Phone.play("61");
		Phone.waitIdle();
		Phone.assertAt(1, 1, 5);
		Phone.assertAt(2, 2, 2);
		assertEquals(DANTE, cell(1, 5));
		assertEquals(DEVIL, cell(2, 2));
	}

	@Test
	public void aMonsterThatReachesDanteStartsTheLevelOver() throws Exception {
		Phone.newGame();
		// On the second pass the devil goes from 2,4 down to 2,5, then left to 1,5, where Dante
		// stands.
		Phone.play("55");
		Phone.waitFor("Try again", () -> Phone.pixel(30, 60) == SMALL_SCROLL);
		Phone.waitIdle();
		Phone.assertAt(1, 1, 5);
		Phone.assertAt(2, 2, 2);
	}

	@Test
	public void monstersThatMeetFightAndSatanBeatsTheDevil() throws Exception {
		Phone.startAt(1);
		Phone.play("5");
		Phone.waitIdle();
		// satan went horizontal first, the devil vertical first, to the same cell
		Phone.assertAt(3, 3, 4);
		assertNull(Phone.npc(2));
		assertEquals(SATAN, cell(3, 4));
		// No pixel of the field, rows 20 to 139, may still show the devil's colour.
		for (int x = 0; x < 128; x++)
			for (int y = 20; y < 140; y++)
				assertTrue(Phone.pixel(x, y) != DEVIL);

		// the same with two serpents far off: five characters, as many as a level holds
		int[][] level = Res.kletka[1];
		// Level 1 with the trap at 0,0 and serpents at 4,0 and 5,0, so the fight runs with five
		// characters.
		Res.kletka[1] = new int[][] { { 6, 0, 0, 0, 5, 4 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 2, 0, 0 },
				{ 0, 0, 0, 0, 0, 0 }, { 0, 3, 0, 0, 0, 0 }, { 0, 0, 0, 0, 1, 0 } };
		try {
			Phone.startAt(1);
			Phone.play("5");
			Phone.waitIdle();
			Phone.assertAt(3, 3, 4);
			assertNull(Phone.npc(2));
		} finally {
			Res.kletka[1] = level;
		}
	}

	@Test
	public void theTrapStartsTheLevelOver() throws Exception {
		Phone.newGame();
		// Up takes Dante from 1,5 onto the trap at 1,4.
		Phone.play("2");
		Phone.waitFor("Try again", () -> Phone.pixel(30, 60) == SMALL_SCROLL);
		Phone.waitIdle();
		Phone.assertAt(1, 1, 5);

		// the same with Dante alone in the maze
		int[][] level = Res.kletka[0];
		Res.kletka[0] = new int[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0 }, { 0, 6, 0, 0, 0, 0 }, { 0, 1, 0, 0, 0, 0 } };
		try {
			Phone.newGame();
			Phone.play("2");
			Phone.waitFor("Try again", () -> Phone.pixel(30, 60) == SMALL_SCROLL);
			Phone.waitIdle();
			Phone.assertAt(1, 1, 5);
		} finally {
			Res.kletka[0] = level;
		}
	}

	@Test
	public void theStairsCompleteTheLevelAndTheScoreIsSavedUnderTheNameEntered() throws Exception {
		Phone.newGame();
		winLevelZero();
		assertEquals(1, Res.curLevel);
		assertEquals(1, Res.lastLevel);
		assertEquals(200 + 10, Res.score);
		// The letters are copied before the keys change them; nameIndex is the entry cursor.
		int[] letters = ((int[]) Phone.field(GameInfo.class, "nameSettings")).clone();
		int at = (Integer) Phone.field(GameInfo.class, "nameIndex");
		// 8 steps the letter at the cursor forward, 6 moves the cursor right (wrapping after 8), 2
		// steps that letter back. With letter 25 ('Z') at the cursor and 0 ('A') after it, the
		// name gets 26 ('-') and 27 (the space).
		Phone.press("862");
		letters[at] = (letters[at] + 1) % 28;
		letters[(at + 1) % 8] = (letters[(at + 1) % 8] + 27) % 28;
		char[] name = new char[8];
		for (int i = 0; i < 8; i++)
			name[i] = Res.letters[letters[i]];
		Phone.press('*');
		Phone.waitForScreen(Map.class);
		assertEquals(210, Res.scores[0]);
		assertEquals(new String(name), Res.users[0]);
	}

	@Test
	public void aFullTableTakesABetterScoreInOrderAndKeepsFiveBetterOnes() throws Exception {
		Phone.newGame();
		// A full table where 210 beats only the last two scores.
		Res.scores = new int[] { 500, 400, 300, 200, 100 };
		Res.users = new String[] { "A", "B", "C", "D", "E" };
		winLevelZero();
		Phone.press('*');
		Phone.waitForScreen(Map.class);
		// 210 goes in third place, D moves down to the last place, and 100 drops out.
		assertArrayEquals(new int[] { 500, 400, 300, 210, 200 }, Res.scores);
		assertEquals("D", Res.users[4]);
		assertEquals(Res.name, Res.users[3]);

		Phone.newGame();
		// When all five scores beat 210, the table stays as it was.
		Res.scores = new int[] { 900, 800, 700, 600, 500 };
		winLevelZero();
		Phone.press('*');
		Phone.waitForScreen(Map.class);
		assertArrayEquals(new int[] { 900, 800, 700, 600, 500 }, Res.scores);
	}

	@Test
	public void threeShowsTheMapAndTheClockWaits() throws Exception {
		Game game = Phone.newGame();
		Phone.waitFor("00:02", () -> clock().equals("00:02"));
		Phone.press('3');
		Phone.waitForScreen(Map.class);
		int[][] fires = (int[][]) Phone.field(Map.class, "fires");
		int[][] burned = (int[][]) Phone.field(Map.class, "burned");
		// The level 0 fire is looked for at its place taken from Map's own fires and burned
		// tables.
		Phone.waitFor("the fire on level 0", () -> Phone.pixel(fires[0][0] + 9, burned[0][1] + 6) == FIRE);
		Thread.sleep(2500);
		Phone.press('*');
		Phone.waitIdle();
		assertSame(game, Phone.current());
		// The map was shown for 2.5 s, yet the clock moved at most one second, so it waits while
		// the map is open.
		assertTrue(clock(), clock().compareTo("00:02") >= 0 && clock().compareTo("00:03") <= 0);
	}

	@Test
	public void riddlesRightCompletesTheLevelWrongVibratesThreeAGame() throws Exception {
		Phone.newGame();
		Phone.press('#');
		Phone.waitForScreen(GameInfo.class);
		// The right-answer colour at pixel 2, 155 tells which key picks the right answer this
		// time.
		Phone.press(Phone.pixel(2, 155) == RIGHT_ANSWER ? '*' : '#');
		Phone.waitFor("level 0 complete", () -> Res.curLevel == 1);
		Phone.waitForScreen(GameInfo.class);

		Phone.newGame();
		for (int i = 1; i <= 3; i++) {
			Phone.press('#');
			Phone.waitForScreen(GameInfo.class);
			assertEquals(i, Res.RiddleCount);
			Phone.printed.reset();
			// Here the key picks the wrong answer each time; RiddleCount counts the riddles
			// opened, 1 to 3.
			Phone.press(Phone.pixel(2, 155) == RIGHT_ANSWER ? '#' : '*');
			Phone.waitIdle();
			assertTrue(Phone.printed().contains("Vibration started"));
		}
		assertEquals(0, Res.curLevel);
		assertEquals(3, Res.EndRiddles[0] + Res.EndRiddles[1] + Res.EndRiddles[2] + Res.EndRiddles[3] + Res.EndRiddles[4]);
		assertEquals("0 ?", new String(Game.riddleChars));
		// With all three riddles used, # no longer opens one.
		Phone.press('#');
		Thread.sleep(500);
		assertTrue(Phone.current() instanceof Game);
	}

	@Test
	public void sevenAndNineChangeLevelAmongThoseReached() throws Exception {
		Phone.startAt(2);
		// 9 on the highest level reached does nothing.
		Phone.play("9");
		Phone.waitIdle();
		assertEquals(2, Res.curLevel);
		Phone.play("7");
		Phone.waitIdle();
		assertEquals(1, Res.curLevel);
		// Level 1 starts with Dante at column 4, row 5, and level 2 at 0,0, as in kletka.
		Phone.assertAt(1, 4, 5);
		Phone.play("9");
		Phone.waitIdle();
		assertEquals(2, Res.curLevel);
		Phone.assertAt(1, 0, 0);
	}

	@Test
	public void optionsOpensTheMenuWhereResumeOrPoundReturns() throws Exception {
		Game game = Phone.newGame();
		Phone.waitFor("00:02", () -> clock().equals("00:02"));
		Phone.press('*');
		Phone.waitForScreen(MainMenu.class);
		// Opened from a game, the menu highlights Resume, entry 0.
		Phone.waitFor("Resume highlighted", () -> MenuTest.menuEntryHighlight(0) > 0);
		Phone.press('5');
		Phone.waitIdle();
		assertSame(game, Phone.current());
		assertTrue(clock(), clock().compareTo("00:02") >= 0);
		Phone.press('*');
		Phone.waitForScreen(MainMenu.class);
		Phone.press('#');
		Phone.waitIdle();
		assertSame(game, Phone.current());
	}

	@Test
	public void everyLevelIsWonByTheKeysAboveItAndTheLastEndsTheGame() throws Exception {
		// Each "// level N, won by K K ..." line gives the keys; "6 2 2 2" is played as "6222".
		String res = new String(Files.readAllBytes(Paths.get("src/main/java/Res.java")), "UTF-8");
		Matcher won = Pattern.compile("// level (\\d), won by ([0-9 ]+)").matcher(res);
		int[][] fires = (int[][]) Phone.field(Map.class, "fires");
		int[][] burned = (int[][]) Phone.field(Map.class, "burned");
		Phone.newGame();
		for (int level = 0; level < 10; level++) {
			assertTrue(won.find());
			assertEquals(level, Integer.parseInt(won.group(1)));
			assertEquals(level, Res.curLevel);
			Phone.play(won.group(2).replace(" ", ""));
			Phone.waitForScreen(GameInfo.class);
			Phone.press('*');
			// After level 9 there is no map: the last Score screen leads to the end picture.
			if (level == 9)
				break;
			Phone.waitForScreen(Map.class);
			// The finished level's burn is checked at its burned place, and the next level's fire
			// at its fires column, 3 pixels above its burned row.
			int[] burn = burned[level], fire = { fires[level + 1][0], burned[level + 1][1] - 3 };
			Phone.waitFor("level " + level + " burnt out", () -> Phone.pixel(burn[0] + 9, burn[1] + 1) == BURN);
			Phone.waitFor("the fire on the next level", () -> Phone.pixel(fire[0] + 9, fire[1] + 9) == FIRE);
			Phone.press('*');
		}
		Phone.waitForScreen(GameInfo.class);
		Phone.press('*');
		Phone.waitForScreen(Info.class);
		assertEquals(END, Phone.pixel(64, 80));
		Phone.press('*');
		Phone.waitForScreen(MainMenu.class);
		// Finishing the last level sets the saved progress back to level 0.
		assertEquals(0, Res.lastLevel);
		assertEquals(0, Res.curLevel);
	}
}
