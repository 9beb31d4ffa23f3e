/*
 * Holds the game's shared state in static fields: the back buffer and its Graphics, the fonts,
 * pictures loaded and dropped by group name, the ten level tables, the high-score table and the
 * saved progress. LoadRes/UnloadRes, LoadButton/UnloadAllButtons and loadRiddles/unloadRiddles set
 * and clear image fields by matching a name string, and the screens read those fields directly, so
 * a group must be loaded before a screen draws from it. kletka, horwall and vertwall are indexed
 * by level, then row, then column. The "// level N, won by ..." lines inside kletka are parsed by
 * PlayTest as the keys that win each level, so they must keep that form. readHS/writeHS and
 * loadState/saveState each keep one record in their own RecordStore, with fields written and read
 * in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared resources, level data and saved state. Pictures are loaded by group (LoadRes) and
 * released again (UnloadRes) as the screens come and go.
 */
public class Res {
	/**
	 * The 128x160 back buffer every screen draws into, and the image of the current level.
	 */
	public static Image bb = null, level = null;
	/**
	 * The Graphics of bb, made once in LoadRes("Begin"); whatever is drawn through it lands in bb,
	 * which the tests read pixel by pixel.
	 */
	public static Graphics BG = null;

	/**
	 * Set by LoadRes("Begin") and null until then.
	 */
	public static Font introFont = null, mainFont = null;
	public static int[] introFontColor = { 0x60, 0x30, 0x00 };

	/**
	 * Each of these is filled by LoadRes for its group and set back to null by UnloadRes, so it is
	 * null whenever its group is not loaded.
	 */
	public static Image intro, end, notice, scroll, map, fire, burn, digit_d, digit_l, gamefield,
			hor_wall, vert_wall, hor_stairs_f, vert_stairs_l, vert_stairs_r, dante, devil, satan,
			snake, trap, battle, small_scroll, score_input;
	/**
	 * Filled by loadRiddles and cleared by unloadRiddles.
	 */
	public static Image[] riddles = new Image[2];

	/**
	 * Filled one at a time by LoadButton, which picks the field by the same name it loads the file
	 * by.
	 */
	public static Image b_back, b_next, b_select, b_play, b_options, b_riddle, b_save;

	/**
	 * The test helpers wait for this to be false before they press a key or accept a screen as
	 * shown.
	 */
	public static boolean isLoading = false;
	/**
	 * Kept across runs by saveState and restored by loadState.
	 */
	public static boolean SoundOn = true, VibrationOn = true, MusicOn = true;

	/**
	 * The tests take keys as accepted only once more than 1050 ms have passed since beg_time;
	 * lastTime is saved as a long by saveState.
	 */
	public static long beg_time = 0, lastTime = 0;
	/**
	 * curLevel, lastLevel and RiddleCount are saved by saveState; kb_state and score are not.
	 */
	public static int kb_state = 0, curLevel = 0, lastLevel = 0, RiddleCount = 0, score = 0;
	/**
	 * Five ints, written and read in index order by saveState and loadState.
	 */
	public static int[] EndRiddles = new int[5];

	/**
	 * Parallel to users: entry i is the score of users[i]; sortHS swaps both arrays together to
	 * keep the pairs.
	 */
	public static int[] scores = new int[5];
	/**
	 * Empty strings rather than null, since writeHS hands each entry to writeUTF.
	 */
	public static String[] users = { "", "", "", "", "" };
	public static String name = "";

	/**
	 * Letters of the name entry; index 27 is the space.
	 */
	public static char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '-', ' ' };

	/**
	 * The ten levels. kletka[l][row][col]: 0 empty, 1 Dante, 2 devil, 3 satan, 4 and 5 serpents,
	 * 6 the trap. horwall[l][r][c] is the edge above row r (r = 6 the bottom border), vertwall[l][r][c]
	 * the edge left of column c (c = 6 the right border): 0 open, 1 wall, 2 stairs.
	 */
	public static int[][][] kletka = {
		// level 0, won by 6 6
		{
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 6, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0 }
		},
		// level 1, won by 6 2
		{
			{ 6, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0 }
		},
		// level 2, won by 8 8 8
		{
			{ 1, 0, 0, 0, 0, 4 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 6, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 }
		},
		// level 3, won by 6 6 6
		{
			{ 0, 0, 0, 0, 0, 5 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0 },
			{ 0, 0, 0, 6, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 }
		},
		// level 4, won by 6 2 2 2
		{
			{ 0, 0, 0, 2, 0, 0 },
			{ 0, 5, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 6, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0 }
		},
		// level 5, won by 4 8 8
		{
			{ 0, 0, 0, 0, 4, 0 },
			{ 0, 0, 0, 6, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 2 }
		},
		// level 6, won by 6 2
		{
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 4, 0, 6, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 }
		},
		// level 7, won by 4 4 4
		{
			{ 5, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 6, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 2 }
		},
		// level 8, won by 8 8
		{
			{ 3, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 4 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 6, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 }
		},
		// level 9, won by 6 6 8
		{
			{ 2, 0, 4, 0, 0, 3 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 6, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 }
		}
	};

	/**
	 * Seven rows of six edges per level: row r is the edge above row r, and row 6 is the bottom
	 * border. In level 0, row 6 column 3 is 2: stairs below column 3 of the bottom row.
	 */
	public static int[][][] horwall = {
		// level 0
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 1, 0, 0 },
			{ 1, 1, 1, 2, 1, 1 }
		},
		// level 1
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 2
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 3
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 1 },
			{ 0, 0, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 4
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 0, 0 },
			{ 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 5
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 2, 1, 1, 1, 1, 1 }
		},
		// level 6
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 7
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		},
		// level 8
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 2, 1, 1, 1 }
		},
		// level 9
		{
			{ 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 }
		}
	};

	/**
	 * Six rows of seven edges per level: entry c is the edge left of column c, and entries 0 and 6
	 * are the side borders. In level 0, row 5 entry 1 is a wall just left of Dante's start at
	 * column 1 of that row.
	 */
	public static int[][][] vertwall = {
		// level 0
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 1, 0, 0, 0, 0, 1 }
		},
		// level 1
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 1, 2 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 2
		{
			{ 1, 1, 0, 0, 0, 0, 1 },
			{ 1, 1, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 2, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 3
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 2 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 1, 0, 0, 0, 0, 1 }
		},
		// level 4
		{
			{ 1, 0, 0, 0, 1, 0, 1 },
			{ 1, 0, 1, 0, 0, 0, 2 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 1, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 5
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 1, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 6
		{
			{ 1, 0, 0, 0, 0, 0, 2 },
			{ 1, 0, 0, 0, 1, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 7
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 2, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 8
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 1, 1, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 }
		},
		// level 9
		{
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 0, 1 },
			{ 1, 0, 0, 0, 0, 1, 2 }
		}
	};

	/**
	 * Resources come from the class path under /images with a .png suffix; createImage throws
	 * IOException when one can't be read.
	 */
	private static Image load(String name) throws IOException {
		return Image.createImage("/images/" + name + ".png");
	}

	/**
	 * Loads the pictures of a group; false when one of them can't be read.
	 */
	public static boolean LoadRes(String group) {
		// Group names are compared with equals, so they are case-sensitive; an unknown group loads
		// nothing and still returns true. The first image that fails ends the group: images loaded
		// before it keep their new values and the rest are left as they were.
		try {
			// The buffers are made once: the screens keep Res.BG from their first use, also when
			// the MIDlet is started again in the same VM.
			if (group.equals("Begin") && bb == null) {
				// createImage(width, height) gives a mutable image, the only kind getGraphics
				// accepts; both buffers share the screen size from DComedy.
				bb = Image.createImage(DComedy.X_WIDTH, DComedy.Y_HEIGHT);
				BG = bb.getGraphics();
				level = Image.createImage(DComedy.X_WIDTH, DComedy.Y_HEIGHT);
				introFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			}
			// Intro and Logo share the intro field, so only one of the two is held at a time, and
			// UnloadRes clears it for either name.
			if (group.equals("Intro"))
				intro = load("intro");
			if (group.equals("Logo"))
				intro = load("logo");
			if (group.equals("Menu")) {
				scroll = load("scroll");
				notice = load("notice");
				score_input = load("score_input");
			}
			if (group.equals("Game")) {
				trap = load("trap");
				battle = load("battle");
				small_scroll = load("small_scroll");
			}
			if (group.equals("Level")) {
				gamefield = load("gamefield");
				hor_wall = load("hor_wall");
				vert_wall = load("vert_wall");
				hor_stairs_f = load("hor_stairs_f");
				vert_stairs_l = load("vert_stairs_l");
				vert_stairs_r = load("vert_stairs_r");
				dante = load("dante");
				devil = load("devil");
				satan = load("satan");
				snake = load("snake");
			}
			if (group.equals("Map")) {
				map = load("map");
				fire = load("fire");
				burn = load("burn");
				digit_d = load("digit_d");
				digit_l = load("digit_l");
			}
			if (group.equals("End"))
				end = load("end");
		} catch (IOException e) {
			// Callers learn only that a file of the group failed, not which one.
			return false;
		}
		return true;
	}

	/**
	 * Only drops references so the images can be collected; "Begin" has no branch, so bb, BG,
	 * level and the fonts are kept for the life of the VM.
	 */
	public static void UnloadRes(String group) {
		if (group.equals("Intro") || group.equals("Logo"))
			intro = null;
		if (group.equals("Menu"))
			scroll = notice = score_input = null;
		if (group.equals("Game"))
			trap = battle = small_scroll = null;
		if (group.equals("Level"))
			gamefield = hor_wall = vert_wall = hor_stairs_f = vert_stairs_l = vert_stairs_r = dante = devil = satan = snake = null;
		if (group.equals("Map"))
			map = fire = burn = digit_d = digit_l = null;
		if (group.equals("End"))
			end = null;
	}

	/**
	 * The name is both the file name and the selector: an unknown name still loads
	 * /images/<name>.png but stores it nowhere, and when loading fails the field keeps its
	 * previous image.
	 */
	public static void LoadButton(String name) {
		try {
			Image b = load(name);
			if (name.equals("Back"))
				b_back = b;
			if (name.equals("Next"))
				b_next = b;
			if (name.equals("Select"))
				b_select = b;
			if (name.equals("Play"))
				b_play = b;
			if (name.equals("Options"))
				b_options = b;
			if (name.equals("Riddle"))
				b_riddle = b;
			if (name.equals("Save"))
				b_save = b;
		} catch (IOException e) {
		}
	}

	public static void UnloadAllButtons() {
		b_back = b_next = b_select = b_play = b_options = b_riddle = b_save = null;
	}

	/**
	 * riddles[0] is the right answer of riddle n, riddles[1] the wrong one.
	 */
	public static void loadRiddles(int n) {
		// For n = 3 this loads /images/riddle3_0.png and /images/riddle3_1.png. If only the second
		// fails, riddles[0] is new while riddles[1] keeps its previous image.
		try {
			riddles[0] = load("riddle" + n + "_0");
			riddles[1] = load("riddle" + n + "_1");
		} catch (IOException e) {
		}
	}

	public static void unloadRiddles() {
		riddles[0] = riddles[1] = null;
	}

	/**
	 * Orders the table highest score first; each name stays with its score.
	 */
	public static void sortHS() {
		// Insertion sort over the five entries. The strict > keeps equal scores in their current
		// order. Example: scores {300, 500, 0, 0, 0} with users {"C", "E", "", "", ""}: at i = 1,
		// 500 > 300 swaps both pairs, giving {500, 300, ...} and {"E", "C", ...}; the later
		// entries never beat their neighbour and stay put.
		for (int i = 1; i < 5; i++)
			for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
				int s = scores[j];
				scores[j] = scores[j - 1];
				scores[j - 1] = s;
				String u = users[j];
				users[j] = users[j - 1];
				users[j - 1] = u;
			}
	}

	/**
	 * The first record of the named store, or null when there is none yet.
	 */
	private static DataInputStream readRecord(String store) {
		// Opening with createIfNecessary false throws RecordStoreNotFoundException, a
		// RecordStoreException, when the store does not exist yet, and getRecord(1) throws
		// InvalidRecordIDException when it has no record 1; both return null. Record 1 is the
		// first ID addRecord hands out in a new store, as writeRecord relies on.
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * Keeps a single record per store: the first write adds record 1, later writes overwrite it in
	 * place, so the store never grows.
	 */
	private static void writeRecord(String store, ByteArrayOutputStream bytes) {
		byte[] data = bytes.toByteArray();
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * With no saved record the table keeps its current contents. The format is five pairs of a UTF
	 * name and an int score, the order writeHS uses.
	 */
	public static void readHS() {
		DataInputStream in = readRecord("HighScores");
		if (in == null)
			return;
		try {
			for (int i = 0; i < 5; i++) {
				users[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Writes all five pairs, empty names included, so readHS always finds five.
	 */
	public static void writeHS() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < 5; i++) {
				out.writeUTF(users[i]);
				out.writeInt(scores[i]);
			}
		} catch (IOException e) {
		}
		writeRecord("HighScores", bytes);
	}

	/**
	 * Reads curLevel, lastLevel, lastTime, RiddleCount, the five EndRiddles, then the three sound
	 * flags: 4 + 4 + 8 + 4 + 20 + 3 = 43 bytes. With no saved record every field keeps its value.
	 */
	public static void loadState() {
		DataInputStream in = readRecord("State");
		if (in == null)
			return;
		try {
			curLevel = in.readInt();
			lastLevel = in.readInt();
			lastTime = in.readLong();
			RiddleCount = in.readInt();
			for (int i = 0; i < 5; i++)
				EndRiddles[i] = in.readInt();
			SoundOn = in.readBoolean();
			VibrationOn = in.readBoolean();
			MusicOn = in.readBoolean();
		} catch (IOException e) {
		}
	}

	/**
	 * Must write in exactly the order loadState reads; a field added here and not there shifts
	 * every later read.
	 */
	public static void saveState() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(curLevel);
			out.writeInt(lastLevel);
			out.writeLong(lastTime);
			out.writeInt(RiddleCount);
			for (int i = 0; i < 5; i++)
				out.writeInt(EndRiddles[i]);
			out.writeBoolean(SoundOn);
			out.writeBoolean(VibrationOn);
			out.writeBoolean(MusicOn);
		} catch (IOException e) {
		}
		writeRecord("State", bytes);
	}
}
