/*
 * Hosts the client as a browser applet. init builds a WelApp on the applet's content pane and
 * loads the notification sound. When the page supplies both a user id and a password, it starts
 * the client and logs in with them. destroy quits through the controller before the applet is torn
 * down.
 */
package client;

import constants.Debug;
import constants.Version;

import gui.Frame;

import java.applet.AudioClip;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JApplet;

public class Applet extends JApplet implements WelAppInterface {
    private WelApp welApp;
    private AudioClip audio;
    private Frame frame;
    private Applet appletRoot;

    public void init() {
        if (Debug.VERBOSE_CLIENT)
            System.out.println("STARTING.. ");
        setVisible(true);
        welApp = new WelApp(this, Version.APPLET, false, getContentPane());
        setSize(new Dimension(200, 100));
        audio = getAudioClip(getClass().getClassLoader().getResource("sounds/Hero.au"));
        String param_userid = getParameter("userid");
        String param_password = getParameter("password");
        // Login runs only when both parameters are present; the true flag makes sendLogin send the
        // value as a userid rather than a username.
        if (param_userid != null && param_password != null) {
            System.out.println("Client login");
            // sendLogin is skipped when startClient cannot connect, because startClient already
            // shows the server-out error.
            if (welApp.client.startClient())
                welApp.client.sendLogin(param_userid, param_password, true);
        } else if (Debug.VERBOSE_CLIENT) {
            System.out.println("Erreur 5064: Erreur de connexion, id et mdp manquant");
        }
    }

    public void destroy() {
        // The controller's quit runs before super.destroy.
        welApp.whistController.menuQuit();
        super.destroy();
        if (Debug.VERBOSE_CLIENT)
            System.out.println("APPLET DESTROY");
    }

    public int getType() {
        return Version.APPLET;
    }

    public void showDocument(URL url) {
        // "_blank" asks the browser to open the URL in a new window.
        getAppletContext().showDocument(url, "_blank");

    }

    public void playSound() {
        if (audio != null) {
            audio.play();
        } else if (Debug.VERBOSE_CLIENT)
            System.out.println("Erreur dans la lecture de son");

    }
}
