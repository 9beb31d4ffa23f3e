/*
 * Shows the level map of ten levels: the constructor draws the static state once into the shared
 * background, and a timer then repaints about twelve times a second. Each repaint's paint call
 * advances a fire animation. When the previous and next level match, fire burns on that level
 * forever. Otherwise fire plays for FPS ticks on the previous level, which then turns into a
 * burned mark, and after that fire loops on the next level. Keys lead back to the main menu, back
 * to the running game, or into a new game. The canvas cancels its timer and unloads its resources
 * when it leaves.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Map extends Canvas {
  /**
   * Static state is shared by every Map; each new Map overwrites it in its constructor.
   */
  private static MainMenu mm = null;
  private static Game parent = null;

  /**
   * Width and height in pixels of one frame of the fire, burn and digit images.
   */
  private final static int[] fire_con = {18,18};            //fires container
  private final static int[] burn_con = {18,15};            //burn container
  private final static int[] dig_con  = {15,9};             //digit container
  /**
   * The three position tables are indexed by level 0 to 9 and give the top-left corner on the map.
   */
  private final static int[][] burned = { {38,27},{88,36},  //burned positions
                                          {95,74},{67,98},
                                          {33,91},{25,64},
                                          {53,45},{72,59},
                                          {62,80},{48,66}
                                        };
  private final static int[][] fires  =  { {39,28},{89,35},  //fire positions
                                           {93,75},{68,98},
                                           {35,90},{25,62},
                                           {55,45},{74,59},
                                           {63,79},{49,60}
                                        };
  private final static int[][] digits = { {39,31},{89,38},  //digit positions
                                          {96,78},{68,101},
                                          {35,93},{24,67},
                                          {54,49},{74,62},
                                          {64,83},{50,68}
                                        };

  public static Graphics BG = Res.BG;

  //default FPS
  private final static int FPS = 12,
                           delayFPS = 1000/FPS,
                           numSeconds = 2;


  /**
   * count is the tick counter of the level-change sequence; a_count picks the current fire frame.
   */
  private static int count = 0,
                     a_count = 0,
                     nextLevel = 0,
                     prevLevel = 0; //prevLevel; nextLevel

  /**
   * Each Map has its own timer, which must be cancelled on leaving, or it keeps repainting.
   */
  private Timer mainT = null;                     //Timer
  private TimerTask mainTask = null;              //Drawing task

  public Map(int prevLev, int nextLev, Game p, MainMenu MM)
  {

     serviceRepaints();

     parent = p;
     mm = MM;

     prevLevel = prevLev;
     nextLevel = nextLev;

     if (!Res.LoadRes("Map"))
         DComedy.quitApp();

     // With a game running, only Next is shown; from the menu side, Options and Play are shown.
     if (parent != null)
         Res.LoadButton("Next");
     else
     {
         Res.LoadButton("Options");
         Res.LoadButton("Play");
     }

     BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
     BG.drawImage(Res.map,0,0,Graphics.TOP|Graphics.LEFT);

     serviceRepaints();

     if (parent != null)
         BG.drawImage(Res.b_next,0,DComedy.Y_HEIGHT-Res.b_next.getHeight(),Graphics.TOP|Graphics.LEFT);
     else
     {
         BG.drawImage(Res.b_options,0,DComedy.Y_HEIGHT-Res.b_options.getHeight(),Graphics.TOP|Graphics.LEFT);

         BG.drawImage(Res.b_play,DComedy.X_WIDTH-Res.b_play.getWidth()+12,DComedy.Y_HEIGHT-Res.b_play.getHeight(),Graphics.TOP|Graphics.LEFT);
     }

     int i;

     // Levels 0 to i-1 are drawn burned, e.g. lastLevel 3 gives burned levels 0-3; during a level
     // change, level 3 is left for the animation to burn.
     i = Res.lastLevel+1; //levels below i are drawn burned

     if (prevLevel != nextLevel)
       i = Res.lastLevel; //the previous level gets burned by the animation

     // The digit image is a strip of 15-pixel frames; shifting it left by j*15 inside a 15-pixel
     // clip shows frame j, e.g. level 3 at x=68 draws from 23 and shows pixels 45-59.
     for (int j = i; (j < 10); j++)
     {
          BG.setClip(digits[j][0],digits[j][1],dig_con[0],dig_con[1]);
          BG.drawImage(Res.digit_d,digits[j][0]-j*dig_con[0],digits[j][1],Graphics.TOP|Graphics.LEFT);
     }

     BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

     for (int j = 0; (j <= (i-1)); j++)
     {
          BG.setClip(burned[j][0],burned[j][1],burn_con[0],burn_con[1]);
          BG.drawImage(Res.burn,burned[j][0],burned[j][1],Graphics.TOP|Graphics.LEFT);

          BG.setClip(digits[j][0],digits[j][1],dig_con[0],dig_con[1]);
          BG.drawImage(Res.digit_l,digits[j][0]-j*dig_con[0],digits[j][1],Graphics.TOP|Graphics.LEFT);
     }

     //Binds the java.util.TimerTask object to a
     //java.util.Timer object
     mainT = new Timer();                         //new Timer
     mainTask = new DrawTask(this);               //new drawing task
     // Repaints every 1000/12 = 83 ms, so FPS ticks take about one second.
     mainT.scheduleAtFixedRate(                   // call task
     mainTask,
     0,
     delayFPS);

     //initialize counters
     count = 0;
     a_count = 0;

     // Starts the one-second key lock checked in keyPressed.
     Res.beg_time = System.currentTimeMillis();

  }

  /**
   * Each call first restores the map under the fire's clip window and then draws one fire frame,
   * so earlier frames leave no trace.
   */
  protected void paint(Graphics g)
  {

    if (!Res.isLoading)
    {
    // a_count runs 0,1,2,3,4,5 and then back to 0; (a_count%FPS)/2 gives frames 0,0,1,1,2,2, so
    // each of the three fire frames shows for two ticks.
    if ((a_count % FPS) > 4) //sync
       a_count = 0;
    else
       a_count++;

    //same level: animate fire on it
    if (prevLevel == nextLevel)
    {
          BG.setClip(fires[prevLevel][0],
                     burned[prevLevel][1]-3,
                     fire_con[0],
                     fire_con[1]
                    ); //prepare clip window for fire
          BG.drawImage(Res.map,0,0,Graphics.TOP|Graphics.LEFT); //restore clipped image
          // The fire strip is shifted left by frame*18, e.g. frame 2 at x=93 draws from 57.
          BG.drawImage(Res.fire,fires[prevLevel][0]-(a_count % FPS)/2*fire_con[0],burned[prevLevel][1]-3,Graphics.TOP|Graphics.LEFT);
    }

    //process next fires
    if (prevLevel != nextLevel)
    {
      // Ticks 0 to 11: fire on the level being left.
      if (count < FPS)              //fire on the previous level first
      {
          BG.setClip(fires[prevLevel][0],
                     burned[prevLevel][1]-3,
                     fire_con[0],
                     fire_con[1]
                    ); //prepare clip window for fire
          BG.drawImage(Res.map,0,0,Graphics.TOP|Graphics.LEFT); //restore clipped image
          BG.drawImage(Res.fire,fires[prevLevel][0]-(a_count % FPS)/2*fire_con[0],burned[prevLevel][1]-3,Graphics.TOP|Graphics.LEFT);
      }

      // Tick 12: the fire is replaced by the burned mark and the light digit, once.
      if (count == FPS)
      {
          BG.setClip(fires[prevLevel][0],
                     burned[prevLevel][1]-3,
                     fire_con[0],
                     fire_con[1]
                    ); //prepare clip window for fire
          BG.drawImage(Res.map,0,0,Graphics.TOP|Graphics.LEFT);
          BG.drawImage(Res.burn,burned[prevLevel][0],burned[prevLevel][1],Graphics.TOP|Graphics.LEFT);

          BG.setClip(digits[prevLevel][0],digits[prevLevel][1],dig_con[0],dig_con[1]);
          BG.drawImage(Res.digit_l,digits[prevLevel][0]-prevLevel*dig_con[0],digits[prevLevel][1],Graphics.TOP|Graphics.LEFT);

      }

      // From tick 13 on, fire burns on the new level.
      if (count > FPS)
      {
         BG.setClip(fires[nextLevel][0],
                    burned[nextLevel][1]-3,
                    fire_con[0],
                    fire_con[1]
                   ); //prepare clip window for fire
         BG.drawImage(Res.map,0,0,Graphics.TOP|Graphics.LEFT); //restore clipped image
         BG.drawImage(Res.fire,fires[nextLevel][0]-(a_count % FPS)/2*fire_con[0],burned[nextLevel][1]-3,Graphics.TOP|Graphics.LEFT);
      }

      // After tick 24 the counter returns to 13, so the next-level fire loops without end and
      // count never reaches the burn step again.
      if (count == FPS*2)
        count = FPS+1;
      else
        count++;

    }

    // Copies the finished buffer to the screen; while loading nothing is drawn.
    g.drawImage(Res.bb,0,0,Graphics.TOP | Graphics.LEFT);
    }
  }

  public void keyPressed(int keyCode) {

    if (!Res.isLoading)
    {
       // Keys in the first second after the map appears are ignored.
       if ((System.currentTimeMillis() - Res.beg_time)<1000)
        return;

      // Star or the left soft key (-6) leaves the map.
      if ((keyCode == Canvas.KEY_STAR || keyCode == -6))
      {
          BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);

          //stop running process
          mainT.cancel();

          // Waits for any pending paint before the display changes.
          serviceRepaints();

          if (parent == null)
          {
             Res.isLoading = true;
             //return to main menu
             DComedy.getDisplay().setCurrent(new MainMenu(null));
             Res.isLoading = false;
          }
          else
          {
             Res.isLoading = true;
             //return to parent game
             DComedy.getDisplay().setCurrent(parent);
             parent.restoreTime();
             Res.isLoading = false;
          }

          // Resources are released only after the next screen is current.
          Res.UnloadAllButtons();
          Res.UnloadRes("Map");

      }

      // The # shortcut starts a new game with the stored menu; it does nothing when a game is
      // already running.
      if (keyCode == Canvas.KEY_POUND || keyCode == -7)
        if (parent == null)
        {
          //stop running process
          mainT.cancel();

          serviceRepaints();

          Res.isLoading = true;
          DComedy.getDisplay().setCurrent(new Game(mm));
          Res.isLoading = false;

          Res.UnloadAllButtons();
          Res.UnloadRes("Map");
        }

    }

  }

  /**
   * Draws the canvas
   */
  static class DrawTask extends TimerTask
  {
    private final Map map;

    DrawTask(Map m)
    {
      map = m;
    }
    /**
     * Each timer tick only asks for a repaint; the animation state moves forward inside paint.
     */
    public void run()
    {
      map.repaint();
    }
  }

}
