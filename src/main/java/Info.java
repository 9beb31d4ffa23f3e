/*
 * Shows the intro splash, the high score table, the end picture, and the paged instructions and
 * about texts, chosen by the mode string. Intro and text modes start a Timer whose DrawTask
 * repaints every 100 ms. paint uses the static count as both tick counter and page number, where
 * count / 100 is the page. Intro leaves on its own after 40 ticks, or on any key, resuming a saved
 * level or showing the instructions. Other keys go back or turn pages after an 800 ms lock.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Info extends Canvas {

	private final static int FPS = 10;
	/**
	 * 1000 / 10 gives a repaint every 100 ms.
	 */
	private final static int delayFPS = 1000 / FPS;

	private Timer mainT = null;
	private TimerTask mainTask = null;

	/**
	 * count / 100 is the page and count % 100 the tick within it. count 250 is page 2, 50 ticks
	 * in; a page lasts about 10 seconds.
	 */
	private static int count = 0;

	private static MainMenu parent = null;
	private static Game game = null;

	private static boolean isAbout = false;
	private static boolean isIntro = false;
	private static boolean isInstructions = false;
	private static boolean isHighScores = false;
	private static boolean isEnd = false;

	/**
	 * Lines drawn per page; each entry equals its row length in introString and aboutString
	 * respectively.
	 */
	private static int [] stringLength = {7,8,8,8,8};
	private static int [] aboutLength = {7,6,8};


	private static final String [][] aboutString = {
		{ "Divine Comedy", "version 1.0", " ", "\"Hell\" - the",
		  "first part of", "the trilogy", "\"Divine Comedy\""},
		{ " ", "\"Purgatory\"", "coming soon.", "\"Heaven\" will",
		  "be final", " " },
		{ "developed by", "Bluefield", "Pixel", "Studio",
		  "for Example", "Games Circle", "gamescircle", ".example" }
	};

	/**
	 * Used for the Instructions pages, since paint picks it whenever isAbout is false.
	 */
	private static final String [][] introString = {
		{ "Thou,Dante",  "must save", "Beatrice,thy",
		  "lady-love", "who is a", "captive in", "a cave."},
		{ "To save her", "thou must go", "through three",
		  "parts : Hell", "Purgatory", "and Heaven.",
		  "The first one", "is Hell where"},
		{ "thou are now", "Go through", "10 mazes to",
		  "collect the", "first part of", "an incantation",
		  "which opens", "the cave." },
		{ "Satan, Devil", "and Serpent", "will try to",
		  "hamper you.", "A riddle asked", "by Virgil will",
		  "pass a maze", "for thee."},
		{ "Key Info:", "2-Up,8-Down", "4-Left,6-Right",
		  "5-Skip", "7-Prev Level", "9-Next Level", "3-Show Map",
		  "1-Turn Back"}
	};

	private static Graphics BG = Res.BG;

	public Info(String mode, MainMenu parent, Game game){

    serviceRepaints();
	  Info.parent = parent;
	  Info.game = game;

	  // The flags are static, so every mode flag is cleared before one is set.
	  isAbout = false;
	  isIntro = false;
	  isInstructions = false;
	  isHighScores = false;
	  isEnd = false;

	  BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);

	  BG.setFont(Res.introFont);
	  BG.setColor(Res.introFontColor[0],Res.introFontColor[1],Res.introFontColor[2]);

	  if(mode != "Intro") Res.LoadButton("Back");

	    if(mode == "Intro")
	    {
	      isIntro = true;
		// The app quits if the intro resources fail to load.
		if(! Res.LoadRes("Intro"))
		    DComedy.quitApp();
	      BG.drawImage(Res.intro,0,0,Graphics.TOP | Graphics.LEFT);
	    }
	    if(mode == "HighScores")
	    {
		isHighScores = true;
		BG.drawImage(Res.scroll,0,0,Graphics.TOP | Graphics.LEFT);
		BG.drawImage(Res.b_back,0,DComedy.Y_HEIGHT-Res.b_back.getHeight(),Graphics.TOP | Graphics.LEFT);
		int i = 0;
		BG.drawString("Names&Scores", 73,28,
			      Graphics.HCENTER | Graphics.TOP);
                BG.drawLine(35,40,112,40);

		// Rows fall 18 pixels apart, from y = 43 to y = 115.
		for(; i < 5; i++)
		{
		      BG.drawString(Res.users[i],
				35,
				(i+1) * 18 + 25,
				Graphics.TOP | Graphics.LEFT);
		      BG.drawString(Res.scores[i] + " ",
				97,
				(i+1) * 18 + 25,
				Graphics.TOP | Graphics.LEFT);
		}
		repaint();
	    }
	    if(mode == "End")
	    {
		isEnd = true;
		Res.LoadRes("End");
		BG.drawImage(Res.end,0,0,Graphics.TOP | Graphics.LEFT);
		BG.drawImage(Res.b_back,0,DComedy.Y_HEIGHT-
			     Res.b_back.getHeight(),Graphics.TOP | Graphics.LEFT);
		repaint();
	    }
	    if(mode == "Instructions" || mode == "Intro" || mode == "About")
	    {
		if(mode == "Instructions" || mode == "About")
		{
		    if(mode == "Instructions")
			isInstructions = true;
		    else
			isAbout = true;
		    // A null parent means there was no menu to come back to, so menu resources are loaded
		    // here.
		    if(parent == null)
			Res.LoadRes("Menu");
		    Res.LoadButton("Next");
		}

		// Only Intro, Instructions and About get the timer; HighScores and End repaint once.
		count = 0;
		mainT = new Timer();
		mainTask = new DrawTask(this);

		mainT.scheduleAtFixedRate(mainTask, 0, delayFPS);
	    }
	    Res.beg_time = System.currentTimeMillis();
    }

    protected void paint(Graphics g)
    {
	if(Res.isLoading)
	    return;

	// Text draws only while the page is in range: 0..4 for instructions, 0..2 for about. Past
	// that, count stops growing and the last page stays on screen.
	if ((count / 100 < 5 && isInstructions) || (count / 100 < 3 && isAbout))
	{
	    int [] lineLength = null;
	    if (isAbout) lineLength = aboutLength; else lineLength = stringLength;
	    String [][] string = null;
	    if (isAbout) string = aboutString; else string = introString;

	    // The page is fully redrawn only on its first tick; later ticks just copy the buffer.
	    if (count % 100 == 0)
	    {
		BG.drawImage(Res.scroll,0,0,Graphics.TOP | Graphics.LEFT);
		BG.drawImage(Res.b_back,0,DComedy.Y_HEIGHT-
			     Res.b_back.getHeight(),Graphics.TOP | Graphics.LEFT);
		BG.drawImage(Res.b_next,
			     DComedy.X_WIDTH-Res.b_next.getWidth()+15,
			     DComedy.Y_HEIGHT-Res.b_next.getHeight(),Graphics.TOP | Graphics.LEFT);
		for(int i = 0; i < lineLength[count / 100]; i++)
		{
		    BG.drawString(string[count / 100][i], 73, i * 12 + 28,
				  Graphics.TOP | Graphics.HCENTER);
		}
	    }
	    // The notice shows on page 0 without a parent and is erased on page 3 by redrawing the
	    // scroll inside its rectangle.
	    if (count / 100 == 0 && parent == null)
		BG.drawImage(Res.notice, 64, DComedy.Y_HEIGHT,
			     Graphics.BOTTOM | Graphics.HCENTER);
	    if (count / 100 == 3 && parent == null)
	    {
		BG.setClip(64-Res.notice.getWidth()/2, DComedy.Y_HEIGHT-
			  Res.notice.getHeight(), Res.notice.getWidth(), Res.notice.getHeight());
		BG.drawImage(Res.scroll,0,0,Graphics.TOP | Graphics.LEFT);
		BG.setClip(0, 0, DComedy.X_WIDTH, DComedy.Y_HEIGHT);
	    }
	    ++count;
	}
	if(isIntro)
	{
	    // Intro count stops at 40: the logo appears at tick 20, and the screen leaves once 500 ms
	    // have also passed.
	    if(count != 40) count++;
	    if(count == 20)
	    {
		Res.LoadRes("Logo");
		BG.drawImage(Res.intro,0,0,Graphics.TOP | Graphics.LEFT);
	    }
	    if(count == 40 && System.currentTimeMillis()-Res.beg_time >= 500)
	    {
		Res.UnloadRes("Intro");
		if(mainT != null) mainT.cancel();

		// Resumes the saved level when it lies between 1 and 9 or saved time remains; otherwise it
		// shows the instructions.
		if((Res.lastLevel > 0 && Res.lastLevel < 10) || Res.lastTime > 0)
		{
		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    DComedy.getDisplay().setCurrent(new Map(Res.lastLevel,Res.lastLevel,game,parent));
		    Res.isLoading = false;
		}
		else
		{
		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    DComedy.getDisplay().setCurrent(new Info("Instructions",parent,game));
		    Res.isLoading = false;
		}
	    }
	}
	g.drawImage(Res.bb,0,0,Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode)
    {
	if(Res.isLoading || System.currentTimeMillis()-Res.beg_time < 800)
	    return;

	if(isIntro)
	{
	    // Any key skips the intro, taking the same route as the timeout.
	    if(mainT != null) mainT.cancel();
	    serviceRepaints();
	    Res.UnloadRes("Intro");
	    if((Res.lastLevel > 0 && Res.lastLevel < 10) || Res.lastTime > 0)
	    {
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(new Map(Res.lastLevel,Res.lastLevel,game,parent));
		Res.isLoading = false;
	    }
	    else
	    {
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(new Info("Instructions",parent,game));
		Res.isLoading = false;
	    }
	    return;
	}
	// -6 and -7 are the left and right soft keys
	if(keyCode == Canvas.KEY_STAR || keyCode == -6)
	{
		// Cancels the timer so DrawTask stops repainting this canvas after it is left.
		if(mainT != null) mainT.cancel();

		serviceRepaints();
		if(isEnd)
		{
		    // Finishing the game clears saved progress so the next start does not resume.
		    Res.lastLevel = Res.curLevel = 0;
		    Res.lastTime = 0;
		}
		if(parent == null || isEnd)
		{
		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    if(isEnd) DComedy.getDisplay().setCurrent(new MainMenu(null));
		    else DComedy.getDisplay().setCurrent(new MainMenu(game));
		    Res.isLoading = false;
		}
		else
		{
		    Res.isLoading = true;
		    Res.beg_time = System.currentTimeMillis();
		    DComedy.getDisplay().setCurrent(parent);
		    parent.restoreScreen();
		    Res.isLoading = false;
		}
		Res.UnloadAllButtons();
	}
	if((keyCode == Canvas.KEY_POUND || keyCode == -7) && (isInstructions || isAbout))
	{
	    if ((isInstructions && count / 100 < 4) || (isAbout && count / 100 < 2))
	    {
		// Jumps to the next multiple of 100: 237 becomes 300, page 3, and since 300 % 100 == 0 the
		// page is redrawn. On the last page the key leaves instead.
		count = count + (100 - count % 100);
		return;
	    }
	    if (mainT != null) mainT.cancel();
	    serviceRepaints();
	    if (parent != null)
	    {
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(parent);
		parent.restoreScreen();
		Res.isLoading = false;
	    }
	    else
	    {
		Res.isLoading = true;
		Res.beg_time = System.currentTimeMillis();
		DComedy.getDisplay().setCurrent(new MainMenu(game));
		Res.isLoading = false;
	    }
	    Res.UnloadAllButtons();
	}
    }

    /**
     * Repaints the Info canvas on each timer tick, skipping ticks while Res.isLoading is set.
     */
    static class DrawTask extends TimerTask {

	private final Info info;

	DrawTask(Info info) {
	    this.info = info;
	}

	public void run() {
	    if(!Res.isLoading)
		info.repaint();
	}

    }
}
