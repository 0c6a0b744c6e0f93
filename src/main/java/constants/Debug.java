/*
 * Holds process-wide debug and test switches as public static fields that other code reads
 * directly. All but VERBOSE_SERVER and VERBOSE_SOCKET can be changed at runtime, and none of them
 * are synchronised.
 */
package constants;

import java.util.LinkedList;

import model.Game;

public final class Debug {
    public static boolean VERBOSE_CLIENT = false;
    /**
     * As a final compile-time constant it is inlined into the classes that read it, so changing it
     * means recompiling those classes too.
     */
    public static final boolean VERBOSE_SERVER = true;
    public static final boolean VERBOSE_SOCKET = false;
    public static boolean VERBOSE_LEVEL = true;
    public static boolean VERBOSE_LOCK_MONITOR = false;

    public static boolean enableReconnexion = true;

    /**
     * Version.HOST reads this once, when Version is initialised, so setting it after that point
     * does not change the host.
     */
    public static boolean serverLocal = false;
    public static boolean disableKickByConnect = false;
    public static boolean disableKickByIP = false;

    public static boolean disableRandomPosition = false;

    //forces to play trou
    public static boolean enableAlwaysTrou = false;
    public static boolean enableNeverTrou = false;
    public static boolean enableAlwaysRenom = false;

    public static boolean forcelogToFile = false;

    public static String prefixeSQL = "";


    public static boolean sendAutomaticConnexion = false;
    public static boolean sendAutomaticTable = false;
    //automatiquement être ready lorsque l'on entre dans une table
    public static boolean sendAutomaticReady = false;

    public static boolean sendAutomaticBidding = false;
    /**
     * This is computed while Debug itself is being initialised, so the first use of any Debug
     * field also loads and initialises Game.
     */
    public static String automaticBiddingGame = Game.getGame(Game.EMBALLAGE).getCode();
    public static LinkedList<Integer> automaticBiddingPosition = new LinkedList<>();
    static {
        automaticBiddingPosition.add(0);
        automaticBiddingPosition.add(1);
    }

    public static boolean playTheHoles=false;

    public static boolean sendAutomaticCards = false;
    public static boolean sendAutomaticCardsExeptMe = false;
    public static boolean sendAutomaticReadyForNextRound = false;
    public static boolean disableWarningQuit = false;
    public static boolean disableSound = false;
    public static boolean enableDeconnection = false;

    public static boolean randomautowin = false;
}
