import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DComedy extends MIDlet implements Runnable {
    public static Thread mainThread = null;
    private static DComedy DC;

    public static final int X_WIDTH = 128;
    public static final int Y_HEIGHT = 160;

    public DComedy() {
	// Must be set before LoadRes, since quitApp runs on a failed load and uses DC.
	DC = this;
	if (!Res.LoadRes("Begin"))
	    quitApp();

	mainThread = new Thread(this);
    }

    public void run() { }

    public void startApp() {
	// startApp runs again when the MIDlet resumes after a pause: the screen shown then goes on.
	if (getDisplay().getCurrent() != null)
	    return;
	mainThread.start();

	Res.readHS();
	Res.loadState();
	Display.getDisplay(this).setCurrent(new Info("Intro", null, null));
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) {
	// quitApp() may run from the constructor before the thread exists
	if (mainThread == null)
	    return;
	try { mainThread.join(); } catch(InterruptedException ie){ }
    }

    public static Display getDisplay() {
	return Display.getDisplay(DC);
    }

    public static void quitApp() {
	// State and HS data are written before the MIDlet reports itself destroyed.
	Res.saveState();
	Res.writeHS();
	DC.destroyApp(true);
	DC.notifyDestroyed();
    }
}
