/*
 * Desktop entry point. main runs the updater and builds an Application only when update returns 1.
 * The constructor loads the sound clip, creates a WelApp with no root frame, then plays the clip
 * once. Each playSound call reopens the sound resource, since playing reads the stream through.
 */
package client;

import constants.Version;

import gui.Frame;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

import updater.Updater;

public class Application implements WelAppInterface {
    private static Updater updater = new Updater();
    private Frame rootFrame = null;
    private AudioStream audio;

    //! @brief La méthode de lancement de notre programme
    //! @param args "autoconnect" en premier argument pour se connecter automatiquement.
    public static void main(String args[]) {
        Integer up = updater.update();
        // Any result other than 1 ends the program without starting the client; passing
        // "autoconnect" as the first argument requests automatic login.
        if (up == 1)
            new Application((args.length > 0) && args[0].equals("autoconnect"));
    }

    public Application(boolean autoconnect) {
        try {
            InputStream clip = getClass().getClassLoader().getResourceAsStream("sounds/Hero.au");
            audio = new AudioStream(clip);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new WelApp(this, Version.APPLICATION, autoconnect, rootFrame);
        playSound();
    }

    public int getType() {
        return Version.APPLICATION;
    }

    /**
     * Empty, so links requested in the application are ignored.
     */
    public void showDocument(URL url) {
    }

    public void playSound() {
        playClip();
    }

    public void playClip() {
        try {
            InputStream clip = getClass().getClassLoader().getResourceAsStream("sounds/Hero.au");
            audio = new AudioStream(clip);
            // AudioPlayer plays the stream on its own thread, so this call does not wait for the
            // sound to finish.
            AudioPlayer.player.start(audio);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
