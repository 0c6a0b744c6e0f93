package debug;

import constants.Debug;

import java.util.Arrays;

/**
 * Remplaçant (stand-in) des retouches que le développeur faisait à la main dans
 * constants/Debug.java : ses interrupteurs sont de simples champs statiques que rien ne règle du
 * dehors. Ce lanceur met à true ou false ceux donnés en NOM=VALEUR, puis lance la classe qui suit
 * avec ses arguments, par exemple :
 * debug.Launcher sendAutomaticConnexion=true sendAutomaticTable=true client.Application autoconnect
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		int i = 0;
		for (; args[i].contains("="); i++) {
			String[] setting = args[i].split("=", 2);
			Debug.class.getField(setting[0]).setBoolean(null, Boolean.parseBoolean(setting[1]));
		}
		Class.forName(args[i]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, i + 1, args.length));
	}
}
