/*
 * Boots the real game in a headless emulator from the suite's manifest, then checks its life cycle
 * through the static state it shares with the countdown, the fonts and the sound. TextRendererTest
 * reuses the same start, so startGame guards itself with a flag. The steps depend on timing: each
 * sleep is chosen to span one to three ticks of the one-second countdown.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs in name order on the one started game: the last steps end the countdown and the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {
	private static boolean started = false;

	/** Starts the game once, as the host does, with the suite's attributes. */
	@BeforeClass
	public static synchronized void startGame() {
		// Both this class and TextRendererTest call this, and a second Headless.main would boot a
		// second game.
		if (started)
			return;
		started = true;
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
				"src/main/MANIFEST.MF", "main.GameMidlet" });
	}

	private static MIDletAccess host() {
		// The emulator's access object is needed because the life-cycle methods are protected on
		// the MIDlet.
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void step1StartLoadsFontsPlaysMusicAndCountsDown() throws InterruptedException {
		assertNotNull(TextRenderer.mFontMetrics);
		assertNotNull(TextRenderer.tFontMetrics);
		assertTrue(GameMidlet.musicEnabled);
		int before = CountdownTask.secondsLeft;
		// 1.5 s always spans at least one one-second tick.
		Thread.sleep(1500);
		assertTrue(CountdownTask.secondsLeft < before);
	}

	@Test
	public void step2EachTickTakesOneSecondOffAndPrintsIt() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes sure every printed tick reaches the buffer before the stream is
		// restored.
		System.setOut(new PrintStream(printed, true));
		try {
			Thread.sleep(2500);
		} finally {
			System.setOut(out);
		}
		// The \s* also strips any \r before each newline, so the lines compare exactly.
		String[] lines = printed.toString().trim().split("\\s*\n");
		// Depending on where the ticks fall, a 2.5 s window holds either two or three of them.
		assertTrue(lines.length >= 2 && lines.length <= 3);
		for (int i = 0; i < lines.length; i++)
			assertEquals("Timer :" + (CountdownTask.secondsLeft + lines.length - 1 - i), lines[i]);
	}

	@Test
	public void step3PauseFreezesTheCountAndStopsTheMusicUntilStart() throws Exception {
		host().pauseApp();
		assertFalse(GameMidlet.musicEnabled);
		int paused = CountdownTask.secondsLeft;
		Thread.sleep(1500);
		assertEquals(paused, CountdownTask.secondsLeft);
		// It is cleared first so that the check below passes only if startApp sets it again.
		GameMidlet.sfxEnabled = false;
		host().startApp();
		assertTrue(GameMidlet.musicEnabled && GameMidlet.sfxEnabled);
		Thread.sleep(1500);
		assertTrue(CountdownTask.secondsLeft < paused);
	}

	@Test
	public void step4SoundComesUpAndPlaysOnEitherPlatform() {
		GameMidlet game = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		String[] names = { "other", "nk" };
		for (int type = 1; type <= 2; type++) {
			// names[type - 1] pairs type 1 with other and type 2 with nk.
			GameMidlet.platformName = names[type - 1];
			GameMidlet.platformType = type;
			SoundPlayer.stopMusic();
			new SoundPlayer(game);
			SoundPlayer.playMusic();
			assertTrue(GameMidlet.musicEnabled);
		}
		// a device whose player offers no volume control
		SoundPlayer.stopMusic();
		SoundPlayer.musicVolume = null;
		SoundPlayer.playMusic();
		assertTrue(GameMidlet.musicEnabled);
	}

	@Test
	public void step5CountdownCancelsItselfBelowOne() throws InterruptedException {
		// One tick takes 1 to 0; the next tick, within 2.5 s, must leave it at 0.
		CountdownTask.secondsLeft = 1;
		Thread.sleep(2500);
		assertEquals(0, CountdownTask.secondsLeft);
	}

	@Test
	public void step6DestroyReleasesTheMusic() throws Exception {
		// Passing true forces the destroy; it also cancels the timer, so this step has to run
		// last.
		host().destroyApp(true);
		assertNull(SoundPlayer.musicVolume);
	}

}
