package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the JDK 8 class sun.audio.AudioStream, removed from the JDK
 * after Java 8: a stream of sound data that AudioPlayer can play. The data is
 * read by javax.sound.sampled when it is played.
 */
public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) throws IOException {
	// Format unchecked here, unlike the JDK class, which throws IOException.
	super(in.markSupported() ? in : new BufferedInputStream(in));
    }
}
