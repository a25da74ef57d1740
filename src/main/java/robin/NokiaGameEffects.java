/*
 * Plays tone sequences for game events through the Nokia Sound API, one at a time. A priority rule
 * decides whether a new request interrupts what is playing. Each play method maps an event to a
 * fixed priority and byte sequence, then calls playSound, which shares the single sound object and
 * currentPriority. pause stops any sound and vibration and sets paused; resume clears it.
 */
package robin;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/**
 * Class supporting sound effects in the game.
 */
class NokiaGameEffects {

	// The flag indicating whether the device has sound capability
	boolean hasSoundCapability() {
		// Returns a constant answer with no device check: sound is always reported as present.
		return true;
	}

	// The flag indicating whether the device has vibration capability
	boolean hasVibrationCapability() {
		return true;
	}

	/**
	 * Starts true; pause and resume update it through the synchronized setter.
	 */
	private volatile boolean paused = true;

	/**
	 * A single Sound that playSound reuses or replaces; null until the first request.
	 */
	private Sound sound = null;

	/**
	 * Priority of the sound last started; it is compared only while a sound is still playing.
	 */
	private volatile int currentPriority = 0;

	/**
	 * These arrays are played as Sound.FORMAT_TONE sequences.
	 */
	private static final byte bulletSound[] = { (byte) 2, (byte) 74, (byte) 58,
			(byte) 128, (byte) 64, (byte) 0, (byte) 243, (byte) 72,
			(byte) 34, (byte) 195, (byte) 76, (byte) 53, (byte) 2,
			(byte) 172, (byte) 34, (byte) 192, (byte) 0, };

	private static final byte baseExplosionSound[] = { (byte) 2, (byte) 74,
			(byte) 58, (byte) 128, (byte) 64, (byte) 1, (byte) 82, (byte) 72,
			(byte) 45, (byte) 2, (byte) 113, (byte) 73, (byte) 24, (byte) 32,
			(byte) 212, (byte) 18, (byte) 114, (byte) 0, (byte) 0, };

	private static final byte blockExplosionSound[] = { (byte) 2, (byte) 74,
			(byte) 58, (byte) 128, (byte) 64, (byte) 0, (byte) 210, (byte) 200,
			(byte) 49, (byte) 3, (byte) 144, (byte) 35, (byte) 18, (byte) 176,
			(byte) 0, };

	private static final byte gameOverLoseSound[] = { (byte) 2, (byte) 74,
			(byte) 58, (byte) 128, (byte) 64, (byte) 6, (byte) 178, (byte) 8,
			(byte) 34, (byte) 130, (byte) 200, (byte) 44, (byte) 195,
			(byte) 12, (byte) 52, (byte) 131, (byte) 76, (byte) 48, (byte) 194,
			(byte) 200, (byte) 44, (byte) 194, (byte) 108, (byte) 34,
			(byte) 130, (byte) 44, (byte) 42, (byte) 194, (byte) 200,
			(byte) 44, (byte) 194, (byte) 204, (byte) 44, (byte) 131,
			(byte) 76, (byte) 73, (byte) 22, (byte) 19, (byte) 33, (byte) 20,
			(byte) 16, (byte) 129, (byte) 20, (byte) 19, (byte) 65,
			(byte) 54, (byte) 17, (byte) 98, (byte) 13, (byte) 32, (byte) 211,
			(byte) 18, (byte) 69, (byte) 136, (byte) 56, (byte) 195,
			(byte) 76, (byte) 48, (byte) 194, (byte) 204, (byte) 38,
			(byte) 130, (byte) 44, (byte) 38, (byte) 194, (byte) 208,
			(byte) 44, (byte) 211, (byte) 80, (byte) 73, (byte) 22,
			(byte) 147, (byte) 65, (byte) 22, (byte) 32, (byte) 211,
			(byte) 12, (byte) 16, (byte) 177, (byte) 0, (byte) 0, };

	private static final byte gameOverWinSound[] = { (byte) 2, (byte) 74,
			(byte) 58, (byte) 128, (byte) 64, (byte) 4, (byte) 17, (byte) 232,
			(byte) 44, (byte) 211, (byte) 16, (byte) 44, (byte) 194,
			(byte) 108, (byte) 44, (byte) 195, (byte) 12, (byte) 52,
			(byte) 194, (byte) 204, (byte) 42, (byte) 210, (byte) 208,
			(byte) 42, (byte) 194, (byte) 108, (byte) 34, (byte) 210,
			(byte) 112, (byte) 42, (byte) 194, (byte) 12, (byte) 44,
			(byte) 211, (byte) 16, (byte) 44, (byte) 194, (byte) 108,
			(byte) 44, (byte) 195, (byte) 12, (byte) 52, (byte) 194,
			(byte) 204, (byte) 42, (byte) 195, (byte) 76, (byte) 48,
			(byte) 195, (byte) 140, (byte) 52, (byte) 131, (byte) 76,
			(byte) 0, };

	private synchronized void setPaused(boolean p) {
		paused = p;
	}

	void pause() {
		setPaused(true);
		if (sound != null) {
			sound.stop();
		}
		// Vibration is stopped even when none was started here.
		DeviceControl.stopVibra();
	}

	void resume() {
		setPaused(false);
	}

	/**
	 * Example: a playing bullet (1) is cut off by a block explosion (2), but a bullet requested
	 * during an explosion is dropped. Equal priorities never interrupt each other, and once
	 * nothing is playing any priority starts at once.
	 */
	private void playSound(int priority, byte[] soundSequence) {
		try {
			// A new Sound is built when none exists or the current one is in any state other than
			// SOUND_PLAYING. Otherwise the playing object is reused.
			if (sound == null || (sound.getState() != Sound.SOUND_PLAYING)) {
				sound = new Sound(soundSequence, Sound.FORMAT_TONE);
				sound.setGain(200);
				// play(1) plays the sequence once.
				sound.play(1);
				currentPriority = priority;
			} else {
				if (priority > currentPriority) {
					sound.stop();
					sound.init(soundSequence, Sound.FORMAT_TONE);
					sound.play(1);
					currentPriority = priority;
				}
			}
		} catch (Exception e) {
			// Any failure resets the priority to 0, so the next request is not blocked by a stale
			// level.
			currentPriority = 0;
		}
	}

	void playBullet() {
		playSound(1, bulletSound);
	}

	void playBlockExplosion() {
		playSound(2, blockExplosionSound);
	}

	void playBaseExplosion() {
		playSound(3, baseExplosionSound);
	}

	/**
	 * Both endings share the top priority 4, so no other sound here can interrupt them.
	 */
	void playGameOverMusic(boolean won) {
		if (won)
			playSound(4, gameOverWinSound);
		else
			playSound(4, gameOverLoseSound);
	}
}
