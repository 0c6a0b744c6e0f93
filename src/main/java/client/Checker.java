package client;

import client.MVC.WhistControllerInterface;

import constants.Debug;

import java.io.IOException;
import java.util.GregorianCalendar;

import lib.swing.Timer;
import lib.swing.TimerListener;

//! @class Checker => permet de vérifier l'état du serveur.
public class Checker extends WhistControllerInterface implements TimerListener {
    private Client client;
    private Timer timer;

    public static void main(String[] args) {
        new Checker();
    }

    //! @brief Constructeur
    //! @details Ne contacte pas le serveur à l'approche du reboot (entre 3h50 et 4h10).
    public Checker() {
        // Forces verbose output so that each check step shows in the log.
        Debug.VERBOSE_CLIENT = true;
        GregorianCalendar calendar = new GregorianCalendar();
        // Skips the window from 3:51 to 4:09; minutes 3:50 and 4:10 are still checked because the
        // comparisons are strict.
        if ((calendar.get(GregorianCalendar.HOUR_OF_DAY) == 3 && calendar.get(GregorianCalendar.MINUTE) > 50)
                || (calendar.get(GregorianCalendar.HOUR_OF_DAY) == 4 && calendar.get(GregorianCalendar.MINUTE) < 10)) {
            System.out.println("Proche du reboot");
        } else {
            System.out.println("Contacte le serveur.");
            // 30 second limit: if no reply arrives in time, timerEnd reports the server as down.
            timer = new Timer(this, Timer.DELAY_30_SECONDS, false);
            client = new Client(this);
            // A failed connection triggers the alert at once, without waiting for the timer.
            if (!client.startClient())
                checkFail();
        }
    }

    //! @brief Le serveur n'est pas disponible
    //! @details Lance l'envoi du mail d'alerte puis arrête le client.
    private void checkFail() {
        System.out.println("Serveur hors-service.");
        try {
            // Runs the alert script from the working directory; if it cannot start, only a message
            // is printed.
            Runtime.getRuntime().exec("php mail_down.php");
        } catch (IOException e) {
            System.out.println("Impossible d'envoyer le mail.");
        }
        close();
    }

    //! @brief Cette méthode arrête le minuteur et le client.
    private void close() {
        timer.stop();
        client.stopClient();
    }

    public void receiveInfo() {
        System.out.println("Réponse du serveur. Envoi connexion.");
        // The info reply only shows the server answers; a fake login checks that it really handles
        // requests, and the timer restarts to wait for it.
        client.sendFakeLogin("fakeroot", "fake");
        timer.restart();
    }

    public void receiveConnect(boolean success, int code, boolean admin, boolean restore) {
        if (!success)
            checkFail();
        else {
            System.out.println("Connection réussie. Serveur OK.");
            close();
        }
    }

    /**
     * The checker never reconnects; losing the socket counts as a failure.
     */
    public boolean shouldReconnect() {
        System.out.println("Demande reconnexion");
        checkFail();
        return false;
    }

    /**
     * Ignores other timers so that only the check timeout raises the alert.
     */
    public void timerEnd(Timer timer) {
        if (timer == this.timer)
            checkFail();
    }
}
