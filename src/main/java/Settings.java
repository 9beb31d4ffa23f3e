/*
 * Shows a settings screen with three On/Off rows (sound, vibration, music) and writes the choices
 * back to the Res flags. The constructor loads the flags into ItemsSettings and draws the whole
 * static layout once onto the shared Graphics Res.BG. After that, paint and keyPressed only redraw
 * the selected label and the dots before paint shows Res.bb. Keys are ignored for the first
 * second. Star or the left soft key returns to the menu and unloads the "Other" resources.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Settings extends Canvas{
    private static Game game = null;
    private static MainMenu parent = null;
    
    private static int ItemsLength = 3;
    private static final String[] ItemsString = new String[] {"Sound", "Vibration", "Music"};
    private static final String OnString = "On";
    private static final String OffString = "Off";
    /**
     * Per-row state where 0 means On and 1 means Off. The value also places the orange dot at x
     * 41+37*value, so 0 gives 41 (inside the On circle at 39) and 1 gives 78 (inside the Off
     * circle at 76).
     */
    private static int[] ItemsSettings = new int[] {0, 0, 0};
    private static int ItemIndex = 0;
    private static int SettingIndex = 0;
    /**
     * Holds whatever Res.BG referred to when this class was initialised, and every screen shares
     * it.
     */
    private static Graphics BG = Res.BG;
    
    /**
     * Set only when the music row actually flips, so music is started or stopped once per change
     * and not on every key press.
     */
    private static boolean changeMusic = false;

    public Settings(MainMenu p, Game g)
    {
        serviceRepaints();
        parent = p;
        game = g;
        
        Res.LoadButton("Back");

        // The mapping is inverted: a true flag is stored as 0 (On).
        if (Res.SoundOn) {ItemsSettings[0] = 0;} else {ItemsSettings[0] = 1;}
        if (Res.VibrationOn) {ItemsSettings[1] = 0;} else {ItemsSettings[1] = 1;}
        if (Res.MusicOn) {ItemsSettings[2] = 0;} else {ItemsSettings[2] = 1;}

        BG.setClip(0,0,DComedy.X_WIDTH,DComedy.Y_HEIGHT);
        BG.setFont(Res.introFont);
        BG.setColor(Res.introFontColor[0], Res.introFontColor[1], Res.introFontColor[2]);
        BG.drawImage(Res.scroll, 0,0,Graphics.TOP|Graphics.LEFT);
        
        BG.drawImage(Res.b_back, 
                0, DComedy.Y_HEIGHT-Res.b_back.getHeight(),
                Graphics.TOP|Graphics.LEFT);
        
        for (int i = 0; i < ItemsLength; i++) {
            BG.setColor(Res.introFontColor[0], Res.introFontColor[1], Res.introFontColor[2]);
            BG.drawString(ItemsString[i], 73, 12+16+i*34, Graphics.TOP|Graphics.HCENTER);
            BG.drawString(OnString, 57, i*34+44, Graphics.TOP|Graphics.LEFT);
            BG.drawString(OffString, 93, i*34+44, Graphics.TOP|Graphics.LEFT);
            // Draws two 14-pixel circles per row. The 10-pixel dot drawn 2 pixels further in sits
            // centred in the chosen one; for row 1 the circles start at y 76 and the dot at y 78.
            for (int j = 0; j < 2; j++) BG.fillArc(39+j*37, i*34+42, 14, 14, 0, 360);
            BG.setColor(255, 153, 51);
            BG.fillArc(41+37*ItemsSettings[i], i*34+44, 10, 10, 0, 360);
        }
        // Starts the 1000 ms lockout that keyPressed checks.
        Res.beg_time = System.currentTimeMillis();
        repaint();
    }

    protected void paint(Graphics g)
    {
        if (!Res.isLoading)
        {
            BG.setColor(255, 153, 51);
            // Overdraws the selected label in orange; keyPressed repaints it in the font colour
            // before moving, so only one row stays highlighted.
            BG.drawString(ItemsString[ItemIndex], 73, 12+16+ItemIndex*34, Graphics.TOP|Graphics.HCENTER);
            for (int i = 0; i < ItemsLength; i++) {
                  BG.fillArc(41+37*ItemsSettings[i], i*34+44, 10, 10, 0, 360);
            }
            g.drawImage(Res.bb, 0, 0, Graphics.TOP|Graphics.LEFT);
        }
    }

    public void keyPressed(int code)
    {
        if (!Res.isLoading)
        {
          if ((System.currentTimeMillis()-Res.beg_time)>=1000)
          {
            // -6 is the left soft key
            if ((code==Canvas.KEY_STAR)||
                    (code==-6))
            {
                serviceRepaints();
                // isLoading is held true during the switch so paint and keyPressed of this canvas
                // do nothing meanwhile.
                if (parent != null) {Res.isLoading = true; Res.beg_time = System.currentTimeMillis();DComedy.getDisplay().setCurrent(parent);parent.restoreScreen();Res.isLoading = false;}
                else {Res.isLoading = true; Res.beg_time = System.currentTimeMillis();DComedy.getDisplay().setCurrent(new MainMenu(game));Res.isLoading = false;}
                Res.UnloadRes("Other");
            }
            else
            {
                // Maps the key to a game action so both arrow keys and the 2/4/6/8 keys work.
                int key = getGameAction(code);
                BG.setColor(Res.introFontColor[0], Res.introFontColor[1], Res.introFontColor[2]);
                BG.drawString(ItemsString[ItemIndex], 73, 12+16+ItemIndex*34, Graphics.TOP|Graphics.HCENTER);
                BG.fillArc(41+37*ItemsSettings[ItemIndex], ItemIndex*34+44, 10, 10, 0, 360);
                if (code == Canvas.KEY_NUM2 || key == Canvas.UP){
                    // Selection wraps, so UP on row 0 goes to row 2 and DOWN on row 2 goes to row
                    // 0.
                    if (ItemIndex > 0) ItemIndex--;
                    else ItemIndex = ItemsLength - 1;
                }
                if (code == Canvas.KEY_NUM8 || key == Canvas.DOWN){
                    if (ItemIndex < ItemsLength - 1) ItemIndex++;
                    else ItemIndex = 0;
                }
                if (code == Canvas.KEY_NUM6 || key == Canvas.RIGHT){
                    // RIGHT only changes On to Off; on a row already Off it does nothing, and LEFT
                    // mirrors this.
                    if (ItemsSettings[ItemIndex] == 0) {
                        ItemsSettings[ItemIndex] = 1;
                        if (ItemIndex == 2){changeMusic = true;}
                    }
                }
                if (code == Canvas.KEY_NUM4 || key == Canvas.LEFT){
                    if (ItemsSettings[ItemIndex] == 1){
                        ItemsSettings[ItemIndex] = 0;
                        if (ItemIndex == 2){changeMusic = true;}
                    }
                }
                repaint();
                // The sound and vibration flags are rewritten after every handled key, whichever
                // key it was.
                if (ItemsSettings[0] == 1) Res.SoundOn = false;
                else {Res.SoundOn = true;}
                if (ItemsSettings[1] == 1) Res.VibrationOn = false;
                else {Res.VibrationOn = true;}
                if (changeMusic){
                    if (ItemsSettings[2] == 1){
                        SV.stopMusic();
                        Res.MusicOn = false;
                        changeMusic = false;
                    } 
                    else{
                        Res.MusicOn = true;
                        SV.playMusic("/sounds/MenuMusic.mmf", 3);
                        changeMusic = false;
                    }
                }
            }
         }
      }
   }
}
