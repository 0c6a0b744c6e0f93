/*
 * Keeps a static registry of user-facing messages keyed by integer code. Every Messages
 * constructor call stores the new instance in map under its id, and the static block builds a
 * dialog for each code it defines. getMessage looks a code up and throws for any code nothing has
 * registered. Subclasses can also register at runtime, and a later instance with the same id
 * replaces the earlier one. insertOption fills the %S% placeholder in label templates such as the
 * reboot notice.
 */
package model;

import java.util.HashMap;

/**
 * Cette classe référencie toutes les erreurs pouvant survenir sur le site.                       <br />
 * Pour ajouter un message d'erreur, il faut ajouter un identifiant static ainsi que le message  <br />
 * correspondant qui s'affichera à l'utilisateur.
 *
 */
public abstract class Messages {

	/**
	 * Declared before the static block so it already exists when that block's constructors call
	 * map.put; static initializers run in textual order, so if it were moved below the block it
	 * would still be null at that point.
	 */
	private static final HashMap<Integer, Messages> map = new HashMap<Integer, Messages>();
	
	/** Option de notre chaine. */
	private final static String REGEX = "%S%";
	
	/*
	 * ASSIGNATIONS DES CODES
	 */
	public static final int LOGIN_NULL_USERNAME_OR_PASSWORD = 1;
	/**
	 * Codes 1 to 23 are each assigned once; reusing a value would make the later registration
	 * overwrite the earlier one in map.
	 */
	public static final int LOGIN_BAD_USERNAME_OR_PASSWORD = 2;
	public static final int LOGIN_USERNAME_ALREADY_IN_USE = 3;
	public static final int LOGIN_RECONNECTION_IMPOSSIBLE = 17;
	
	public static final int TABLE_SAME_IP = 4;
	public static final int TABLE_FULL = 5;
	public static final int TABLE_CONTAINS_BLOCKED = 19;
	public static final int TABLE_CONTAINS_GHOST = 20;
	
	public static final int CANT_PLAY_CARD = 12;
	public static final int MISERE_FOLD = 14;
	
	public static final int SERVER_REBOOT = 6;
	/**
	 * Code 18 gets no dialog in the static block; its text is the
	 * LABEL_LAST_SERVER_REBOOT_SCHEDULED template, filled through insertOption.
	 */
	public static final int LAST_SERVER_REBOOT_SCHEDULED = 18;

	public static final int SERVER_OUT = 7;
	public static final int SERVER_LOST = 8;
	public static final int SERVER_VERSION = 9;
	public static final int SERVER_MYSQL_OUT = 11;
	
	/**
	 * The static block registers none of these four codes, so getMessage throws for them until an
	 * instance is built at runtime; ReconnectDialog, for example, registers under
	 * LAST_RECONNECT_DIALOG each time one is created.
	 */
	public static final int LAST_CONFIRMATION_DIALOG = 10;
	public static final int LAST_INFO_DIALOG = 13;
	public static final int LAST_ERROR_DIALOG = 15;
	public static final int LAST_RECONNECT_DIALOG = 16;

	public static final int SERVER_BAN = 21;

	public static final int MUTED = 22;
	public static final int UNMUTED = 23;
	
	/*
	 * DEFINITIONS DES CODES
	 */
	static {
		new ErrorDialog(Messages.LOGIN_NULL_USERNAME_OR_PASSWORD, "Le nom d'utilisateur ou le mot de passe ne peuvent pas être vide.", true, false);
		
		new ErrorDialog(Messages.LOGIN_BAD_USERNAME_OR_PASSWORD, "Mauvais nom d'utilisateur ou mauvais mot de passe.", true, false);
		
		new ErrorDialog(Messages.LOGIN_USERNAME_ALREADY_IN_USE, "Vous êtes déjà connecté sur le serveur.", true, false);

		new ErrorDialog(Messages.LOGIN_RECONNECTION_IMPOSSIBLE, "Reconnexion impossible.", false, false);
		
		new ErrorDialog(Messages.TABLE_SAME_IP, "Un joueur de la table a la même adresse IP que vous.\n Vous ne pouvez pas rejoindre cette table.", true, true);

		new ErrorDialog(Messages.TABLE_FULL, "La table est complète.", true, true);

		new ErrorDialog(Messages.TABLE_CONTAINS_BLOCKED, "Vous ne pouvez pas rejoindre la table d'un joueur que vous avez bloqué.", true, true);

		new ErrorDialog(Messages.TABLE_CONTAINS_GHOST, "Vous ne pouvez pas rejoindre la table d'un joueur qui vous a bloqué.", true, true);
		
		new ErrorDialog(Messages.CANT_PLAY_CARD, "Vous ne pouvez pas jouer cette carte.", true, true);
		
		new InfoDialog(Messages.MISERE_FOLD, "Ecartez une carte.", false, false);

		new ErrorDialog(Messages.SERVER_REBOOT, "Cardplay.example est suspendu un court instant. Veuillez vous reconnecter dans quelques minutes.", false, false);

		new ErrorDialog(Messages.SERVER_OUT, "Cardplay.example est hors-service.", false, false);

		new ErrorDialog(Messages.SERVER_LOST, "Vous êtes déconnecté de Cardplay.example.", false, false);

		new ErrorDialog(Messages.SERVER_VERSION, "Vous utilisez une ancienne version de Cardplay.example. Redémarrez votre navigateur.", false, false);

		new ErrorDialog(Messages.SERVER_MYSQL_OUT, "Le serveur SQL de Cardplay est hors-service.", false, false);

		new ErrorDialog(Messages.SERVER_BAN, "Vous avez été ejecté, revenez dans un quart d'heure", true, true);
		
		new ErrorDialog(Messages.MUTED, "Vous avez été mis en sourdine pour mauvais comportement. Merci de rester courtois.", true, false);

		new InfoDialog(Messages.UNMUTED, "Vous pouvez à nouveau chatter. Merci de rester courtois.", true, true);
	}
	
	/**
	 * Holds the %S% placeholder that insertOption replaces; an option of "21:30" puts that time
	 * right after "vers".
	 */
	public static final String LABEL_LAST_SERVER_REBOOT_SCHEDULED = 
			"Cardplay.example sera suspendu un court instant vers %S%." +
			" Vous pourrez vous reconnecter quelques minutes plus tard.";
	
	public static Messages getMessage(int id) {
		Messages error = map.get(id);
		// Unknown codes raise IllegalArgumentException instead of returning null, so callers never
		// receive a missing entry.
		if(error == null) {
			throw new IllegalArgumentException("L'id "+id+" est inconnu.");
		}
		return error;
	}

	/** Permet d'insérer une option dans une chaine de charactère. */
	public static String insertOption(String label, String option) {
		// String.replace swaps every literal occurrence of %S% rather than treating it as a
		// regular expression, and it returns the label unchanged when the placeholder is absent.
		return label.replace(REGEX, option);
	}
	
	/** Définit un nouveau message d'erreur.
	 * @param id L'identifiant du message d'erreur (Assurez vous qu'il est bien ajouter dans la classe Messages)
	 * @param message Le message qui doit être afficher à l'utilisateur
	 */
	public Messages(int id, String message) {
		this.id = id;
		this.message = message;
		this.closeAllowed = false;
		this.autoClose = false;
		// Because registration happens in the constructor, every instance that is built, including
		// subclass instances, replaces whatever map held for that id.
		map.put(id, this);
	}
	
	public Messages(int id, String message, boolean closeAllowed, boolean autoClose) {
		this(id, message);
		this.closeAllowed = closeAllowed;
		this.autoClose = autoClose;
	}
	
	private int id;
	/**
	 * Protected rather than private so subclasses such as ReconnectDialog can rewrite the text
	 * after construction; getMessage on the instance then returns the current text.
	 */
	protected String message;
	private boolean closeAllowed;
	private boolean autoClose;

	public int getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
	public boolean isCloseAllowed() {
		return closeAllowed;
	}
	public boolean isAutoClose() {
		return autoClose;
	}
}
