/*
 * Runs the game's main menu: it draws the list of options and soft-key buttons once into the
 * shared background graphics, marks the selected item in orange, and reacts to keys by moving the
 * selection or switching the display to a game, an info screen, settings or quitting. The
 * constructor and restoreScreen both set continueFlag, which decides whether "Resume" is drawn and
 * selectable. Every screen switch sets Res.isLoading around the display change so paint and
 * keyPressed do nothing meanwhile. It also resets Res.beg_time so the next screen ignores keys for
 * a short while. A single static timer keeps calling the sound check for as long as the
 * application runs.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainMenu extends Canvas {
  //default FPS
  private final static int FPS = 100,
                           delayFPS = 10;


  /**
   * Static so that every MainMenu shares one sound timer; later menus reuse it instead of starting
   * another.
   */
  private static Timer soundTimer = null;                            //Timer
  private static TimerTask soundTask = null;                         //Sound player task

  /**
   * First selectable and drawn menu index: 0 shows "Resume", 1 hides it because there is neither
   * saved progress nor a game in progress.
   */
  public static int continueFlag = 1;

  private final static int menuLength = 7;
  private final static String[] menuString = { "Resume","New Game","Instruction","Settings","High Score","About","Quit" };

  public Game parent = null;

  private static Graphics BG = Res.BG;              //background Graphic


  /**
   * Index into menuString of the highlighted item, kept between continueFlag and menuLength-1.
   */
  private int menuIndex = 1;


  public MainMenu(Game p)
  {

     this.parent = p;

     serviceRepaints();

     // The second argument is passed to SV.playMusic unchanged; its meaning lies in SV.
     SV.playMusic("/sounds/MenuMusic.mmf",3);

     // The sound check runs from the first menu on; the timer is static, so it starts only once.
     if (soundTimer == null)
     {
        // Runs SoundTask every delayFPS (10) ms, starting at once.
        soundTimer = new Timer();
        soundTask = new SoundTask(this);
        soundTimer.scheduleAtFixedRate(soundTask, 0, delayFPS);
     }

     Res.LoadButton("Select");
     // Without the menu resources nothing can be drawn, so the application quits.
     if (!Res.LoadRes("Menu"))
         DComedy.quitApp();

     // Resume is offered when a saved level is between 1 and 9, a saved time exists, or a game is
     // already running.
     if (
         (Res.lastLevel > 0 && Res.lastLevel < 10) ||
         Res.lastTime > 0 ||
         this.parent != null
        )
        continueFlag = 0;
     else
         continueFlag = 1;

     menuIndex = continueFlag;

     //draw background
     BG.setFont(Res.mainFont);
     BG.setColor(0xffffff);
     BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
     BG.fillRect(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

     BG.setFont(Res.mainFont);
     BG.setColor(0x000000);
     BG.drawImage(Res.scroll,0,0,Graphics.TOP|Graphics.LEFT);

     // The Select button sits in the bottom-left corner; the Play button is drawn 12 pixels past
     // the right edge of the screen minus its width.
     BG.drawImage(Res.b_select,0,DComedy.Y_HEIGHT-Res.b_select.getHeight(),Graphics.TOP|Graphics.LEFT);
     if (
         (Res.lastLevel > 0 && Res.lastLevel < 10) ||
         Res.lastTime > 0
        )
     {
        Res.LoadButton("Play");
        BG.drawImage(Res.b_play,DComedy.X_WIDTH-Res.b_play.getWidth()+12,DComedy.Y_HEIGHT-Res.b_play.getHeight(),Graphics.TOP|Graphics.LEFT);
     }
     // The button images are already drawn into BG, so they can be unloaded here.
     Res.UnloadAllButtons();

     // Each item is centred at x=73 with a 15-pixel row step, e.g. "New Game" (index 1) at
     // y=23+15=38; rows before continueFlag stay blank.
     for (int i=continueFlag;i<menuLength;i++)
          BG.drawString(menuString[i],73,23+i*15,Graphics.TOP|Graphics.HCENTER);

     //initialize timer before key processing
     Res.beg_time = System.currentTimeMillis();

     //paint the highlighted menu item
     repaint();

  }

  /**
   * Draws the highlight over the black text in BG, then copies Res.bb to the screen; the highlight
   * stays in BG until keyPressed paints it black again.
   */
  protected void paint(Graphics g)
  {

    if (!Res.isLoading)
    {
       BG.setFont(Res.mainFont);
       BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

       BG.setColor(255,153,51);
       BG.drawString(menuString[menuIndex],73,23+menuIndex*15,Graphics.TOP|Graphics.HCENTER);

       g.drawImage(Res.bb,0,0,Graphics.TOP | Graphics.LEFT);
    }
  }

  public void keyPressed(int keyCode) {
    if (!Res.isLoading)
    {
       // Keys pressed within 500 ms of the last screen change are ignored, so a held key does not
       // trigger the new screen at once.
       if ((System.currentTimeMillis() - Res.beg_time)<500)
        return;

      int action = getGameAction(keyCode);

      // Repaints the old item black to clear its highlight, then moves up; from the first
      // selectable item it wraps to "Quit", e.g. continueFlag 1 and index 1 go to 6.
      if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
      {
          BG.setColor(0x000000);
          BG.drawString(menuString[menuIndex],73,23+menuIndex*15,Graphics.TOP|Graphics.HCENTER);
          if (menuIndex != continueFlag)
              menuIndex--;
          else
              menuIndex = menuLength-1;
          repaint();
      }

      // Moves down; from "Quit" (6) it wraps back to continueFlag, so "Resume" is skipped when
      // hidden.
      if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
      {
          BG.setColor(0x000000);
          BG.drawString(menuString[menuIndex],73,23+menuIndex*15,Graphics.TOP|Graphics.HCENTER);
          if (menuIndex != menuLength-1)
              menuIndex++;
          else
              menuIndex = continueFlag;
          repaint();
      }

      // The right soft key (# or code -7) works as a shortcut for resuming, and only when a resume
      // is possible by the same test as the constructor.
      if (keyCode == Canvas.KEY_POUND || keyCode == -7)
        if (
            (Res.lastLevel > 0 && Res.lastLevel < 10) ||
            Res.lastTime > 0 ||
            parent != null
           )
        {

              serviceRepaints();

              if (parent != null)
              {
                  SV.stopMusic();

                  // isLoading blocks this canvas's paint and key handling while the display
                  // switches back to the running game.
                  Res.isLoading = true;
                  //initialize timer before key processing
                  Res.beg_time = System.currentTimeMillis();
                  DComedy.getDisplay().setCurrent(parent);
                  // The game continues its timing only after it is the current display again.
                  parent.restoreTime();
                  Res.isLoading = false;
              }
              else
              {
                  SV.stopMusic();

                  BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
                  BG.fillRect(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

                  Res.isLoading = true;
                  //initialize timer before key processing
                  Res.beg_time = System.currentTimeMillis();
                  DComedy.getDisplay().setCurrent(new Game(this));
                  Res.isLoading = false;

              }
        }

      // Star, fire, 5 or the left soft key (-6) run the highlighted item.
      if (keyCode == Canvas.KEY_STAR || (action == Canvas.FIRE) || keyCode == -6 || keyCode == Canvas.KEY_NUM5)
      {
          serviceRepaints();

          switch (menuIndex)
          {
            // Resume: unlike the # shortcut, this path also unloads the menu resources before
            // leaving.
            case 0:
            {//Continue Game
               //unload resources
               Res.UnloadRes("Menu");

               if (parent != null)
               {
                   SV.stopMusic();

                   Res.isLoading = true;
                   //initialize timer before key processing
                   Res.beg_time = System.currentTimeMillis();
                   DComedy.getDisplay().setCurrent(parent);
                   parent.restoreTime();
                   Res.isLoading = false;
               }
               else
               {
                   SV.stopMusic();

                   BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
                   BG.fillRect(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

                   Res.isLoading = true;
                   //initialize timer before key processing
                   Res.beg_time = System.currentTimeMillis();
                   DComedy.getDisplay().setCurrent(new Game(this));
                   Res.isLoading = false;

               }

            }
            break;

            // New Game clears all saved progress before creating the game, so the Game constructor
            // sees level 0 and no riddles solved.
            case 1:
            {//New Game
                int i;

               // Clears the first five EndRiddles entries.
               for (i=0;i<5;i++)
                 Res.EndRiddles[i]=0;

               SV.stopMusic();

               Res.UnloadRes("Menu");

               Res.lastLevel=0;
               Res.lastTime = 0;
               Res.curLevel=0;
               Res.RiddleCount=0;

               BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
               BG.fillRect(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

               Res.isLoading = true;
               //initialize timer before key processing
               Res.beg_time = System.currentTimeMillis();
               DComedy.getDisplay().setCurrent(new Game(this));
               Res.isLoading = false;

            }
            break;

            // Cases 2 to 5 keep the menu resources loaded and pass this menu and the current game,
            // so the next screen can come back here.
            case 2:
            {//Instruction
               Res.isLoading = true;
               //initialize timer before key processing
               Res.beg_time = System.currentTimeMillis();
               DComedy.getDisplay().setCurrent(new Info("Instructions",this,parent));
               Res.isLoading = false;
            }
            break;

            case 3:
            {//Settings
               Res.isLoading = true;
               //initialize timer before key processing
               Res.beg_time = System.currentTimeMillis();
               DComedy.getDisplay().setCurrent(new Settings(this,parent));
               Res.isLoading = false;
            }
            break;

            case 4:
            {//High Score
               Res.isLoading = true;
               //initialize timer before key processing
               Res.beg_time = System.currentTimeMillis();
               DComedy.getDisplay().setCurrent(new Info("HighScores",this,parent));
               Res.isLoading = false;
            }
            break;

            case 5:
            {//About
               Res.isLoading = true;
               //initialize timer before key processing
               Res.beg_time = System.currentTimeMillis();
               DComedy.getDisplay().setCurrent(new Info("About",this,parent));
               Res.isLoading = false;
            }
            break;

            // Stops music and releases menu resources before the application exits.
            case 6:
            {//Quit
               SV.stopMusic();

               Res.UnloadRes("Menu");

               DComedy.quitApp();
            }
            break;
          }
      }

    }

  }

  //keeps the given game as parent if none is set, then redraws the menu
  public void restoreParent(Game p)
  {

    // An existing parent is kept; p only fills an empty slot.
    if (this.parent == null)
      this.parent = p;

    restoreScreen();

  }

  //redraws the menu screen
  public void restoreScreen()
  {

      // Res.scroll is null after the menu resources were unloaded, for example by Resume or New
      // Game, so they are loaded again before drawing.
      if (Res.scroll == null)
          Res.LoadRes("Menu");

      SV.playMusic("/sounds/MenuMusic.mmf",3);

      serviceRepaints();

      BG.setFont(Res.mainFont);
      BG.setColor(0x000000);

      serviceRepaints();

      BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
      BG.fillRect(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

      BG.drawImage(Res.scroll,0,0,Graphics.TOP|Graphics.LEFT);

      Res.LoadButton("Select");

      BG.drawImage(Res.b_select,0,DComedy.Y_HEIGHT-Res.b_select.getHeight(),Graphics.TOP|Graphics.LEFT);

      // The Play button also appears when a game is running, not only when progress is saved.
      if (
          this.parent != null ||
          (Res.lastLevel > 0 && Res.lastLevel < 10) ||
          Res.lastTime > 0
         )
      {
         Res.LoadButton("Play");
         BG.drawImage(Res.b_play,DComedy.X_WIDTH-Res.b_play.getWidth()+12,DComedy.Y_HEIGHT-Res.b_play.getHeight(),Graphics.TOP|Graphics.LEFT);
      }

      Res.UnloadAllButtons();

      // Unlike the constructor, this test looks only at the running game, so saved progress alone
      // does not show "Resume" here.
      if (this.parent != null)
          continueFlag = 0;
      else
          continueFlag = 1;

      for (int i=continueFlag;i<menuLength;i++)
        BG.drawString(menuString[i],73,23+i*15,Graphics.TOP|Graphics.HCENTER);

      menuIndex = continueFlag;

      //initialize timer before key processing
      Res.beg_time = System.currentTimeMillis();

      //paint the highlighted menu item
      repaint();

  }

  /**
   * Timer task that checks sound playback
   */
  static class SoundTask extends TimerTask
  {
    private final MainMenu menu;

    SoundTask(MainMenu m)
    {
      menu = m;
    }

    /**
     * Runs on the timer thread every delayFPS ms and passes that interval to the sound check.
     */
    public void run()
    {
      SV.checkSound(delayFPS);
    }
  }

}
