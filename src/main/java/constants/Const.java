package constants;

public class Const {
    public static final int SIZE_PRINT_REQUEST = 50;
    /*
     * SERVER / CLIENT
     */
    public final static String HOST_LOCAL="localhost";
    /**
     * Production host name; Version.HOST keeps its own copy of it.
     */
    public final static String HOST_PROD="play.example";
    public final static String HOST_HTTP="https://www.play.example/";

    //première partie de la requete sql
    public final static String SQL_HOST_LOCAL="jdbc:mysql://localhost:3306/";
    /**
     * Identical to the local URL, so production also connects to a database on the same machine.
     */
    public final static String SQL_HOST_PROD="jdbc:mysql://localhost:3306/";

    /**
     * 1,000 ms × 60 × 3 = 180,000 ms, or 3 minutes.
     */
    public final static int DELAY_PLAY =1_000*60*3;//délai entre deux actions d'un individu
    public final static int DELAY_PING_LONG=2_000*60;//time entre chaque ping à un joueur s'il ne joue PAS
    /**
     * Half of the long interval: 60,000 ms, one minute.
     */
    public final static int DELAY_PING_SHORT=2_000*60/2;//durée entre les pings si tous les joueurs de la table jouent
    /**
     * 120,000 / 8 = 15,000 ms, or 15 seconds.
     */
    public final static int DELAY_PONG=2_000*60/8;//delai de non récéption de pong à un coup de ping
    /**
     * 60,000 / 12 = 5,000 ms.
     */
    public final static int DELAY_PINGPONG_ADD=1_000*60/12;
    public final static int DELAY_SOCKET_BUFFER=2_000;
    public final static int DELAY_GC=1_000*60*5;//le delay pour lancer le garbage collector
    public final static int DELAY_EJECT_CHECK=1_000*30; // pour verifier les deconnectés

    /**
     * Same values as Version.ChannelID; changing one set without the other makes them disagree.
     */
    public final static int CHANNEL_ALL_CHAT=-1;
    public final static int CHANNEL_ALL_INFO=-2;
}
