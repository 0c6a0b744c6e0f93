package constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Version {
    public final static boolean PRODUCTION = true;

    /*
     * adresse du serveur (locale ou de production)
     */
    public final static String HOST = Debug.serverLocal?"localhost":"play.example";

    /*
     * port du serveur
     */
    public final static int PORT = 5555;

    /*
     * version du client, au format YYYYMMDD
     */
    public final static int VERSION = 20170203;

    public final static String VERSION_STRING = "2.0.1";

    public final static int APPLICATION = 2;
    public final static int APPLET=3;

    /**
     * Today's date in the same yyyyMMdd int form, for example 20170203; it uses the default time
     * zone.
     */
    public static Integer customizedDate() {
        Date actuelle = new Date();
        DateFormat dateFormat =  new SimpleDateFormat("yyyyMMdd");
        String buildTimeStampDate = dateFormat.format(actuelle);
        return Integer.parseInt(buildTimeStampDate);
    }

    /**
     * An inner class that is not static, but it holds only constants, so no Version instance is
     * needed to read them.
     */
    public class ChannelID{
        public final static int ALL_CHAT=-1;//message for all receivers
        public final static int ALL_INFO=-2;
        /**
         * A channel that exists only here, with no match in Const.
         */
        public final static int ME=-3;//message for me only
    }
}
