package client.MVC;

import model.Bids;
import model.Player;
import model.client.Cards;
import model.client.Chat;
import model.client.Players;
import model.client.Profile;
import model.client.Scores;
import model.client.Tables;

/**
 * Holds the client state; the most recently constructed instance is what getInstance returns.
 */
public class WhistModel {
    private static WhistModel INSTANCE;
    public Players players;//liste des joueurs
    public Player me;//le joueur en cours
    public Tables tables;//liste des tables
    public Bids bids;
    public Scores scores;
    public Chat chat;//garde en mémoire la liste des messages
    public Cards cards;
    public Profile profile;//garde en mémoire les données du profile


    public WhistModel() {
        // Each construction replaces the shared instance, so only one model is reachable at a
        // time.
        INSTANCE = this;
        this.players = new Players();
        // me and bids start null and must be set before use.
        this.me = null;
        this.bids = null;
        this.tables = new Tables();
        this.scores = new Scores();
        this.chat = new Chat();
        this.cards = new Cards();
        this.profile = new Profile();
    }
    
  //si l'instance est nulle, alors on ne peut rien faire
    public static WhistModel getInstance() {
        // Throws instead of returning null so that use before construction or after destroy fails
        // at once.
        if(INSTANCE == null) {
            throw new RuntimeException("Tente d'accèder à WhistModel alors que son instance est nulle");
        }
        return INSTANCE;
    }
    
  //retourne si l'instance existe ou pas
    public static boolean hasInstance() {
        if(INSTANCE != null) {
            return true;
        }
        return false;
    }
    
    //libère les références
    public void destroy() {
    	// Clearing INSTANCE first makes getInstance throw from here on; cards and profile are left
    	// set.
    	INSTANCE=null;
    	this.chat=null;
    	this.me=null;
    	this.players=null;
    	this.scores=null;
    	this.tables=null;
    	this.bids=null;
    }
}
