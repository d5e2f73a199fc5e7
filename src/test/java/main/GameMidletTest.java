package main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class GameMidletTest {
	private static boolean started = false;

	/** Starts the game once, as the host does, with the suite's attributes. */
	@BeforeClass
	public static synchronized void startGame() {
		if (started)
			return;
		started = true;
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
				"src/main/MANIFEST.MF", "main.GameMidlet" });
	}

	@Test
	public void startLoadsFontsPlaysMusicAndCountsDown() throws InterruptedException {
		assertNotNull(TextRenderer.mFontMetrics);
		assertNotNull(TextRenderer.tFontMetrics);
		assertTrue(GameMidlet.musicEnabled);
		int before = CountdownTask.secondsLeft;
		Thread.sleep(1500);
		assertTrue(CountdownTask.secondsLeft < before);
	}

}
