/*
 * Sets up a looping MIDI music player and, when GameMidlet.platformType is 2, a one-shot WAV
 * effect player, all held in static fields. Static methods then start, stop or release the music
 * player and record the result in GameMidlet.musicEnabled and sfxEnabled. The constructor must run
 * before any static method, because musicPlayer is assigned only there. After releaseMusic,
 * musicPlayer is null.
 */
package main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private static Player musicPlayer;
	private static Player sfxPlayer;
	public static int volume = 0;
	public static VolumeControl musicVolume;
	private static VolumeControl sfxVolume;

	public SoundPlayer(GameMidlet midLet) {
		InputStream inputStream = getClass().getResourceAsStream("/melody.mid");
		try {
			// Creation failures are only printed, and construction carries on with the next step.
			musicPlayer = Manager.createPlayer(inputStream, "audio/midi");

		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
		}
		// The player is prefetched only when platformName equals "nk", and then before realize is
		// called.
		if (GameMidlet.platformName.compareTo("nk") == 0) {
			try {
				musicPlayer.prefetch();
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
			}
		}
		try {
			musicPlayer.realize();
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
		}
		// A loop count of -1 makes the music repeat indefinitely.
		musicPlayer.setLoopCount(-1);

		// A player may offer no VolumeControl, so every use of it is null-checked; the starting
		// level 50 is the midpoint of the 0–100 scale.
		musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
		if (musicVolume != null)
			musicVolume.setLevel(50);

		try {
			inputStream.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		if (GameMidlet.platformType == 2) {
			InputStream is = getClass().getResourceAsStream("/shutter.wav");

			try {
				sfxPlayer = Manager.createPlayer(is, "audio/x-wav");
			} catch (IOException ioException) {
				ioException.printStackTrace();
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
			}

			// A player that could not be made is left unset.
			if (sfxPlayer != null) {
				try {
					sfxPlayer.realize();
				} catch (MediaException mediaException) {
					mediaException.printStackTrace();
				}

				// A loop count of 1 plays the effect once per start.
				sfxPlayer.setLoopCount(1);

				sfxVolume = (VolumeControl) sfxPlayer.getControl("VolumeControl");
				if (sfxVolume != null)
					sfxVolume.setLevel(50);

				if (GameMidlet.platformName.compareTo("nk") == 0) {
					try {
						sfxPlayer.prefetch();
					} catch (MediaException mediaException) {
						mediaException.printStackTrace();
					}
				}
			}
			try {
				is.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	public static void playMusic() {
		try {
			if (musicVolume != null)
				musicVolume.setLevel(volume * 10);
			musicPlayer.start();
			// Both flags are set together: true when start succeeds, false when it throws.
			GameMidlet.musicEnabled = true;
			GameMidlet.sfxEnabled = true;
		} catch (MediaException mediaException) {
			GameMidlet.musicEnabled = false;
			GameMidlet.sfxEnabled = false;
		}
	}

	public static void stopMusic() {
		try {
			musicPlayer.stop();
			// If stop throws, musicEnabled stays true because the music is taken to be still
			// playing.
			GameMidlet.musicEnabled = false;
		} catch (MediaException mediaException) {
			GameMidlet.musicEnabled = true;
		}
	}

	public static void releaseMusic() {
		try {
			musicPlayer.stop();
			musicPlayer.close();
			// Both references are cleared so the closed player can be collected, and System.gc
			// then requests a collection.
			musicVolume = null;
			musicPlayer = null;
			System.gc();
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
		}
	}

}
