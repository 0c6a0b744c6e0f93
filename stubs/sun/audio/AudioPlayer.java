package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Stand-in for the JDK 8 class sun.audio.AudioPlayer, removed from the JDK
 * after Java 8: plays a stream through javax.sound.sampled. On a machine
 * without a sound device the clip is skipped and the program goes on.
 */
public class AudioPlayer {

    public static final AudioPlayer player = new AudioPlayer();

    private AudioPlayer() {
    }

    public void start(InputStream in) {
	try {
	    AudioInputStream audio = AudioSystem.getAudioInputStream(in);
	    final Clip clip = AudioSystem.getClip();
	    clip.addLineListener(event -> {
		if (event.getType() == LineEvent.Type.STOP)
		    clip.close();
	    });
	    clip.open(audio);
	    clip.start();
	} catch (Exception | LinkageError e) {
	    System.err.println("Son non joué : " + e);
	}
    }
}
