/*
 * The constructor does all the one-time setup and schedules both timer tasks. startApp and
 * pauseApp only flip the shared CountdownTask.paused flag and start or stop the music, so the
 * timer threads keep running while the MIDlet is paused. destroyApp is the only place the timer is
 * cancelled.
 */
package main;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the fonts and the sound once, then plays the music and runs the countdown while the
 * MIDlet is active, showing the seconds left. The platform comes from the suite attributes
 * Platform-Name and Platform-Type.
 */
public final class GameMidlet extends MIDlet {
	public static String platformName;
	public static int platformType;
	public static boolean musicEnabled = false;
	public static boolean sfxEnabled = false;
	private static Timer timer;
	private static Canvas canvas;

	public GameMidlet() {
		platformName = getAppProperty("Platform-Name");
		// Integer.parseInt throws NumberFormatException if the attribute is missing or not a
		// number, so the MIDlet cannot be constructed without it.
		platformType = Integer.parseInt(getAppProperty("Platform-Type"));
		// Both objects are discarded at once; paint reads the fonts back only through
		// TextRenderer's static fields.
		new TextRenderer();
		new SoundPlayer(this);
		canvas = new Canvas() {
			protected void paint(Graphics g) {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				// The last argument is the centring flag, so the count sits on the middle of the
				// screen.
				TextRenderer.drawText(g, Integer.toString(CountdownTask.secondsLeft),
						TextRenderer.mFontMetrics, TextRenderer.mFontImage,
						getWidth() / 2, getHeight() / 2, 1, false, true);
			}
		};
		timer = new Timer();
		// The first tick comes one second after construction, then one tick every second.
		timer.schedule(new CountdownTask(), 1000, 1000);
		// the screen is repainted more often than the count changes, so it never lags a second
		timer.schedule(new TimerTask() {
			public void run() {
				canvas.repaint();
			}
		}, 250, 250);
	}

	protected void startApp() {
		CountdownTask.paused = false;
		SoundPlayer.playMusic();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		CountdownTask.paused = true;
		SoundPlayer.stopMusic();
	}

	protected void destroyApp(boolean unconditional) {
		// Cancelling stops both the countdown and the repaint task, and nothing schedules them
		// again.
		timer.cancel();
		SoundPlayer.releaseMusic();
	}

}
