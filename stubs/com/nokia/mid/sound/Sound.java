// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves.
// A phone speaker is not rebuilt: nothing is heard, and a tune is over as soon as play() returns.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	/** The state of a tune that is playing. */
	public static final int SOUND_PLAYING = 0;
	/** The state of a tune that is not playing. */
	public static final int SOUND_STOPPED = 1;

	/** The tone sequence this sound plays. */
	private byte[] m_data;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		m_data = data;
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}

	public int getState() {
		return SOUND_STOPPED;
	}
}
