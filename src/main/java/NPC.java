/*
 * Moves and animates one maze character, either one driven by key presses or one that steers
 * toward another NPC's predicted cell. Movement is queued as up to two direction codes in move (2
 * up, 4 left, 6 right, 8 down, -1 none). Move(int,int) or Move(NPC) fills that queue, SearchExit
 * may append a step into an exit, and SaveMoving records the reverse path. Each frame, Draw turns
 * the queue into a sliding sprite, and Erase repaints the level background over the box the sprite
 * last covered. All NPCs paint onto one static Graphics, so the most recently constructed NPC
 * decides where every NPC draws.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One maze character drawn on the shared background Graphics. Cells are Game.CELL px square, and
 * npc_x/npc_y give the sprite's pixel offset inside its cell.
 */
public class NPC {
/**
 * Shared by every NPC; used only to seed the idle countdown in beg_a_count.
 */
public static Random rnd = new Random();
    /**
     * Cell column and row; Draw changes them only when a step's frame count completes.
     */
    public int pos_x = -1;
    public int pos_y = -1;
    /**
     * Scratch cell written by changePositions and SearchExit: where the NPC stands after move[0].
     */
    public int tmppos_x = 0;
    public int tmppos_y = 0;
    /**
     * Either flag stops both Move methods and SearchExit, and switches the action animation to
     * Res.battle with anim_battle.
     */
    public boolean isDefeate = false;
    public boolean isVictory = false;
    /**
     * Draw clears this and skips one tick of the idle countdown while it is set.
     */
    public boolean isPressed = false;
    /**
     * Set by the constructor for Vtype 4 and above; such NPCs use 27-px frames and plan only one
     * cell per Move(NPC).
     */
    public boolean isStepOne = false;
    /**
     * While set, the action animation holds frame 0 and the sprite sinks by a_count*3 px, with
     * a_count growing faster each frame.
     */
    public boolean isFallen = false;
    private Image texture = null;
    /**
     * Static, so each constructor call replaces the drawing target for all NPCs.
     */
    private static Graphics bg = null;
    public int type = 0;
    private int dx = 0;
    private int dy = 0;
    /**
     * Layout of each anim_* array: [0] is the x offset of the first frame in the texture strip,
     * [1] is the frame count, and [2..] are the frame widths in order; unused tail slots stay 0.
     */
    public int[] anim_left = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] anim_right = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] anim_up = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] anim_down = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] anim_stand = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int anim_battle[] = {0, 3, 33, 33, 33}; // начало, кадров, первый кадр, потом по порядку, ..., последний кадр
    /**
     * Per-frame drawing state: the chosen strip, the frame index in it, and that frame's x offset
     * in the texture.
     */
    public int[] tmp_anim = null;
    public int tmp_step = 0;
    public int tmp_offset = 0;
    /**
     * Frame counter of the action animation, -1 when none runs; with a_step 1 it counts 0..20 and
     * then returns to -1.
     */
    public int a_count = -1;
    /**
     * Idle countdown: counts up while the NPC is idle and at 200 starts the action animation.
     */
    public int beg_a_count = -1;
    private int a_step = 1;
    /**
     * Queued directions for the current turn: move[0] runs first, move[1] after it.
     */
    public int move[] = {-1, -1};
    public int move_back[] = {-1, -1};
    public int tmp_move[] = {-1, -1};
    /**
     * Direction animated now; m_count is the count into the current step, -1 when idle.
     */
    public int tmpmove = -1;
    public int m_count = -1;
    /**
     * Slide offset in pixels from the cell still held in pos_x/pos_y.
     */
    public int tmpcount = 0;
    /**
     * Sprite offset inside the cell; the constructor overrides it per type.
     */
    public int npc_x = 6;
    public int npc_y = 17;
    /**
     * A step completes when m_count reaches NSTEP+1 (10); at SPEED px per count the sprite has
     * slid 20 px by then.
     */
    private final static int NSTEP = 9;
    private final static int SPEED = 2;
    

	/**
	 * A Vtype below 4 is used as the type directly; Vtype 4 and above becomes type Vtype-2 with
	 * isStepOne set, so 4 gives type 2 and 5 gives type 3. The idle countdown starts at a random
	 * value so that NPCs do not animate in lockstep.
	 */
	public NPC(int y, int x, Image tex, Graphics back_g, int Vtype) {
		isDefeate = false;
		isVictory = false;
		isStepOne = false;
		isFallen = false;
		pos_x = x;
		pos_y = y;
		texture = tex;
		NPC.bg = back_g;
		if (Vtype < 4) {
			type = Vtype;
		} else {
			type = Vtype - 2;
			isStepOne = true;
		}

		move[0] = -1;
		move[1] = -1;
		tmpmove = -1;
		m_count = -1;
		beg_a_count = rnd.nextInt();
        // Flips a negative draw positive, then takes it modulo 70; e.g. -150 becomes 150 and then
        // 10, leaving 190 idle frames before the first animation.
        if (beg_a_count < 0) beg_a_count =- beg_a_count;
        beg_a_count %= 70;

		// Only types 2 and 3 have a one-step variant; its sprite offset and 27-px frames replace
		// the per-type values.
		if ((type == 2 || type == 3) && isStepOne) {
			npc_y = 13;
			npc_x = 1;
		} else {
			switch (type) {
			case 1:
				npc_y = 15;
				npc_x = 7;
				break;
			case 2:
				npc_y = 14;
				npc_x = 4;
				break;
			case 3:
				npc_y = 14;
				npc_x = 7;
				break;
			}
		}

		if ((type == 2 || type == 3) && isStepOne) {
			anim_left[0] = 54;
			anim_left[1] = 2;
			anim_left[2] = 27;
			anim_left[3] = 27;
			anim_right[0] = 0;
			anim_right[1] = 2;
			anim_right[2] = 27;
			anim_right[3] = 27;
			anim_up[0] = 108;
			anim_up[1] = 2;
			anim_up[2] = 27;
			anim_up[3] = 27;
			anim_down[0] = 162;
			anim_down[1] = 2;
			anim_down[2] = 27;
			anim_down[3] = 27;
			anim_stand[0] = 216;
			anim_stand[1] = 3;
			anim_stand[2] = 27;
			anim_stand[3] = 27;
			anim_stand[4] = 27;
		} else {
			switch (type) {
			case 1:
				anim_left[0] = 221;
				anim_left[1] = 3;
				anim_left[2] = 17;
				anim_left[3] = 17;
				anim_left[4] = 17;
				anim_right[0] = 85;
				anim_right[1] = 3;
				anim_right[2] = 17;
				anim_right[3] = 17;
				anim_right[4] = 17;
				anim_up[0] = 153;
				anim_up[1] = 4;
				anim_up[2] = 17;
				anim_up[3] = 17;
				anim_up[4] = 17;
				anim_up[5] = 17;
				anim_down[0] = 272;
				anim_down[1] = 3;
				anim_down[2] = 17;
				anim_down[3] = 17;
				anim_down[4] = 17;
				anim_stand[0] = 0;
				anim_stand[1] = 5;
				anim_stand[2] = 17;
				anim_stand[3] = 17;
				anim_stand[4] = 17;
				anim_stand[5] = 17;
				anim_stand[6] = 17;
				break;
			case 2:
				anim_left[0] = 0;
				anim_left[1] = 3;
				anim_left[2] = 20;
				anim_left[3] = 20;
				anim_left[4] = 20;
				anim_right[0] = 280;
				anim_right[1] = 3;
				anim_right[2] = 20;
				anim_right[3] = 20;
				anim_right[4] = 20;
				anim_up[0] = 120;
				anim_up[1] = 3;
				anim_up[2] = 20;
				anim_up[3] = 20;
				anim_up[4] = 20;
				anim_down[0] = 60;
				anim_down[1] = 3;
				anim_down[2] = 20;
				anim_down[3] = 20;
				anim_down[4] = 20;
				anim_stand[0] = 180;
				anim_stand[1] = 5;
				anim_stand[2] = 20;
				anim_stand[3] = 20;
				anim_stand[4] = 20;
				anim_stand[5] = 20;
				anim_stand[6] = 20;
				break;
			case 3:
				anim_left[0] = 0;
				anim_left[1] = 3;
				anim_left[2] = 17;
				anim_left[3] = 17;
				anim_left[4] = 17;
				anim_right[0] = 51;
				anim_right[1] = 3;
				anim_right[2] = 17;
				anim_right[3] = 17;
				anim_right[4] = 17;
				anim_up[0] = 102;
				anim_up[1] = 3;
				anim_up[2] = 17;
				anim_up[3] = 17;
				anim_up[4] = 17;
				anim_down[0] = 153;
				anim_down[1] = 4;
				anim_down[2] = 17;
				anim_down[3] = 17;
				anim_down[4] = 17;
				anim_down[5] = 17;
				anim_stand[0] = 221;
				anim_stand[1] = 5;
				anim_stand[2] = 17;
				anim_stand[3] = 17;
				anim_stand[4] = 17;
				anim_stand[5] = 17;
				anim_stand[6] = 17;
				break;
			}
		}

	}

    /**
     * Renders one frame. It starts the next queued step, advances the idle and action counters,
     * and commits a finished step to pos_x/pos_y. It then clips bg to the current frame's box and
     * draws the whole texture shifted left by that frame's offset, so only that frame shows. It
     * returns at once while Res.isLoading is set.
     */
    public void Draw() {
    	if (Res.isLoading == true) return;
        // Begins animating move[0] only when no step is in progress.
        if ((tmpmove == -1) && (move[0] != -1) && (m_count == -1)) {
            tmpmove = move[0];
            m_count = 0;
        }

		if ((tmp_anim == null) || (a_count != -1))
			tmp_anim = anim_stand;

        // The countdown advances only while the NPC is idle, not pressed, not moving and not in
        // battle. Otherwise it fires when it has reached exactly 200, or it just clears isPressed.
        if ((beg_a_count < 200) && (a_count == -1) && !isPressed && (m_count == -1) && !isDefeate && !isVictory) {
            beg_a_count++;
        } else {
            if (beg_a_count == 200) {
                beg_a_count = rnd.nextInt();
                if (beg_a_count < 0) beg_a_count =- beg_a_count;
                beg_a_count %= 70;
                isPressed = false;
                a_count = 0;
            } else {
                isPressed = false;
            }
        }

        // With a_step 1 the action animation ends at 20 (NSTEP+11). When isFallen is set, a_step
        // grows by one per frame, so a_count runs 1, 3, 6, 10, 15 and so on.
        if (a_count == NSTEP + 11) {
            a_count = -1;
        } else {
            if (a_count == 0)
                a_step = 1;
			if (a_count != -1)
				a_count += a_step;
			if (isFallen == true) 
				a_step++;
		}

        // Step finished: commit the cell change, drop the consumed queue slot, and continue with
        // move[1] if one is queued; otherwise the NPC goes idle with m_count -1.
        if (m_count == NSTEP+1) {
            switch (tmpmove) {
                case 2:
                    pos_y--;
                    break;
                case 4:
                    pos_x--;
                    break;
                case 6:
                    pos_x++;
                    break;
                case 8:
                    pos_y++;
                    break;
            }
            if (move[0] != -1) {
                move[0] = -1;
            } else {
                move[1] = -1;
            }
            a_count = -1;
            if (move[1] != 1) tmpmove = move[1];
            else tmpmove = -1;
            if (tmpmove != -1) m_count = 0;
            else m_count = -1;
        }


            // The offset is negative for up and left; e.g. moving left at m_count 4 gives -8 px.
            tmpcount = 0;
            switch (tmpmove) {
                case -1:
                    if ((a_count >= 0) && !isDefeate && !isVictory) {
                        tmp_anim = anim_stand;
                    }
                    else {
						if (a_count >= 0) tmp_anim = anim_battle;
                    }
                    break;
                case 2:
                    tmpcount = (-m_count) * SPEED;
                    tmp_anim = anim_up;
                    break;
                case 4:
                    tmpcount = (-m_count) * SPEED;
                    tmp_anim = anim_left;
                    break;
                case 6:
                    tmpcount = (m_count) * SPEED;
                    tmp_anim = anim_right;
                    break;
                case 8:
                    tmpcount = (m_count) * SPEED;
                    tmp_anim = anim_down;
                    break;
            }

            // Frame choice: idle shows a fixed rest frame per strip, the action animation advances
            // one frame every 4 counts (every 3 in battle), and a moving step shows m_count modulo
            // the strip's frame count.
            if (tmpmove == -1) {
                if (a_count == -1) {
					if ((type == 2 || type == 3) && isStepOne) {
                        if (tmp_anim == anim_left) tmp_step = 0;
                        if (tmp_anim == anim_right) tmp_step = 0;
                        if (tmp_anim == anim_up) tmp_step = 0;
                        if (tmp_anim == anim_down) tmp_step = 0;
                        if (tmp_anim == anim_stand) tmp_step = 2;                        
					}
					else {
						switch (type) {
						case 1:
							if (tmp_anim == anim_left) tmp_step = 1;
							if (tmp_anim == anim_right) tmp_step = 1;
							if (tmp_anim == anim_up) tmp_step = 1;
							if (tmp_anim == anim_down) tmp_step = 1;
							if (tmp_anim == anim_stand) tmp_step = 0;
							break;
						case 2:
							if (tmp_anim == anim_left) tmp_step = 1;
							if (tmp_anim == anim_right) tmp_step = 1;
							if (tmp_anim == anim_up) tmp_step = 1;
							if (tmp_anim == anim_down) tmp_step = 1;
							if (tmp_anim == anim_stand) tmp_step = 0;
							break;
						case 3:
							if (tmp_anim == anim_left) tmp_step = 1;
							if (tmp_anim == anim_right) tmp_step = 1;
							if (tmp_anim == anim_up) tmp_step = 1;
							if (tmp_anim == anim_down) tmp_step = 0;
							if (tmp_anim == anim_stand) tmp_step = 0;
							break;
						}
					}
                } else {
                    // e.g. a_count 9 on a 5-frame stand strip gives 9/4 = 2, so frame 2.
                    if (!isDefeate && !isVictory) {
	                    if (isFallen == true)
	                        tmp_step = 0;
	                    else
	                    	tmp_step = (a_count / 4) % tmp_anim[1];
                    }
                    else {
                    	tmp_step = (a_count / 3) % tmp_anim[1];
                    }
                }
            } else {
                tmp_step = m_count % tmp_anim[1];
            }
            // The offset is the strip start plus the widths of earlier frames; e.g. type 1 anim_up
            // {153,4,17,...} at frame 2 gives 153+17+17 = 187.
            tmp_offset = 0;
            for (int i = 0; i < tmp_step; i++) tmp_offset += tmp_anim[i + 2];
            tmp_offset += tmp_anim[0];
            // Standing and vertical steps slide on y; horizontal steps are drawn by the block
            // further down and slide on x.
            if (tmpmove == -1 || tmpmove == 2 || tmpmove == 8) {
            	// In battle with an action running, Res.battle replaces the texture and is placed
            	// 8 px left and 6 px down from the cell corner instead of at npc_x/npc_y.
            	if ((!isDefeate && !isVictory) || a_count < 0) {
	                bg.setClip(Game.CELL * pos_x + npc_x,
	                      Game.CELL * pos_y + npc_y + tmpcount,
	                	  tmp_anim[tmp_step + 2], texture.getHeight());
	                // The clip stays at the cell, so a sinking fallen sprite is cut off
	                // progressively from the bottom.
	                if (isFallen && a_count >= 0)
	                	bg.drawImage(texture,
	                             Game.CELL * pos_x + npc_x - tmp_offset,
	                             Game.CELL * pos_y + npc_y + tmpcount + (a_count * 3), Graphics.TOP | Graphics.LEFT);
	                else 
		                bg.drawImage(texture,
		                             Game.CELL * pos_x + npc_x - tmp_offset,
		                             Game.CELL * pos_y + npc_y + tmpcount,
	                                 Graphics.TOP | Graphics.LEFT);
            	} else {
            		bg.setClip(Game.CELL * pos_x - 8,
        	                  Game.CELL * pos_y + tmpcount + 6,
        	                  tmp_anim[tmp_step + 2], Res.battle.getHeight() + 2);
	                bg.drawImage(Res.battle,
	                             Game.CELL * pos_x - tmp_offset - 8,
	                             Game.CELL * pos_y + tmpcount + 6,
	                             Graphics.TOP | Graphics.LEFT);
            	}
            }

            if (tmpmove == 4 || tmpmove == 6) {
                bg.setClip(Game.CELL * pos_x + npc_x + tmpcount,
                              Game.CELL * pos_y + npc_y,
                        tmp_anim[tmp_step + 2], texture.getHeight());

                bg.drawImage(texture,
                             Game.CELL * pos_x + npc_x + tmpcount - tmp_offset,
                             Game.CELL * pos_y + npc_y, Graphics.TOP | Graphics.LEFT);
            }
    }

    /**
     * Repaints the level background over the box the sprite last covered: it clips bg to that box
     * and draws the whole Res.level, which lands only inside the clip. Moving boxes use m_count-1,
     * so they cover where the sprite was drawn when m_count was one lower.
     */
    public void Erase() {
        int size = 0;
        // The clip width depends on the type, and battle uses the 33-px battle frame; with no
        // animation or step running, the box is a fixed 30 px wide.
        if ((a_count > -1) || (m_count > -1)) {
			if (isStepOne == true) 
				size = 27;
			else {
				switch (type) {
					case 1:
						size = 17;
						break;
					case 2:
						size = 24;
						break;
					case 3:
						size = 17;
						break;
				}
			}
			if (isDefeate || isVictory) size = 33;
            switch (tmpmove) {
                case -1:
                    if (!isDefeate && !isVictory)
                    	bg.setClip(Game.CELL * pos_x + npc_x, Game.CELL * pos_y + npc_y, size + 2, texture.getHeight());
                    else 
                    	bg.setClip(Game.CELL*pos_x - 8, Game.CELL*pos_y + 6, size+8, Res.battle.getHeight() + 3);
                    break;
                case 2:
                    bg.setClip(Game.CELL * pos_x + npc_x,
                              Game.CELL * pos_y + npc_y - (m_count - 1) * SPEED,
                            size, texture.getHeight());
                    break;
                case 4:
                    bg.setClip(Game.CELL * pos_x + npc_x - (m_count - 1) * SPEED,
                              Game.CELL * pos_y + npc_y,
                            size, texture.getHeight());
                    break;
                case 6:
                    bg.setClip(Game.CELL * pos_x + npc_x + (m_count - 1) * SPEED,
                              Game.CELL * pos_y + npc_y,
                            size, texture.getHeight());
                    break;
                case 8:
                    bg.setClip(Game.CELL * pos_x + npc_x,
                              Game.CELL * pos_y + npc_y + (m_count - 1) * SPEED,
                            size, texture.getHeight());
                    break;
            }
        }
        else
        	bg.setClip(Game.CELL * pos_x + npc_x,Game.CELL * pos_y + npc_y, 30, texture.getHeight());

        bg.drawImage(Res.level, 0, 0, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Looks for an exit marker (wall value 2) on a side of the cell that move[0] reaches, checking
     * above, below, left and right in that order, and queues a step through the first one found
     * into move[1]. horwall[y][x] is the wall above cell (x,y) and horwall[y+1][x] the wall below;
     * vertwall[y][x] and vertwall[y][x+1] are the walls to the left and right. It returns false
     * without changes once the NPC is defeated or victorious.
     */
    public boolean SearchExit() {
    	if ((isDefeate || isVictory)) return false;
        tmppos_x = pos_x;
        tmppos_y = pos_y;
        switch (move[0]) {
            case 2:
                tmppos_y--;
                break;
            case 4:
                tmppos_x--;
                break;
            case 6:
                tmppos_x++;
                break;
            case 8:
                tmppos_y++;
                break;
        }

		if (Game.horwall[tmppos_y][tmppos_x] == 2) {
			move[1] = 2;
			return true;
		}
		if (Game.horwall[tmppos_y+1][tmppos_x] == 2) {
			move[1] = 8;
			return true;
		}
		if (Game.vertwall[tmppos_y][tmppos_x] == 2) {
			move[1] = 4;
			return true;
		}
		if (Game.vertwall[tmppos_y][tmppos_x+1] == 2) {
			move[1] = 6;
			return true;
		}

		return false;
	}
	
	/**
	 * Handles one key press: 2/8/4/6 or the matching game action starts a step only where the wall
	 * value on that side is 0. The sprite is erased first, and SearchExit may then queue an exit
	 * step. Fire or 5 returns true without moving; a blocked direction or any other key returns
	 * false.
	 */
	public boolean Move(int keyCode, int gameAction) {
		if (((isDefeate || isVictory)) && (move[1] != -1)) return false;
		if (((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) && 
				(Game.horwall[pos_y][pos_x] == 0)) {
			Erase();
			move[0] = 2;
			SearchExit();
			return true;
		}
		if (((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) &&
				(Game.horwall[pos_y+1][pos_x] == 0)) {
			Erase();
			move[0] = 8;
			SearchExit();
			return true;
		}
		if (((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) &&
				(Game.vertwall[pos_y][pos_x] == 0)) {
			Erase();
			move[0] = 4;
			SearchExit();
			return true;
		}
		if (((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) && 
				(Game.vertwall[pos_y][pos_x+1] == 0)) {
			Erase();
			move[0] = 6;
			SearchExit();
			return true;
		}
		if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the reverse path as the opposite directions in reverse order; e.g. move {6, 2} gives
	 * move_back {8, 4}. A single step {6, -1} first yields {-1, 4}, which the shift below turns
	 * into {4, -1}.
	 */
	public void SaveMoving() {
		for (int i = 1; i >= 0; i--) {
			switch (move[i]) {
			case -1:
				move_back[1 - i] = -1;
				break;
			case 2:
				move_back[1 - i] = 8;
				break;
			case 4:
				move_back[1 - i] = 6;
				break;
			case 6:
				move_back[1 - i] = 4;
				break;
			case 8:
				move_back[1 - i] = 2;
				break;
			}
		}
		if (move_back[0] == -1 && move_back[1] != -1) {
			move_back[0] = move_back[1];
			move_back[1] = -1;
		}
		// Stores the same array reference as move, not a copy, so later writes to move are visible
		// through tmp_move.
		tmp_move = move;
	}
    /**
     * With idx -1, tries a two-cell move up that fills both slots; this is allowed only for NPCs
     * without isStepOne, with both walls open and the row above 1. With idx 0 or 1, it fills only
     * that slot if the single wall is open. A failed two-cell try does not fall back to one cell
     * here; Move(NPC) retries with idx 0.
     */
    private boolean checkUp(int tmppos_x, int tmppos_y, int dx, int dy, int idx) {
        if (dy < 0) {
            if ((idx == -1) && (!isStepOne) && (tmppos_y > 1) && (Game.horwall[tmppos_y][tmppos_x] == 0) && (Game.horwall[tmppos_y -1][tmppos_x] == 0)) {
                move[0] = 2;
                move[1] = 2;
                return true;
            } else {
                if ((idx != -1) && (tmppos_y > 0) && (Game.horwall[tmppos_y][tmppos_x] == 0)) {
                    move[idx] = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of checkUp for moving down; the row limits 4 and 5 keep the destination row at most
     * 5.
     */
    private boolean checkDown(int tmppos_x, int tmppos_y, int dx, int dy, int idx) {
        if (dy > 0) {
            if ((idx == -1) && (!isStepOne) && (tmppos_y < 4) && (Game.horwall[tmppos_y+1][tmppos_x] == 0) && (Game.horwall[tmppos_y+2][tmppos_x] == 0)) {
                move[0] = 8;
                move[1] = 8;
                return true;
            } else {
                if ((idx != -1) && (tmppos_y < 5) && (Game.horwall[tmppos_y+1][tmppos_x] == 0)) {
                    move[idx] = 8;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Horizontal counterpart of checkUp using vertwall; the column limits keep the destination
     * column at 0 or more.
     */
    private boolean checkLeft(int tmppos_x, int tmppos_y, int dx, int dy, int idx) {
        if (dx < 0) {
            if ((idx == -1) && (!isStepOne) && (tmppos_x > 1) && (Game.vertwall[tmppos_y][tmppos_x] == 0) && (Game.vertwall[tmppos_y][tmppos_x-1] == 0)) {
                move[0] = 4;
                move[1] = 4;
                return true;
            } else {
                if ((idx != -1) && (tmppos_x > 0) && (Game.vertwall[tmppos_y][tmppos_x] == 0)) {
                    move[idx] = 4;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of checkLeft for moving right; the destination column stays at most 5.
     */
    private boolean checkRight(int tmppos_x, int tmppos_y, int dx, int dy, int idx) {
        if (dx > 0) {
            if ((idx == -1) && (!isStepOne) && (tmppos_x < 4) && (Game.vertwall[tmppos_y][tmppos_x+1] == 0) && (Game.vertwall[tmppos_y][tmppos_x+2] == 0)) {
                move[0] = 6;
                move[1] = 6;
                return true;
            } else {
                if ((idx != -1) && (tmppos_x < 5) && (Game.vertwall[tmppos_y][tmppos_x+1] == 0)) {
                    move[idx] = 6;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Erases the sprite, then picks a direction toward the target by the signs of dx and dy. Type
     * 2 prefers vertical moves (up, down, left, right), and type 3 prefers horizontal ones (left,
     * right, up, down). If none fits, the slot or slots become -1, while type 1 leaves move
     * unchanged. e.g. with dx 2 and dy -1, type 2 heads up and type 3 heads right.
     */
    private void Step(int tmppos_x, int tmppos_y, int dx, int dy, int idx) {
        Erase();
        switch (type) {
            case 1:
                break;
            case 2:
                if (!checkUp(tmppos_x, tmppos_y, dx, dy, idx)) {
                    if (!checkDown(tmppos_x, tmppos_y, dx, dy, idx)) {
                        if (!checkLeft(tmppos_x, tmppos_y, dx, dy, idx)) {
                            if (!checkRight(tmppos_x, tmppos_y, dx, dy, idx)) {
                                if (idx == -1) {
                                    move[0] = -1;
                                    move[1] = -1;
                                } else {
                                    move[idx] = -1;
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                if (!checkLeft(tmppos_x, tmppos_y, dx, dy, idx)) {
                    if (!checkRight(tmppos_x, tmppos_y, dx, dy, idx)) {
                        if (!checkUp(tmppos_x, tmppos_y, dx, dy, idx)) {
                            if (!checkDown(tmppos_x, tmppos_y, dx, dy, idx)) {
                                if (idx == -1) {
                                    move[0] = -1;
                                    move[1] = -1;
                                } else {
                                    move[idx] = -1;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * Writes into npc.tmppos_x/tmppos_y the cell that npc reaches after move[0]. npc may be
     * this object.
     */
    private void changePositions(NPC npc) {
        npc.tmppos_x = npc.pos_x;
        npc.tmppos_y = npc.pos_y;
        switch (npc.move[0]) {
            case 8:
            	npc.tmppos_y++;
                break;
            case 6:
            	npc.tmppos_x++;
                break;
            case 4:
            	npc.tmppos_x--;
                break;
            case 2:
            	npc.tmppos_y--;
                break;
        }    	
    }

    /**
     * Plans this NPC's turn toward the cell the player reaches with its move[0]. If the target is
     * one off on either axis, or the NPC has isStepOne, only one cell goes into move[0]. Otherwise
     * a two-cell straight move is tried, falling back to one cell. NPCs without isStepOne then
     * plan move[1] from the cell that move[0] reaches, and SaveMoving records the reverse path.
     */
    public void Move(NPC player) {
        if (isDefeate || isVictory) return;
        
        changePositions(player);
        dx = player.tmppos_x - pos_x;
        dy = player.tmppos_y - pos_y;
        
        // e.g. an NPC at (1,2) with the player reaching (4,2) gets dx 3 and dy 0, so a type 2 NPC
        // tries to go right twice, which needs vertwall[2][2] and vertwall[2][3] open.
        if ((dx == 1 || dy == 1 || dx == -1 || dy == -1) || isStepOne)
            Step(pos_x, pos_y, dx, dy, 0);
        else
            Step(pos_x, pos_y, dx, dy, -1);

        if (!isStepOne) {
            if (move[0] == -1) {
                Step(pos_x, pos_y, dx, dy, 0);
            }
        } 
        
        // Recomputes the offset from the cell that move[0] leads to, so the second step aims from
        // there.
        changePositions(this);
        dx = player.tmppos_x - tmppos_x;
        dy = player.tmppos_y - tmppos_y;
        if (move[1] == -1) {
            if (!isStepOne) Step(tmppos_x, tmppos_y, dx, dy, 1);
        }

        SaveMoving();

    }

}
