/*
 * Counts a shared static seconds value down once per timer tick unless paused, printing it and
 * cancelling itself below one.
 */
package main;

import java.util.TimerTask;

public final class CountdownTask extends TimerTask {
	public static int secondsLeft = 30;
	public static boolean paused = false;

	public final void run() {
		if (!paused)
			secondsLeft--;

		System.out.println("Timer :" + secondsLeft);
		if (secondsLeft < 1)
			cancel();
	}

}
