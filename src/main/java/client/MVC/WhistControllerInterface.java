package client.MVC;

import java.util.HashMap;
import java.util.LinkedList;

import model.Cards13;
import model.Player;

/**
 * Every callback is a no-op by default, so a controller overrides only the server messages it
 * handles and ignores the rest.
 */
public abstract class WhistControllerInterface {

	//un message d'erreur générique
	public void showError(int serverOut) { }

	/**
	 * Defaults to false; a subclass returns true to report that a reboot is under way.
	 */
	public boolean isReboot() {
		return false;
	}

	/**
	 * Defaults to false, so no reconnection is attempted unless a subclass opts in.
	 */
	public boolean shouldReconnect() {
		return false;
	}

	//la connexion avec le serveur vient de se faire
	public void receiveConnect(boolean success, int code, boolean admin, boolean restore) { }

	//initialisation de la liste des joueurs
	public void receiveInitPlayers() { }

	//création d'un joueur
	public Player receiveNewPlayer(int id, String username, int level, int experience, boolean avatar, boolean initGame, boolean paid, boolean mute, boolean admin) { return null; }

	//suppression d'un joueur
	public void receivePlayerQuit(int id) { }

	//initialisation de la liste des tables
	public void receiveInitTables() { }

	//création d'une table
	public void receiveNewTableExists(int idTable, int length, boolean initGame, boolean ready, int roundPlayed, int minlevel) { }

	//un joueur rejoint une table
	public void receivePlayerJoinTable(int idPlayer, int idTable, int pos, boolean initGame, boolean restore) { }

	//lorsque le client a reçu tous les joueurs
	public void loadingFinished() { }

	/**
	 * Empty hook with no arguments; subclasses decide what joining means for them.
	 */
	public void joinTable() { }

	//création par nous même d'une table
	public void receiveNewTableCreated(int idTable, int position) { }

	//réponse au fait que l'on ait voulu rejoindre une table
	public void receiveJoinTable(boolean success, int error) { }

	//un joueur quitte une table
	public void receivePlayerQuitTable(int id, boolean bySlow) { }

	//fermeture d'une table
	public void receiveCloseTable(int idTable) { }

	//signale qu'un joueur est prêt dans sa table
	public void receiveReady(int idPlayer) { }

	//signale que la table est prète
	public void receiveTableReady(int idTable) { }

	//reçoit les cartes
	public void receiveCards(String cards, boolean lastNotPlayed, boolean trou, int pos, int bouchePos, int firstOfRound) { }

	//reçoit une enchere d'un joueur
	public void receiveBidding(String bidding, int idPlayer) { }

	//reçoit l'enchere finale
	public void receiveBiddingFinal(String bidding, LinkedList<Integer> idPlayers) { }

	//reçoit le fait qu'une carte a été jouée
	public void receivePlayCard(String card, int idPlayer) { }

	//indique que le pli a été remporté par le joueur
	public void receivePliWinner(int idPlayer) { }

	/**
	 * Empty hook taking a seat position and that seat's cards as a string.
	 */
	public void receiveShowGame(int position, String cards) { }

	//indique que le points on été mis à jour.
	public void receivePoints(HashMap<Integer, Integer> points, boolean fake, boolean restore) { }

	//indique qu'un joueur est prêt à une nouvelle partie
	public void receiveNextRoundReady(int idPlayer) { }

	//reçoit le signal de restauration
	public void receiveRestore(Cards13 previous, int foldsAtt, int foldsAdv, int hand) { }

	/**
	 * Empty hook that receives a coin value along with the slow signal.
	 */
	public void receiveSlow(int coin) { }

	//montée de niveau
	public void receiveLevel(int id, int delta, boolean bonus, boolean kick, boolean slow, int idKicked) { }

	//montée d'experience
	public void receiveExperience(int id, int exp) { }

	/**
	 * Empty hook carrying only the table id.
	 */
	public void receiveTableRound(int idTable) { }

	//indique que le joueur est blocké
	public void receivePlayerBlocked(int idBlocked) { }

	//indique que le joueur est fantome
	public void receivePlayerGhost(int idGhost) { }

	//indique que le joueur est de nouveau vivant
	public void receivePlayerAlive(int idAlive) { }

	//reçoit un message
	public void receiveChat(int channel, int idPlayer, String texte) { }

	/**
	 * Empty hook; pairs with isReboot, which a subclass can override to reflect this signal.
	 */
	public void receiveReboot() { }

	/**
	 * Empty hook taking a target id and an option string.
	 */
	public void receiveAdminMsg(int id, String option) { }

	/**
	 * Empty hook for table creation from the menu; the strings are passed through unchanged.
	 */
	public void menuCreateTable(String length, String level, String minlevel) { }

	/**
	 * Empty hook with no payload.
	 */
	public void receiveInfo() { }

	/**
	 * Empty hook that receives the Player to place in the table panel.
	 */
	public void setPanelTableNewComponent(Player player) { }

	/**
	 * Empty hook reporting a player's new mute state.
	 */
	public void receiveUserMute(int idPlayer, boolean mute) { }
}
