package model;

import java.util.LinkedList;
import java.util.List;

import lib.swing.Listenable;

/**
 * Client-side player state; changes here are not sent to the server, and only table and ready
 * changes notify listeners.
 */
public class Player extends Listenable<MeListener> {

	/**
	 * Start value for new players; the constructor itself leaves level at zero.
	 */
	public static final int DEFAULT_LEVEL = 850;
	
	/** Définit la taille Max d'un username */
	private final static int MAX_USERNAME_LENGTH = 20;
	
	/** Identifiant du Player */
	private int id;
	
	private String username;
	
	private String ip;
	
	private boolean hasAvatar;
	
	private Position position;
	
	private int experience;
	
	private int point;
	
	private int level;
	
	private boolean paid;
	
	private boolean mute;
	
	private boolean admin;
	
	private boolean trusted;
	
	/**
	 * Lists of player ids; duplicates are allowed and removal by Integer drops one matching id,
	 * not the index.
	 */
	private LinkedList<Integer> blocked;
	private LinkedList<Integer> ghosts;
	private LinkedList<Integer> muted;
	
	private Table table;
	
	private Cards13 cards;
	
	private boolean ready;
	
	private boolean readyForNextRound;
	
	private BidsList bidsList;
	
	/**
	 * Nombre de plis pris dans la manche
	 */
	private int nbPlis;
	
	/** Permet de définir un Player              <br />
	 *  Chaque methodes n'envoit rien au serveur <br />
	 *  C'est à l'utilisateur de les appeler     <br />
	 *  aux moments nécéssaires                  */
	public Player(int playerId, String username) {
		// Listener type passed to the parent so it can manage MeListener instances.
		super(MeListener.class);
		id = playerId;
		this.username = username;
		hasAvatar = false;
		// Starts unseated: an empty Position gives -1 from getPosition rather than throwing.
		position = new Position();
		cards = new Cards13();
		ready = false;
		paid = false;
		mute = false;
		readyForNextRound = false;
		bidsList = new BidsList();
		admin = false;
		trusted = false;
		this.blocked = new LinkedList<Integer>();
		this.muted = new LinkedList<Integer>();
		this.ghosts = new LinkedList<Integer>();
	}
	
	/** Permet de comparer un Player à un autre        <br />
	 *  Renvoi true si les identifiants sont identiques <br />
	 *  Renvoi false sinon                             */
	@Override
	public boolean equals(Object player) {
		if(!(player instanceof Player)) {
			return false;
		}
		// Equality depends only on id; hashCode is not overridden here, so hash-based collections
		// do not group equal players.
		if(((Player)player).getId() == this.id) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Permet de définir le changement de table (non persistent) */
	public void joinTable(Table table, Position position) {
		this.table = table;
		this.position = position;
		// Both ready flags reset on every join so a new table starts fresh.
		ready = false;
		readyForNextRound = false;
		fireJoinTable();
	}
	
	/** Permet de signaler le changement de table (non persistent) */
	public void quitTable() {
		// Requires a current table; calling it when not seated throws on the null table.
		int oldTableId = this.table.getId();
		this.table = null;
		this.position = null;
		// Goes through setReady so listeners receive the not-ready event before the quit event.
		setReady(false);
		fireQuitTable(oldTableId);
	}
	
	public void addProposition(String proposition) {
		// Requires a table; the seat value is sent with the proposition.
		table.addProposition(proposition, getPosition());
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
		if(this.ready) {
			fireIsReady();
		} else {
			fireIsNotReady();
		}
	}
	
	public void takePli() {
		nbPlis++;
	}
	
	public int countPlis() {
		return nbPlis;
	}
	
	public void clearPlis() {
		nbPlis = 0;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPosition(Position position) {
		this.position = position;
	}
	
	public BidsList getBidsList() {
		return bidsList;
	}
	
	public Cards13 getCards() {
		return cards;
	}
	
	/** Permet de retourner l'identifiant du Player */
	public int getId() {
		return id;		
	}
	
	/** Retourne la position du Player. Si le Player n'est pas encore assis renvoi -1 */
	public int getPosition() {
		if(position != null) {
			return position.getValue();
		} else {
			return -1;
		}
	}
	
	public Position getPositionP() {
		return position;
	}
	
	/** Retourne la position relative couplé avec un Player */
	public int getRelativePosition(Player player) {
		return getRelativePosition(player.getPosition());
	}
	
	/** Retourne la position relative couplé avec un Position */
	public int getRelativePosition(Position position) {
		return getRelativePosition(position.getValue());
	}
	
	/** Retourne la position relative. Si l'on connait sa propre position */
	public int getRelativePosition(int position) {
		// Requires a set position; after quitTable it is null and this throws.
		return this.position.getRelativeComparedToMe(position);
	}

	public Table getTable() {
		return table;
	}
	
	public String getUsername() {
		return username;		
	}
	
	public String getShortUsername() {
		return getShortUsername(MAX_USERNAME_LENGTH);
	}
	
	public String getShortUsername(int length) {
		if(this.username.length() <= length) {
			return this.username;
		} else {
			// With length 20, a 25-character name becomes its first 17 characters plus "...", 20
			// in all; length below 3 makes substring throw.
			return this.username.substring(0, length-3) + "...";
		}
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public boolean hasAvatar() {
		return hasAvatar;
	}
	
	public void setAvatar(boolean hasAvatar) {
		this.hasAvatar = hasAvatar;
	}
	
	/** Retourne true si le Player est près à commencer */
	public boolean isReady() {
		return ready;
	}
	
	public void setReadyForNextRound(boolean n) {
		this.readyForNextRound = n;
	}
	
	public boolean isReadyForNextRound() {
		return readyForNextRound;
	}
		
	public int getExperience() {
		return this.experience;
	}
	
	public void addExperience(int amount) {
		this.experience += amount;
	}
	
	public void setExperience(int amount) {
		this.experience = amount;
	}
	
	public int getPoint() {
		return this.point;
	}
	
	public void setPoint(int point) {
		this.point = point;
	}
	
	public void addPoint(int point) {
		this.point += point;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void addLevel(int level) {
		this.level += level;
	}
	
	public boolean isAdmin() {
		return admin;
	}
	
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	
	public boolean hasPaid() {
		return paid;
	}
	
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}
	
	public boolean isMuted() {
		return mute;
	}
	
	public boolean isTrusted() {
		return trusted;
	}
	
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}
	
	public void addBlocked(int id) {
		this.blocked.add(id);
	}
	
	/**
	 * Takes Integer so remove matches by value rather than by index.
	 */
	public void removeBlocked(Integer id) {
		this.blocked.remove(id);
	}
	
	public List<Integer> getBlocked() {
		return this.blocked;
	}
	
	public void addGhost(int id) {
		this.ghosts.add(id);
	}
	
	public void removeGhost(Integer id) {
		this.ghosts.remove(id);
	}
	
	public List<Integer> getGhosts() {
		return this.ghosts;
	}
	
	public void addMute(int id) {
		this.muted.add(id);
	}
	
	/**
	 * Does nothing.
	 */
	public void addUnmute(int id) {
		
	}
	
	public void removeMute(Integer id) {
		this.muted.remove(id);
	}
	
	public List<Integer> getMuted() {
		return this.muted;
	}
	
	private void fireJoinTable() {
		for(MeListener listener : getListeners()) {
			listener.meJoinTable();
		}
	}
	
	private void fireQuitTable(int tableId) {
		for(MeListener listener : getListeners()) {
			listener.meQuitTable(tableId);
		}
	}
	
	private void fireIsReady() {
		for(MeListener listener : getListeners()) {
			listener.meIsReady();
		}
	}
	
	private void fireIsNotReady() {
		for(MeListener listener : getListeners()) {
			listener.meIsNotReady();
		}
	}
}
