/*
 * open loads the named asset into a Clip, and play then rewinds and restarts that clip on each
 * call; play does nothing until an open has succeeded.
 */
package Sound;

import Assets.Asset;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

// A WAV asset played through javax.sound.sampled; silent where no audio device opens.
public class Sound {
	
	private String name;
	private Clip clip;
	
	public Sound(String name) {
		this.name = name;
	}
	
	public void open() {
		try (AudioInputStream stream = AudioSystem.getAudioInputStream(Asset.get(name))) {
			Clip clip = AudioSystem.getClip();
			clip.open(stream);
			this.clip = clip;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play() {
		if (clip == null) {
			return;
		}
		// Stopping first lets a call made while the sound is still playing restart it from the
		// beginning.
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}
}
