/*
 * MIDlet entry point; the canvas field is built before the constructor body, so the canvas loop
 * thread already runs when it is shown, and lifecycle callbacks toggle its running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GsMainApp extends MIDlet {
	private GameCanvas canvas = new GameCanvas(this);

	public GsMainApp() {
		canvas.setRunning(true);
		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void startApp() {
		canvas.showNotify();
	}

	public final void destroyApp(boolean bl) {
		this.canvas.setRunning(false);
		this.notifyDestroyed();
	}

	public final void pauseApp() {
		this.canvas.setRunning(false);
		this.notifyPaused();
		this.canvas.hideNotify();
	}

}
