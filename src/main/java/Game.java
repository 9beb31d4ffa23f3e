/*
 * Runs one dungeon level on a J2ME Canvas. A Timer fires DrawTask every 100 ms; each tick asks for
 * a repaint and then runs the key command that keyPressed left in Res.kb_state. drawLevel bakes
 * walls, stairs and buttons into the Res.level background from the current level's grids, and
 * fills NPCArray and the trap cell. paint then resolves trap falls, removals, exits and battles,
 * redraws the creatures, the clock and the riddle counter through BG, and puts Res.bb on screen.
 * Res.isLoading blocks both paint and input while a level or screen switch is under way.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas {
	private static final int FPS = 10;
	/**
	 * Milliseconds between timer ticks: 1000 / 10 = 100.
	 */
	private static final int delayFPS = 1000 / FPS;

	/**
	 * Level clock: elapsed play time is time_e - time_b. menu_time keeps the elapsed time when the
	 * game is left, so restoreTime can resume from it.
	 */
	public long time_b = 0;
	public long time_e = 0;
	public long menu_time = 0;

	public static StringBuffer riddleBuffer = new StringBuffer();
	/**
	 * Holds exactly three chars, such as "2 ?", which paint copies out of riddleBuffer.
	 */
	public static char riddleChars[] = new char[3];

	public static int timeLength = 0;
	/**
	 * "mm:ss" uses 5 of these chars; minutes above 99 make it longer.
	 */
	public static char timeChars[] = new char[7];
	public static StringBuffer timeBuffer = new StringBuffer();
	public static int timeSec = 0, timeMin = 0;

	/**
	 * Pixel size of one grid square. Every sprite position below adds CELL per row or column
	 * index.
	 */
	public static final int CELL = 19;

	/**
	 * Pixel origins of the first horizontal wall, vertical wall and stair sprites.
	 */
	private static final int HWALL_X = 6;
	private static final int HWALL_Y = 19;
	private static final int VWALL_X = 3;
	private static final int VWALL_Y = 22;
	private static final int HSTAIR_X = 7;
	private static final int HSTAIR_Y = 30;
	private static final int VSTAIR_X = 2;
	private static final int VSTAIR_Y = 23;

	/**
	 * Grids of the current level. kletka is 6x6 cells: 1 is the player, 2 to 5 are other creatures
	 * and 6 is the trap. horwall is 7x6 and vertwall is 6x7, both with 1 for a wall and 2 for
	 * stairs. drawLevel reloads all three.
	 */
	public static int[][] kletka = Res.kletka[Res.curLevel];
	public static int[][] horwall = Res.horwall[Res.curLevel];
	public static int[][] vertwall = Res.vertwall[Res.curLevel];

	/**
	 * BG draws each displayed frame. LG draws into Res.level, the cached static background that
	 * paint copies from.
	 */
	private static Graphics BG = Res.BG;
	private static Graphics LG = null;

	private static final String[] try_again = { "Try", "again" };
	private static final String[] you_win = { "Dungeon is", "complete" };

	/**
	 * Live creatures are packed into slots 0 to NPCQuantity-1 and the slots after them are null.
	 * deleteNPCArray keeps this packing.
	 */
	private static NPC[] NPCArray = { null, null, null, null, null };

	private static int NPCQuantity = 0;

	private static int playerIndex = 0;

	private Timer mainT = null;
	private TimerTask mainTask = null;

	/**
	 * Stay -1 when the level has no trap cell.
	 */
	private static int trap_x = -1, trap_y = -1;

	private MainMenu parent = null;

	/**
	 * isBegin and isWin are set during one paint, and the next paint acts on them: it rebuilds the
	 * level or finishes it. isDeleted marks a removal within the current paint.
	 */
	private boolean isBegin = false, isWin = false;
	public boolean newLevel = false;
	private boolean isDeleted = false;

	/**
	 * tmp_code holds the key of a move that keyPressed accepted, until kbHandler performs it on
	 * the next tick.
	 */
	public static int count = 0;
	private boolean isMoving = false;
	public static int tmp_code = 0;

	public Game(MainMenu which) {
		if (which != null)
			SV.stopMusic();

		serviceRepaints();
		Res.isLoading = true;

		parent = which;

		// LG is bound to the Res.level image once here. drawLevel and restoreTime both rely on it.
		LG = Res.level.getGraphics();

		mainT = new Timer();
		mainTask = new DrawTask(this);
		// The timer fires every delayFPS (100 ms). Each tick requests a repaint and then runs the
		// key command queued in Res.kb_state.
		mainT.scheduleAtFixedRate(mainTask, 0, delayFPS);

		BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
		BG.setFont(Res.mainFont);

		// Game resources must be loaded before drawLevel uses the fonts and images.
		if (!Res.LoadRes("Game"))
			DComedy.quitApp();

		drawLevel();

		time_e = System.currentTimeMillis();
		time_b = time_e - Res.lastTime;
		menu_time = 0;

		BG.setColor(255, 153, 51);
		BG.setFont(Res.mainFont);
		BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);

		Res.isLoading = false;
		// paint clears Res.isLoading again and resets newLevel after the first full frame.
		newLevel = true;

		count = 0;
		isMoving = false;
		Res.kb_state = 0;

		time_e = System.currentTimeMillis();
		time_b = time_e;
		menu_time = 0;
	}

	/**
	 * Synchronized with paint, so a tick never draws from half-rebuilt grids or NPC slots.
	 */
	protected synchronized void drawLevel() {
		Res.isLoading = true;

		kletka = Res.kletka[Res.curLevel];
		horwall = Res.horwall[Res.curLevel];
		vertwall = Res.vertwall[Res.curLevel];

		trap_x = trap_y = -1;

		for (int i = 0; i < 5; ++i)
			NPCArray[i] = null;

		NPCQuantity = 0;
		playerIndex = 0;

		if (!Res.LoadRes("Level"))
			DComedy.quitApp();

		LG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
		LG.drawImage(Res.gamefield, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Rows 0 and 6 are the outer border, where no wall sprite is drawn. A stair in row i is
		// drawn at row i-1 shifted down by CELL/3 = 6 px; for example i=2, j=1 gives x = 7+19 = 26
		// and y = 30+19+6 = 55.
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 6; ++j) {
				switch (horwall[i][j]) {
				case 1: {
					if ((i != 0) && (i != 6)) {
						LG.setClip(HWALL_X + CELL * j, HWALL_Y + CELL * i,
								Res.hor_wall.getWidth(), Res.hor_wall
										.getHeight());
						LG.drawImage(Res.hor_wall, HWALL_X + CELL * j, HWALL_Y
								+ CELL * i, Graphics.LEFT | Graphics.TOP);
					}
				}
					break;
				case 2: {
					if (i != 0) {
						LG.setClip(HSTAIR_X + CELL * j, HSTAIR_Y + CELL
								* (i - 1) + CELL / 3, Res.hor_stairs_f
								.getWidth(), Res.hor_stairs_f.getHeight());
						LG.drawImage(Res.hor_stairs_f, HSTAIR_X + CELL * j,
								HSTAIR_Y + CELL * (i - 1) + CELL / 3,
								Graphics.LEFT | Graphics.TOP);
					}
				}
					break;
				}
			}
		}

		// Columns 0 and 6 get no wall sprite. Stairs use vert_stairs_l except in column 0, where
		// vert_stairs_r is drawn.
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 7; ++j) {
				switch (vertwall[i][j]) {

				case 1: {
					if ((j != 0) && (j != 6)) {
						LG.setClip(VWALL_X + CELL * j, VWALL_Y + CELL * i,
								Res.vert_wall.getWidth(), Res.vert_wall
										.getHeight());
						LG.drawImage(Res.vert_wall, VWALL_X + CELL * j,
								VWALL_Y + CELL * i, Graphics.LEFT | Graphics.TOP);
					}
				}
					break;

				case 2: {
					if (j != 0) {
						LG.setClip(VSTAIR_X + CELL * j, VSTAIR_Y + CELL * i,
								Res.vert_stairs_l.getWidth(), Res.vert_stairs_l
										.getHeight());
						LG.drawImage(Res.vert_stairs_l, VSTAIR_X + CELL * j,
								VSTAIR_Y + CELL * i, Graphics.LEFT
										| Graphics.TOP);
					} else {
						LG.setClip(VSTAIR_X + CELL * j, VSTAIR_Y + CELL * i,
								Res.vert_stairs_r.getWidth(), Res.vert_stairs_r
										.getHeight());
						LG.drawImage(Res.vert_stairs_r, VSTAIR_X + CELL * j,
								VSTAIR_Y + CELL * i, Graphics.LEFT
										| Graphics.TOP);
					}
				}
					break;
				}
			}
		}

		// Codes 1 to 5 each become an NPC whose type is the raw cell code; codes 4 and 5 share the
		// snake image. Code 6 only records the trap position.
		for (int i = 0; i < 6; ++i)
			for (int j = 0; j < 6; ++j)
				switch (kletka[i][j]) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5: {
					Image tmp_img = null;
					switch (kletka[i][j]) {
					case 1: {
						tmp_img = Res.dante;
					}
						break;
					case 2: {
						tmp_img = Res.devil;
					}
						break;
					case 3: {
						tmp_img = Res.satan;
					}
						break;
					case 4:
					case 5: {
						tmp_img = Res.snake;
					}
						break;
					}

					NPCArray[NPCQuantity++] = new NPC(i, j, tmp_img, BG,
							kletka[i][j]);

					if (kletka[i][j] == 1)
						playerIndex = NPCQuantity - 1;
				}
					break;
				case 6: {
					trap_y = i;
					trap_x = j;
				}
					break;
				default:
					break;
				}

		// The buttons are drawn into the cached background and unloaded at once, since every later
		// frame copies them from Res.level.
		Res.LoadButton("Riddle");
		Res.LoadButton("Options");
		{
			LG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
			LG.drawImage(Res.b_options, 0, DComedy.Y_HEIGHT - Res.b_options.getHeight(),
					Graphics.LEFT | Graphics.TOP);
			LG.drawImage(Res.b_riddle, DComedy.X_WIDTH - Res.b_riddle.getWidth() + 4, DComedy.Y_HEIGHT
					- Res.b_riddle.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		Res.UnloadAllButtons();
		Res.UnloadRes("Level");

		newLevel = true;

		BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
		BG.drawImage(Res.level, 0, 0, Graphics.LEFT | Graphics.TOP);

		BG.setColor(255, 153, 51);
		BG.setFont(Res.mainFont);

		// Resets the saved play time, so a rebuilt level starts its clock fresh.
		Res.lastTime = 0;

		count = 0;
		isMoving = false;
		Res.isLoading = false;

		// keyPressed ignores keys until 500 ms after this moment.
		Res.beg_time = System.currentTimeMillis();
		Res.kb_state = 0;
	}

	/**
	 * Two distinct, non-null NPCs collide only when they stand on the same cell.
	 */
	private boolean isCollision(NPC FirstNPC, NPC SecondNPC) {
		if ((FirstNPC == null) || (SecondNPC == null) || (FirstNPC == SecondNPC))
			return false;
		else
			return ((FirstNPC.pos_x == SecondNPC.pos_x) && (FirstNPC.pos_y == SecondNPC.pos_y));
	}

	/**
	 * Shifts later slots down by one. Example: [A, P, B] with playerIndex 1; deleting index 0
	 * gives [P, B] and playerIndex 0. Deleting the player itself leaves playerIndex pointing at a
	 * neighbour, which is why paint rebuilds the level after that.
	 */
	private void deleteNPCArray(int index) {
		for (int k = index; k < NPCQuantity - 1; ++k)
			NPCArray[k] = NPCArray[k + 1];
		NPCArray[NPCQuantity - 1] = null;
		if ((playerIndex >= index) && (playerIndex > 0))
			playerIndex--;
		NPCQuantity--;
	}

	/**
	 * Each side is marked only if it has no battle flag yet, so a repeated collision does not
	 * restart its animation. The loser also loses all pending movement.
	 */
	private void startBattle(NPC winner, NPC loser) {
		if ((!winner.isDefeate) && (!winner.isVictory)) {
			winner.isVictory = true;
			winner.Erase();
			winner.a_count = 0;
			winner.move_back[0] = winner.move_back[1] = -1;
		}
		if ((!loser.isDefeate) && (!loser.isVictory)) {
			loser.isDefeate = true;
			loser.Erase();
			loser.move_back[0] = loser.move_back[1] = -1;
			loser.a_count = 0;
			loser.m_count = -1;
			loser.move[0] = loser.move[1] = -1;
			loser.tmpmove = -1;
		}
	}

	/**
	 * kb_state 10 and 11 mean the game is being left for the menu or the riddle. No frame is drawn
	 * then.
	 */
	protected synchronized void paint(Graphics g) {
		if ((Res.isLoading) || (Res.kb_state == 10) || (Res.kb_state == 11))
			return;

		if (((count < 5) && (!isMoving)) || ((count < 1) && (isMoving)))
			count++;


		// A restart or completion flagged on the previous frame is handled here instead of
		// drawing. The "Loose" or "Win" scroll therefore stays visible for one tick.
		if (isBegin) {
			isBegin = false;
			drawLevel();
			return;
		}

		if (isWin) {
			isWin = false;
			// Level 9 is the last one; LevelComplete skips drawLevel once curLevel reaches 10.
			if (Res.curLevel != 9)
				SV.playSound(8, 1, 3);
			else
				SV.playSound(7, 1, 3);
			LevelComplete();
			return;
		}

		isBegin = isWin = isDeleted = false;

		// Stepping onto the trap starts the fall once. Pending moves are cleared and the animation
		// step a_count restarts at 0.
		if ((NPCArray[playerIndex].pos_x == trap_x)
				&& (NPCArray[playerIndex].pos_y == trap_y)
				&& (!NPCArray[playerIndex].isFallen)) {
			NPCArray[playerIndex].isFallen = true;
			NPCArray[playerIndex].a_count = 0;
			NPCArray[playerIndex].move[0] = -1;
			NPCArray[playerIndex].tmpmove = -1;
			NPCArray[playerIndex].m_count = -1;
			SV.startVibration(1, 3);
		}

		if (((NPCArray[playerIndex].a_count == 10) && (NPCArray[playerIndex].isDefeate))
				|| ((NPCArray[playerIndex].isFallen) && (NPCArray[playerIndex].a_count >= 3))) {
			SV.stopVibration();
			if (NPCArray[playerIndex].isDefeate) {
				SV.playSound(0, 1, 3);
			} else {
				SV.playSound(1, 1, 3);
			}
		}

		// Any coordinate outside 0 to 5 means the player left the grid, which completes the level.
		if ((NPCArray[playerIndex].pos_x > 5)
				|| (NPCArray[playerIndex].pos_y > 5)
				|| (NPCArray[playerIndex].pos_x < 0)
				|| (NPCArray[playerIndex].pos_y < 0))
			isWin = true;

		// The player is removed only after the defeat or fall animation has run on. isBegin then
		// makes the next frame rebuild the level.
		if (((NPCArray[playerIndex].a_count == 19) && (NPCArray[playerIndex].isDefeate))
				|| ((NPCArray[playerIndex].isFallen) && (NPCArray[playerIndex].a_count >= 10))) {
			NPCArray[playerIndex].Erase();
			deleteNPCArray(playerIndex);
			isDeleted = true;
			isBegin = true;
		}

		// Defeated type 2 and 3 NPCs are removed. i is decremented because the next NPC has just
		// moved into slot i.
		for (int i = 0; i < NPCQuantity; ++i) {
			if (((NPCArray[i].type == 2) || (NPCArray[i].type == 3))
					&& (NPCArray[i].a_count == 19)
					&& (NPCArray[i].isDefeate)) {
				NPCArray[i].Erase();
				deleteNPCArray(i);
				isDeleted = true;
				SV.playSound(4, 1, 3);
				i--;
			}
		}

		// After any removal, all saved move_back steps are cleared, so the undo in kbHandler
		// cannot replay a step from before the removal.
		if (isDeleted) {
			for (int i = 0; i < NPCQuantity; ++i) {
				NPCArray[i].move_back[0] = -1;
				NPCArray[i].move_back[1] = -1;
			}
		}

		// A type 2 or 3 winner whose animation has ended (a_count -1) is free to fight again.
		for (int i = 0; i < NPCQuantity; ++i)
			if (((NPCArray[i].type == 2) || (NPCArray[i].type == 3))
					&& (NPCArray[i].a_count == -1)
					&& (NPCArray[i].isVictory)) {
				NPCArray[i].isVictory = false;
			}

		checkBattle();

		// Every NPC is erased row by row before the redraw. Those in the middle of a move (m_count
		// not -1) advance one step.
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < NPCQuantity; ++j) {
				if (NPCArray[j].pos_y == i) {
					NPCArray[j].Erase();
					if (NPCArray[j].m_count != -1)
						NPCArray[j].m_count++;
				}
			}
		}


		{
			// The trap is redrawn each frame unless the player has fallen into it.
			if ((NPCArray[playerIndex] == null) || (!NPCArray[playerIndex].isFallen)) {
				BG.setClip(CELL * trap_x + HWALL_X + 2,
						HWALL_Y + CELL * trap_y + 6, CELL, CELL);
				BG.drawImage(Res.trap, HWALL_X + CELL * trap_x + 2, HWALL_Y + CELL * trap_y + 6, Graphics.LEFT
						| Graphics.TOP);
			}
		}

		time_e = System.currentTimeMillis();
		BG.setClip(0, 0, 70, 20);
		BG.drawImage(Res.level, 0, 0, Graphics.LEFT | Graphics.TOP);

		BG.setFont(Res.mainFont);
		BG.setColor(255, 153, 51);

		timeLength = timeBuffer.length();
		if (timeLength > 0) {
			timeBuffer.delete(0, timeLength);
		}

		// Example: 754000 ms elapsed gives 12 min and 34 s, shown as "12:34"; 65000 ms gives
		// "01:05".
		timeMin = (int) ((time_e - time_b) / 60000);
		timeSec = (int) ((time_e - time_b) % 60000 / 1000);

		if (timeMin > 9) {
			timeBuffer.append(timeMin);
		} else {
			timeBuffer.append("0").append(timeMin);
		}
		timeBuffer.append(":");
		if (timeSec > 9) {
			timeBuffer.append(timeSec);
		} else {
			timeBuffer.append("0").append(timeSec);
		}

		timeLength = timeBuffer.length();

		timeBuffer.getChars(0, timeLength, timeChars, 0);

		BG.drawChars(timeChars, 0, timeLength, 26, 0, Graphics.TOP
				| Graphics.HCENTER);

		BG.setClip(80, 0, 48, 20);
		BG.drawImage(Res.level, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (riddleBuffer.length() > 0)
			riddleBuffer.delete(0, riddleBuffer.length());
		// Shows the riddles left. With RiddleCount 1 the text is "2 ?", and only its first 3 chars
		// are drawn.
		riddleBuffer.append(3 - Res.RiddleCount).append(" ?");

		riddleBuffer.getChars(0, 3, riddleChars, 0);

		BG.drawChars(riddleChars, 0, 3, 109, 0, Graphics.TOP | Graphics.HCENTER);

		// Drawing in row order lets creatures in lower rows overlap those above them.
		for (int j = 0; j < 6; ++j) {
			for (int k = 0; k < NPCQuantity; ++k) {
				if (NPCArray[k].pos_y == j)
					NPCArray[k].Draw();
			}
		}

		if (isBegin) {
			drawScroll("Loose", BG);
			// The time played so far is saved with the defeat scroll.
			Res.lastTime = System.currentTimeMillis() - time_b;
		}

		if (isWin) {
			drawScroll("Win", BG);
		}

		g.drawImage(Res.bb, 0, 0, Graphics.LEFT | Graphics.TOP);

		if (newLevel) {
			Res.isLoading = false;
			newLevel = false;
		}
	}

	/**
	 * Looks for the first colliding pair where at least one NPC is idle (a_count -1, no battle
	 * flags), trying both orders of each pair. If NPCArray[i] has isStepOne, it beats the player
	 * and loses to anything else. Otherwise its type decides: the player loses unless fallen, type
	 * 2 wins unless the other is type 3 or has isStepOne, and type 3 always wins. Types 4 and 5
	 * win only when they are the other side. Returns true once a battle starts.
	 */
	private boolean checkBattle() {
		for (int i = 0; i < NPCQuantity; ++i)
			for (int j = 0; j < NPCQuantity; ++j) {
				if (((((NPCArray[i].a_count == -1) && (!NPCArray[i].isDefeate) && (!NPCArray[i].isVictory))) ||
				(((NPCArray[j].a_count == -1) && (!NPCArray[j].isDefeate) && (!NPCArray[j].isVictory))))
						&& isCollision(NPCArray[i], NPCArray[j])) {
					if (NPCArray[i].isStepOne) {
						if (NPCArray[j].type == 1) {
							startBattle(NPCArray[i], NPCArray[j]);
						} else {
							startBattle(NPCArray[j], NPCArray[i]);
						}
						return true;
					} else {
						switch (NPCArray[i].type) {
						case 1: {
							if (!NPCArray[i].isFallen)
								startBattle(NPCArray[j], NPCArray[i]);
							else
								break;
							SV.startVibration(1, 3);
							return true;
						}
						case 2: {
							if ((NPCArray[j].type != 3)
									&& (!NPCArray[j].isStepOne))
								startBattle(NPCArray[i], NPCArray[j]);
							else
								break;
							return true;
						}
						case 3: {
							startBattle(NPCArray[i], NPCArray[j]);
							return true;
						}
						}
					}
				}
			}
		return false;
	}

	/**
	 * True only when no NPC is moving, fighting or falling, no restart, win or removal is pending,
	 * and no new battle starts. keyPressed accepts keys only in this state.
	 */
	private boolean checkMoves() {
		for (int i = 0; i < NPCQuantity; ++i) {
			if ((NPCArray[i].tmp_move[0] != -1) || (NPCArray[i].m_count != -1)
					|| (NPCArray[i].isDefeate) || (NPCArray[i].isVictory)
					|| (isBegin) || (isWin) || (NPCArray[i].move[0] != -1)
					|| (NPCArray[i].isFallen) || (isDeleted))
				return false;
		}
		return !checkBattle();
	}

	/**
	 * Runs on the timer thread after each repaint request.
	 */
	public void kbHandler(int kb_state) {
		if (Res.isLoading)
			return;


		for (int i = 0; i < NPCQuantity; ++i)
			NPCArray[i].isPressed = true;

		boolean anyMoveBack = false;

		for (int i = 0; i < NPCQuantity; i++)
			if (NPCArray[i].move_back[0] != -1)
				anyMoveBack = true;
		// A successful player step comes first. Then every idle NPC other than the player moves in
		// response to the player's new state.
		if (kb_state == 2 || kb_state == 4 || kb_state == 5 || kb_state == 6
				|| kb_state == 8) {
			if (isMoving) {
				if (NPCArray[playerIndex].Move(tmp_code,
						getGameAction(tmp_code))) {
					// Key 5 plays no step sound.
					if (tmp_code != Canvas.KEY_NUM5) {
						SV.playSound(2, 1, 3);
					}
					NPCArray[playerIndex].SaveMoving();
					for (int i = 0; i < NPCQuantity; ++i) {
						if ((NPCArray[i].tmp_move[0] == -1)
								&& (NPCArray[i].m_count == -1)
								&& (i != playerIndex))
							NPCArray[i].Move(NPCArray[playerIndex]);
					}
				}
			}
			// These reset even if the step failed, so the next move key is accepted again.
			isMoving = false;
			count = 5;
			tmp_code = Canvas.KEY_NUM0;
		} else
			switch (kb_state) {
			case 3:

				// The clock is frozen into menu_time and the timer is cancelled before the map
				// screen takes over. restoreTime restarts both later.
				Res.isLoading = true;
				menu_time = System.currentTimeMillis() - time_b;

				serviceRepaints();
				mainT.cancel();
				mainT = null;
				mainTask = null;
				serviceRepaints();

				Res.beg_time = System.currentTimeMillis();
				DComedy.getDisplay().setCurrent(
						new Map(Res.curLevel, Res.curLevel, this, parent));

				Res.isLoading = false;
				break;
			case 7:

				Res.isLoading = true;
				// Levels 7 and 9 step between 0 and Res.lastLevel, the highest level unlocked.
				if (Res.curLevel > 0) {
					Res.curLevel--;
					drawLevel();
				}
				Res.isLoading = false;
				break;
			case 9:

				Res.isLoading = true;
				if (Res.curLevel < Res.lastLevel) {
					Res.curLevel++;
					drawLevel();
				}
				Res.isLoading = false;
				break;
			case 10:

				Res.isLoading = true;

				serviceRepaints();
				mainT.cancel();
				mainTask = null;
				mainT = null;
				serviceRepaints();

				menu_time = System.currentTimeMillis() - time_b;

				// This runs on the timer thread, so the new screen may be painted while isLoading
				// still holds its paint back; it is painted again once isLoading is cleared.
				if (parent == null) {
					Res.beg_time = System.currentTimeMillis();
					MainMenu menu = new MainMenu(this);
					DComedy.getDisplay().setCurrent(menu);
					Res.isLoading = false;
					menu.repaint();
					break;
				}

				// Returning to an existing menu reloads the menu resources first. A game started
				// without a menu gets a new MainMenu instead.
				Res.LoadRes("Menu");
				Res.beg_time = System.currentTimeMillis();

				DComedy.getDisplay().setCurrent(parent);
				parent.restoreParent(this);

				Res.isLoading = false;
				parent.repaint();
				break;
			case 11:

				Res.isLoading = true;

				serviceRepaints();
				mainT.cancel();
				mainTask = null;
				mainT = null;
				serviceRepaints();
				menu_time = System.currentTimeMillis() - time_b;

				SV.playSound(6, 1, 3);
				Res.beg_time = System.currentTimeMillis();
				GameInfo riddle = new GameInfo("Riddle", this, parent);
				DComedy.getDisplay().setCurrent(riddle);

				Res.isLoading = false;
				riddle.repaint();
				break;
			// Undo for each idle NPC: move takes move_back, and move_back takes tmp_move. The
			// array objects themselves are reassigned, not copied. Nothing happens in a frame that
			// removed an NPC.
			case 1:
				if (!isDeleted)
					if (anyMoveBack == true)
						for (int i = 0; i < NPCQuantity; ++i)
							if (NPCArray[i].m_count == -1) {
								NPCArray[i].move = NPCArray[i].move_back;
								NPCArray[i].move_back = NPCArray[i].tmp_move;
								if (NPCArray[playerIndex].move[0] != -1)
									SV.playSound(2, 1, 3);
							}
				break;
			}
		// Clears the command so each one runs on exactly one tick.
		Res.kb_state = 0;
	}

	protected void keyPressed(int code) {
		if (Res.isLoading)
			return;

		// A key counts only when the board is idle, 500 ms have passed since beg_time and no
		// command is queued.
		if ((checkMoves()) && (System.currentTimeMillis() - Res.beg_time >= 500) && (Res.kb_state == 0)) {
			switch (code) {

			case -6:
			case Canvas.KEY_STAR:
				Res.kb_state = 10;
				break;

			case -7:
			case Canvas.KEY_POUND:
				if (Res.RiddleCount < 3)
					Res.kb_state = 11;
				break;

			case Canvas.KEY_NUM7:
				Res.kb_state = 7;
				break;
			case Canvas.KEY_NUM9:
				Res.kb_state = 9;
				break;
			case Canvas.KEY_NUM1:
				Res.kb_state = 1;
				break;
			case Canvas.KEY_NUM3:
				Res.kb_state = 3;
				break;
			}

			// Arrows, fire, or the digits 2, 4, 5, 6 and 8 start a move, but only when the player
			// has no queued move. The key is kept in tmp_code for kbHandler.
			if ((getGameAction(code) == Canvas.UP)
					|| (getGameAction(code) == Canvas.DOWN)
					|| (getGameAction(code) == Canvas.LEFT)
					|| (getGameAction(code) == Canvas.RIGHT)
					|| (getGameAction(code) == Canvas.FIRE) ||
					(code == '2') || (code == '8') || (code == '4')
					|| (code == '6') || (code == '5'))
				if ((NPCArray[playerIndex].move[0] == -1) &&
						(NPCArray[playerIndex].move[1] == -1)
						&& !isMoving)
				{
					isMoving = true;
					count = 0;
					tmp_code = code;
					Res.kb_state = 5;
				}
		}
	}


	/**
	 * Finishing the highest unlocked level unlocks the next one. The level after the last (10) is
	 * not built, and the Score screen is shown in every case.
	 */
	public void LevelComplete() {
		if (mainT != null)
			mainT.cancel();
		if (Res.curLevel == Res.lastLevel)
			Res.lastLevel++;
		Res.curLevel++;

		if (Res.curLevel != 10)
			drawLevel();

		Res.isLoading = true;

		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(new GameInfo("Score", this, parent));

		Res.isLoading = false;
	}

	/**
	 * Called when returning from another screen. A cancelled java.util.Timer cannot be
	 * rescheduled, so a new one is made. Example: menu_time 30000 puts time_b 30 s back, and the
	 * clock resumes at 00:30.
	 */
	public void restoreTime() {
		count = 0;
		isMoving = false;
		if (parent != null)
			SV.stopMusic();
		serviceRepaints();
		BG.setFont(Res.mainFont);

		mainT = new Timer();
		mainTask = new DrawTask(this);
		mainT.scheduleAtFixedRate(mainTask, 0, delayFPS);

		BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
		BG.drawImage(Res.level, 0, 0, Graphics.LEFT | Graphics.TOP);
		BG.setColor(255, 153, 51);
		BG.setFont(Res.mainFont);

		time_e = System.currentTimeMillis();
		time_b = time_e - menu_time;

		Res.beg_time = System.currentTimeMillis();
		Res.kb_state = 0;
	}

	/**
	 * Compares text by reference. The callers pass string literals, which Java interns, so the ==
	 * checks match them.
	 */
	public void drawScroll(String text, Graphics g) {
		g.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
		g.setFont(Res.introFont);
		g.setColor(0, 0, 0);
		g.drawImage(Res.small_scroll, 28, 57, Graphics.LEFT | Graphics.TOP);

		if (text == "Win") {
			for (int i = 0; i < 2; i++) {
				g.drawString(you_win[i], 64, 67 + 14 * i, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
		if (text == "Loose") {
			for (int i = 0; i < 2; i++) {
				g.drawString(try_again[i], 64, 67 + 14 * i, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
	}

	/**
	 * repaint only queues a paint, so kbHandler may run before or while that frame is drawn. paint
	 * and drawLevel are synchronized against each other.
	 */
	static class DrawTask extends TimerTask {
		private final Game game;

		DrawTask(Game game) {
			this.game = game;
		}

		public void run() {
			this.game.repaint();
			this.game.kbHandler(Res.kb_state);
		}
	}
}
