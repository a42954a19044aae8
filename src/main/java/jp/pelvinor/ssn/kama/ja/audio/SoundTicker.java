/*
 * Runs one SoundManager update each time the scheduler fires.
 */
package jp.pelvinor.ssn.kama.ja.audio;

class SoundTicker implements Runnable {
	final SoundManager manager;
	
	SoundTicker(SoundManager manager) {
		this.manager = manager;	}

	public void run() {
		this.manager.update();
	}
}
