/*
 * Shows one of three screens chosen by the mode string: the score and name entry screen, a riddle
 * with two answer images, or the closing message. The constructor draws the whole screen once into
 * the shared back buffer BG. paint only redraws the name strip in score mode and then shows
 * Res.bb. keyPressed ignores keys while Res.isLoading is set or for 1000 ms after Res.beg_time.
 * After that it edits the name, stores the score, or checks the riddle answer, and then moves the
 * display to the next screen. parent, mm, the name state and the chosen riddle are static, so each
 * new instance overwrites them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameInfo extends Canvas
{
    private boolean isRiddle = false;
    private boolean isScore = false;
    private boolean isEnd = false;

    private static Game parent = null;
    private static MainMenu mm = null;

    /**
     * The drawing loop starts at index 2, so the first two entries of each row are not drawn on
     * this screen.
     */
    private final static String [][]RiddleString = {
                {"Beatrice","Gemma","Thy lady-love","whom thou","must save"},
                {"Hell","Purgatory","The part of","Universe","where thou","are now"},
                {"Cerberus","Harpy","The creature","with three","heads who's","barking","like a dog"},
                {"Virgil","Homer","Who am I ?","Who's thy","friend ?"},
                {"Satan","Angel","The evilest","creature","in the","Universe"}};
    /**
     * Each entry equals its RiddleString row length minus 2, which keeps the drawing loop inside
     * the row.
     */
    private static int [] RiddleLength = {3,4,5,3,4};
    /**
     * Always 0 or 1. It decides which Res.riddles image goes on the left and which soft key counts
     * as correct.
     */
    private  int randomAnswer = 0;
    private static int rn = 0;
    private static Random rnd = new Random();

    private final static String [] endString = {"Well Done !",
					 "You've got",
					 "a first part",
					 "of an incan-",
					 "tation.To find",
					 "next part go",
					 "to Purgatory",
					 "(coming soon)",
					 "Good luck !"};
    private final static int endLength = 9;


    private static int scoreLength = 0;
    /**
     * getChars copies the score's digits here, so the score must have at most four digits.
     */
    private static char [] scoreChars = new char[4];
    private static StringBuffer scoreBuffer = new StringBuffer();

    private static char [] nameChars = new char [8];
    /**
     * One Res.letters index per name character, each kept in 0..27 by keyPressed. The array is
     * static, so the last name entered is offered again next time.
     */
    private static int [] nameSettings = {20,18,4,17,27,27,27,27};
    /**
     * Cursor over the name, 0..7, wrapping in keyPressed; being static it keeps its position
     * between screens.
     */
    private static int nameIndex = 0;
    private final static int nameLength = 8;
    /**
     * Counts entries from the bottom of Res.scores that beat the score. With scores
     * {300,250,200,150,100}, a score of 170 gives 0 and qualifies, while 90 walks past every entry
     * to 5, which is too low.
     */
    private static int HighIndex = 0;

    private static Graphics BG = Res.BG;

    public GameInfo(String mode,Game game,MainMenu menu)
    {
	parent = game;
	mm = menu;

	// Flushes any pending paint before the shared buffer is redrawn underneath it.
	serviceRepaints();
	if(Res.scroll == null)
	    Res.LoadRes("Menu");
	BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
	BG.setFont(Res.introFont);
	BG.setColor(Res.introFontColor[0],Res.introFontColor[1],Res.introFontColor[2]);
	BG.drawImage(Res.scroll,0,0,Graphics.TOP | Graphics.LEFT);

	isRiddle = false;
	isScore = false;
	isEnd = false;
	randomAnswer = 0;

	// Uses reference comparison, so callers must pass the string literals; a built string with
	// equal text would match no mode.
	if(mode == "Score")
	{
	    isScore = true;
	    Res.LoadButton("Save");

	    // Time sets the base score and each level adds 10. For example, 4 minutes at level 3 gives
	    // 100 + 30 = 130.
	    if(parent.timeMin < 1)
		Res.score = 200;
	    if(parent.timeMin >= 1 && parent.timeMin < 3)
		Res.score = 150;
	    if(parent.timeMin >= 3 && parent.timeMin < 5)
		Res.score = 100;
	    if(parent.timeMin >= 5)
		Res.score = 50;
	    Res.score += Res.curLevel * 10;

	    HighIndex = 0;
	    while (HighIndex < 5 && Res.scores[4-HighIndex] > Res.score)
		++HighIndex;

	    // The buffer is static and reused, so the previous score's digits are cleared first.
	    scoreLength = scoreBuffer.length();
	    if (scoreLength > 0)
		scoreBuffer.delete(0,scoreLength);

	    scoreBuffer.append(Res.score);
	    scoreLength = scoreBuffer.length();
	    scoreBuffer.getChars(0,scoreLength,scoreChars,0);

	    BG.drawImage(Res.b_save,
			 0,
			 DComedy.Y_HEIGHT-Res.b_save.getHeight(),
			 Graphics.TOP | Graphics.LEFT);

	    BG.drawString("Your time is ",73,37,Graphics.HCENTER | Graphics.TOP);
	    BG.drawChars(parent.timeChars,0,parent.timeLength,73,50,Graphics.HCENTER | Graphics.TOP);
	    BG.drawString("Your score is",73,63,Graphics.HCENTER | Graphics.TOP);
	    BG.drawChars(scoreChars,0,scoreLength,73,76,Graphics.HCENTER | Graphics.TOP);

	    if(HighIndex < 5)
		BG.drawString("Input your name",73,93,Graphics.HCENTER | Graphics.TOP);
	    else
	    {
		BG.drawString("Your score",73,93,Graphics.HCENTER | Graphics.TOP);
		BG.drawString("is too few",73,118,Graphics.HCENTER | Graphics.TOP);
	    }
	    // Fills nameChars now so a save works even before paint has run.
	    for (int i = 0; i < nameLength; ++i)
		nameChars[i] = Res.letters[nameSettings[i]];

	}
	if(mode == "Riddle")
	{
	    isRiddle = true;

	    // Picks a random unused riddle and answer side; 13 gives randomAnswer 1 and riddle 3. At
	    // least one Res.EndRiddles entry must not be 1, or this loop never ends.
	    do{
		rn = rnd.nextInt();
		if(rn < 0) rn = -rn;
		randomAnswer = rn % 2;
		rn %= 5;
	    }while(Res.EndRiddles[rn] == 1);
	    Res.EndRiddles[rn] = 1;
	    Res.RiddleCount++;
	    Res.loadRiddles(rn);

	    // Longer riddles start higher: with 5 lines the text moves up two font heights, while 3
	    // lines start at y = 64.
	    for(int i = 2; i < RiddleLength[rn] + 2; i++)
	    {
		BG.drawString(RiddleString[rn][i],
			      73,
			      i * 12 + 40 - (RiddleLength[rn] - 3) * Res.introFont.getHeight(),
			      Graphics.TOP | Graphics.HCENTER);
	    }
	    BG.setColor(0xff, 0xc6, 0x00);
	    BG.setFont(Res.mainFont);
	    BG.drawImage(Res.riddles[randomAnswer % 2],
			 0,
			 DComedy.Y_HEIGHT - Res.riddles[randomAnswer % 2].getHeight(),
			 Graphics.TOP | Graphics.LEFT);
	    // The left image is riddles[randomAnswer]; the other one is anchored to the right edge.
	    BG.drawImage(Res.riddles[ (randomAnswer + 1) % 2],
			 DComedy.X_WIDTH,
			 DComedy.Y_HEIGHT - Res.riddles[ (randomAnswer + 1) % 2].getHeight(),
			 Graphics.TOP | Graphics.RIGHT);
	    // The images are already drawn into the buffer, so they can be released at once.
	    Res.unloadRiddles();
	}
	if(mode == "End")
	{
	    Res.LoadButton("Next");
	    BG.drawImage(Res.b_next,
			 0,
			 DComedy.Y_HEIGHT-Res.b_next.getHeight(),
			 Graphics.TOP | Graphics.LEFT);
	    isEnd = true;

	    for(int i = 0; i < endLength; i++)
	    {
		BG.drawString(endString[i], 73, i * 12 + 28,Graphics.TOP | Graphics.HCENTER);
	    }
	}
	// Starts the 1000 ms key lock that keyPressed checks.
	Res.beg_time = System.currentTimeMillis();
	repaint();
    }

    protected void paint(Graphics g)
    {
	if(Res.isLoading)
	    return;

	if(isScore && HighIndex < 5)
	{
	    BG.setColor(0x00,0x00,0x00);
	    // Clips to the name strip and redraws the scroll under it, erasing the previous letters
	    // before redrawing.
	    BG.setClip(0,108,135,28);
	    BG.drawImage(Res.scroll,0,0,Graphics.TOP | Graphics.LEFT);

	    for (int i = 0; i < nameLength; ++i)
	    {
		nameChars[i] = Res.letters[nameSettings[i]];
		// Each character gets an 8-pixel cell starting at x = 41.
		BG.drawChar(nameChars[i],32 + i * 8 + 9,110,Graphics.TOP | Graphics.LEFT);
	    }
	    BG.setColor(0xff,0x00,0x00);
	    // Redraws the character under the cursor in red over the black one.
	    BG.drawChar(nameChars[nameIndex],
			32 + nameIndex * 8 + 9,
			110,
			Graphics.TOP | Graphics.LEFT);
	    BG.setColor(0x00,0x00,0x00);
	    BG.drawLine(40,120,102,120);

	    BG.drawImage(Res.score_input,32 + nameIndex * 8 + 5,108,Graphics.TOP | Graphics.LEFT);
	    BG.setColor(0x00,0x00,0x00);
	}
	g.drawImage(Res.bb,0,0,Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode)
    {
	if(Res.isLoading || System.currentTimeMillis()-Res.beg_time < 1000)
	    return;

	if(isScore && HighIndex < 5)
	{
	    int gameAction = getGameAction(keyCode);
	    // The up and down keys step through the 28 letters with wraparound: 0 goes to 27 and 27
	    // goes to 0.
	    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
	    {
		if (nameSettings[nameIndex] == 0)
		    nameSettings[nameIndex] = 27;
		else
		    --nameSettings[nameIndex];
	    }
	    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
	    {
		if(nameSettings[nameIndex] == 27)
		    nameSettings[nameIndex] = 0;
		else
		    ++nameSettings[nameIndex];
	    }
	    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
	    {
		if(nameIndex == 0)
		    nameIndex = 7;
		else
		    --nameIndex;
	    }
	    if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
	    {
		if(nameIndex == 7)
		    nameIndex = 0;
		else
		    ++nameIndex;
	    }
	    repaint();
	}
	// -6 and -7 are the left and right soft keys
	if(keyCode == Canvas.KEY_STAR || keyCode == -6)
	{
	    if(isScore)
	    {
		if (HighIndex < 5)
		{
		    // Fills the first slot with score 0. If none is free, it replaces slot 4 - HighIndex;
		    // with HighIndex 0 that is the last entry. sortHS then reorders the table.
		    int slot = 0;
		    while (slot < 5 && Res.scores[slot] != 0) ++slot;
		    Res.name = new String(nameChars);
		    if(slot == 5)
		    {
			HighIndex = 0;
			while (HighIndex < 5 && Res.scores[4-HighIndex] > Res.score)
			    ++HighIndex;
			slot = 4 - HighIndex;
		    }
		    Res.scores[slot] = Res.score;
		    Res.users[slot] = new String(nameChars);
		    Res.sortHS();
		}
		serviceRepaints();
		// Resets the game's timer fields so time spent here is not counted.
		parent.time_e = System.currentTimeMillis();
		parent.time_b = parent.time_e;
		parent.menu_time = 0;

		// After level 10 the closing message follows; otherwise a Map from the previous level to
		// the current one is shown.
		if(Res.curLevel == 10)
		{
		    // isLoading is held while the display switches, so the screens' paint and key handlers
		    // stay idle meanwhile.
		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    DComedy.getDisplay().setCurrent(new GameInfo("End",null,mm));
		    Res.isLoading = false;
		}
		else
		{

		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    DComedy.getDisplay().setCurrent(new Map(Res.curLevel-1,Res.curLevel,parent,mm));
		    Res.isLoading = false;
		}
		Res.UnloadRes("Menu");
		Res.UnloadAllButtons();
	    }
	    if(isEnd)
	    {
		serviceRepaints();
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(new Info("End",mm,null));
		Res.isLoading = false;
		Res.UnloadAllButtons();
	    }
	}
	// The correct key is always on the side showing Res.riddles[0]: left when randomAnswer is 0,
	// right when it is 1.
	if(isRiddle)
	    if(((keyCode == Canvas.KEY_STAR || keyCode == -6) && randomAnswer == 0) ||
	       ((keyCode == Canvas.KEY_POUND || keyCode == -7) && randomAnswer == 1) )
	    {
		// Level 9 plays sound 7 instead of 5.
		if(Res.curLevel == 9)
		    SV.playSound(7, 1, 3);
		else
		    SV.playSound(5, 1, 3);
		serviceRepaints();
		parent.LevelComplete();
	    }
	// A wrong answer returns to the game with a vibration. restoreTime runs while isLoading is
	// still set.
	if(isRiddle)
	    if(((keyCode == Canvas.KEY_POUND || keyCode == -7) && randomAnswer == 0) ||
	       ((keyCode == Canvas.KEY_STAR || keyCode == -6) && randomAnswer == 1) )
	    {
		serviceRepaints();
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(parent);
		Res.UnloadRes("Menu");
		SV.startVibration(1, 3);
		parent.restoreTime();
		Res.isLoading = false;
	    }
    }
}
