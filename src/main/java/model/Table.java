package model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import lib.swing.Listenable;

/**
 * Représente une table de jeu.
 */
public class Table extends Listenable<TableListener> {
    /** {@link #length} vaut -1 si la table n'a pas de limite. */
    public static final int NO_LENGTH = -1;

    /** Code de la table. */
    private int id;

    /**
     * Nombre de maines demandées. {@link #NO_LENGTH} s'il n'y en a pas.
     */
    private int length;

    /** Nombre de maines jouées */
    private int roundsPlayed;

    /** Niveau de la table */
    private int level;

    /** Niveau minimum requis pour rejoindre cette table */
    private int minlevel;

    /** Contient les joueurs indexés selon leur position. */
    private LinkedHashMap<Integer, Player> players;

    /** Contient les joueurs du camp d'attaque. */
    private LinkedList<Player> attackers;

    /** Contient les joueurs passés dans le camp du défense. */
    private LinkedList<Player> loosers;

    /** Contient les propostions pour le final. */
    private LinkedList<Proposal> proposals;

    /** Indique si la table a été marqué prêt une fois. */
    private boolean tableWasReady;

    /** Jeu joué ; null pendant les enchères. */
    private Game gamePlayed;

    /** Indique si le prochain pli est un dégagement. */
    private boolean foldForDiscard;

    /** Indique si l'on est en temps de jeu. */
    private boolean playTime;

    /** Contient toutes les cartes jouées dans le contrat. */
    private Cards52 cardsPlayed;

    /** Contient les cartes jouées dans le pli actuel. */
    private Cards13 latestCardsPlayed;

    /** Contient les cartes jouées dans le pli précédent. */
    private Cards13 previousCardsPlayed;

    /** Nombre de plis du camp d'attaque. */
    private int nbPlisAttackers;

    /** Nombre de plis du camp de la défense. */
    private int nbPlisAdversary;

    /** indique les personnes qui ont voté pour le kick d'un joueur */
    public LinkedList<Integer>[] vote;

    /** Contient l'indice du joueur qui va jouer. */
    private Position hand;

    /** Contient l'indice du joueur qui à commencer le pl. */
    private Position firstOfFold;

    /** Contient l'indice du joueur qui à commencer la maine. */
    private Position firstOfRound;

    /**
     * Constructeur.
     *
     * @param id Code identifiant la table.
     * @param length Nombre de maines demandées.
     * @param level Niveau de la table.
     */
    public Table(int id, int length, int level) {
	super(TableListener.class);
	this.id = id;
	this.length = length;
	this.level = level;
	roundsPlayed = 0;
	players = new LinkedHashMap<Integer, Player>();
	attackers = new LinkedList<Player>();
	loosers = new LinkedList<Player>();
	proposals = new LinkedList<Proposal>();
	tableWasReady = false;
	foldForDiscard = false;
	playTime = false;
	cardsPlayed = new Cards52();
	cardsPlayed.firstGame();
	latestCardsPlayed = new Cards13();
	previousCardsPlayed = new Cards13();
	// One list of voter seats for each of the four seats.
	vote = new LinkedList[4];
	for (int i = 0; i < vote.length; i++) {
	    vote[i] = new LinkedList<Integer>();
	}
	hand = new Position();
	firstOfFold = new Position();
	firstOfRound = new Position(3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
	return new StringBuilder("Table ").append(id).toString();
    }

    /**
     * Change l'identifiant de la table.
     *
     * @param id Nouvel identifiant.
     */
    public void setId(int id) {
	this.id = id;
    }

    /**
     * Ajoute un joueur à la table.
     *
     * @param player Joueur à ajouter.
     * @param position Position à lui réserver.
     */
    public void addPlayer(Player player, int position) {
	// A table holds at most four players.
	if (players.size() >= 4) {
	    throw new RuntimeException("La table est complète.");
	}
	Position p = new Position(position);
	// Players are keyed by seat number. getPlayer, vote and the turn order all rely on that key.
	players.put(p.getValue(), player);
	player.joinTable(this, p);
	firePlayerAdded(player.getId());
	// Fired exactly once per filling, when the fourth player sits.
	if (players.size() == 4) {
	    fireTableCompleted();
	}
    }

    /**
     * Retourne le nombre de joueurs de la table.
     *
     * @return {@link #players}.size()
     */
    public int getPlayerSize() {
	return players.size();
    }

    /**
     * Retourne les joueurs.
     *
     * @return les joueurs
     */
    public Collection<Player> getPlayers() {
	return players.values();
    }

    /**
     * retourne une copie des joueurs
     *
     * @return {@link #players}.clone() copie des joueurs
     */
    public Collection<Player> getPlayersClone() {
	// A shallow copy of the map. Later additions or removals at the table do not show in the
	// returned collection, but the Player objects are shared.
	@SuppressWarnings("unchecked")
	LinkedHashMap<Integer, Player> p = (LinkedHashMap<Integer, Player>) players
		.clone();
	return p.values();
    }

    /**
     * Donne le joueur à la position donnée. Si la position est libre, retourne
     * null.
     *
     * @param position Position du joueur recherché.
     * @return Le joueur.
     */
    public Player getPlayer(int position) {
	return players.get(position);
    }

    /**
     * FIXME : C'est une brèche dans la sécurité. Il faudrait retourner une
     * collection immuable, en l'occurence {@link #getPlayers()}.
     *
     * @return {@link #players}
     */
    public HashMap<Integer, Player> getPlayersPosition() {
	return players;
    }

    /**
     * Enlève un joueur de la table.
     *
     * @param player Joueur à enlever.
     */
    public void removePlayer(Player player) {
	if (!wasReady()) {
	    for (Player p : players.values()) {
		p.setReady(false);
	    }
	}
	// Fired before the removal, so getPlayerSize() == 4 means the table was full before this
	// player left, and the player still holds a seat in the map.
	firePlayerRemoved(player, getPlayerSize() == 4, tableWasReady);
	// The seat's votes, for and against it, leave with the player.
	vote[player.getPosition()].clear();
	for (LinkedList<Integer> votes : vote) {
	    votes.remove(Integer.valueOf(player.getPosition()));
	}
	players.remove(player.getPosition());
	player.quitTable();

    }

    /**
     * Ajoute un joueur à la liste des joueurs marqués Prêt.
     *
     * @param player Joueur à ajouter.
     */
    public void addPlayerReady(Player player) {
	player.setReady(true);
	firePlayerReady(player);
    }

    /**
     * Marque la table comme prête.
     */
    public void setTableReady() {
	// Scores are reset to zero each time the table is marked ready.
	for (Player p : getPlayers()) {
	    p.setReady(true);
	    p.setPoint(0);
	}
	tableWasReady = true;
	fireTableReady();
    }

    /**
     * Indique si tous les joueurs sont prêts.
     *
     * @return true si tous les joueurs sont prêts, false sinon.
     */
    public boolean isReady() {
	// A table with fewer than four players is never ready.
	if (players.size() < 4) {
	    return false;
	} else {
	    for (Player player : players.values()) {
		if (!player.isReady()) {
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * Indique si la table a été marqué prête une fois.
     *
     * @return {@link #tableWasReady}.
     */
    public boolean wasReady() {
	return tableWasReady;
    }

    /**
     * Marque la table comme ayant été prête une fois.
     */
    public void setWasReady() {
	this.tableWasReady = true;
    }

    /**
     * Passe au joueur suivant.
     */
    private void increaseHand() {
	hand.increase();
	fireNextToPlay();
    }

    /**
     * Change le joueur à qui c'est le tour.
     *
     * @param position Nouvelle valeur pour hand.
     */
    public void setHand(int position) {
	hand.setValue(position);
	fireNextToPlay();
    }

    /**
     * Retourne le joueur à qui c'est le tour.
     *
     * @return Le joueur à qui c'est le tour.
     */
    public Position getHand() {
	return hand;
    }

    /**
     * Retourne le premier à avoir joué le pli actuel.
     *
     * @return {@link #firstOfFold}
     */
    public Player getFirstOfFold() {
	return players.get(firstOfFold.getValue());
    }

    /**
     * Retourne le premier à avoir joué ce round.
     *
     * @return {@link #firstOfRound}
     */
    public int getFirstOfRound() {
	return firstOfRound.getValue();
    }

    /**
     * Définit qui va commencer le donne.
     *
     * @param position Position du joueur qui donne.
     */
    public void setFirstOfRound(int position) {
	firstOfRound.setValue(position);
    }

    /**
     * Déclenche un nouveau round.
     *
     * @param lastNotPlayed Si true, le premier joueur du round ne change pas.
     */
    public void newRound(boolean lastNotPlayed) {
	cardsPlayed.clear();
	latestCardsPlayed.clear();
	previousCardsPlayed.clear();
	gamePlayed = null;
	attackers.clear();
	loosers.clear();
	nbPlisAttackers = 0;
	nbPlisAdversary = 0;
	foldForDiscard = false;
	playTime = false;
	proposals.clear();
	for (Player player : players.values()) {
	    player.getCards().setLast(null);
	    player.setReadyForNextRound(false);
	}
	// The starting seat rotates unless the last round was not played, in which case the same
	// player starts again.
	if (!lastNotPlayed) {
	    firstOfRound.increase();
	}
	// The hand and the fold leader are set only after the rotation, so both start from the new
	// firstOfRound.
	hand.setValue(firstOfRound);
	firstOfFold.setValue(hand);
	// Listeners hear about the new round before they are told who plays.
	fireNewRound();
	fireNextToPlay();
    }

    /**
     * Cloture le round.
     *
     * @param fake Cloture la maine si c'est false.
     */
    public void closeRound(boolean fake) {
	// A fake close neither counts the round nor gives any experience.
	if (!fake) {
	    roundsPlayed++;
	    for (Player p : players.values()) {
		p.addExperience(1);
		p.setReadyForNextRound(false);
	    }
	}
	fireRoundFinished();
    }

    /**
     * Ajoute une proposition pour le final.
     *
     * @param id Premier joueur.
     * @param code Code de la proposition.
     */
    @Deprecated
    public void addProposal(int id, String code) {
	proposals.add(new Proposal(id, code));
    }

    /**
     * Propose de terminer la partie à égalité entre ces joueurs.
     *
     * @param code Code de la proposition.
     * @param players Liste des joueurs égalité.
     */
    @Deprecated
    public void addFinalProposal(String code, LinkedList<Player> players) {
	proposals.add(new Proposal(code, players));
    }

    /**
     * Fait commencer le temps de jeu.
     *
     * @param gamePlayed Jeu choisi
     * @param attackers Joueurs dans le camp d'attaquant.
     */
    public void playTime(Game gamePlayed, LinkedList<Player> attackers) {
	// The attackers list is kept by reference, and moveTeam later removes players from that same
	// list.
	playTime = true;
	this.gamePlayed = gamePlayed;
	this.attackers = attackers;
	cardsPlayed.clear();
	for (Player p : players.values()) {
	    p.clearPlis();
	}
	// Petite misère starts with a discard fold; see takeFold.
	if (gamePlayed.getContract() == Game.PETITEMISERE) {
	    foldForDiscard = true;
	}
	fireGameBegins(gamePlayed.getName(), attackers);
	// When the contract has a player entering, the first attacker leads; otherwise the first
	// player of the round leads. The leader of the first fold is the one who leads.
	if (gamePlayed.getPlayerEnters()) {
	    setHand(attackers.getFirst().getPosition());
	} else {
	    setHand(firstOfRound.getValue());
	}
	firstOfFold.setValue(hand);
    }

    /**
     * Indique si l'on est en temps de jeu.
     *
     * @return {@link #playTime}
     */
    public boolean isPlayTime() {
	return playTime;
    }

    /**
     * Donne le jeu joué.
     *
     * @return {@link #gamePlayed} ; le jeu joué.
     */
    public Game getGamePlayed() {
	return gamePlayed;
    }

    /**
     * Indique si le temps de jeu est fini.
     *
     * @return Vrai si le temps de jeu est fini dans les cas normaux, faux
     * sinon.
     */
    public boolean isPlayTimeFinished() {
	if (!playTime) {
	    return false;
	}
	// Petite misère counts 12 folds, not 13, because its first fold is a discard that takeFold
	// never credits to either side.
	int folds = gamePlayed.getContract() == Game.PETITEMISERE ? 12 : 13;
	if (isPlayTimeFinishedPrematurely()
		|| getFoldsAttackers() + getFoldsAdversary() >= folds) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Indique si le temps de jeu se termine avant que tous les plis soient
     * joués, selon le contrat.
     *
     * @return Vrai si le temps de jeu se termine prématurément, faux sinon.
     */
    public boolean isPlayTimeFinishedPrematurely() {
	int folds = gamePlayed.getContract() == Game.PETITEMISERE ? 12 : 13;
	// Once every counted fold has been played, the end is a normal one and not premature, whatever
	// the contract.
	if (getFoldsAttackers() + getFoldsAdversary() >= folds) {
	    return false;
	} else if (getAttackers().size() == 0) {
	    return true;
	} else if (gamePlayed.getContract() == Game.PETITEMISERE) {
	    if (getFoldsAttackers() + getFoldsAdversary() >= 12) {
		return true;
	    }
	} else if (gamePlayed.getContract() == Game.SOLO) {
	    // Solo ends as soon as the attackers reach 8 folds.
	    if (getFoldsAttackers() >= 8) {
		return true;
	    }
	} else if (gamePlayed.getContract() == Game.ABONDANCE) {
	    // Abondance ends when the attackers reach the bid number of folds, or when the defence has
	    // taken more than the attackers can still afford. With getPlis() = 9, that is 9 attacker
	    // folds or 5 defence folds.
	    if (getFoldsAttackers() >= gamePlayed.getPlis()
		    || getFoldsAdversary() > 13 - gamePlayed.getPlis()) {
		return true;
	    }
	} else if (gamePlayed.getContract() == Game.BOUCHETROU) {
	    // Bouche-trou ends at 9 attacker folds once the defence has at least one, or at 5 defence
	    // folds.
	    if (getFoldsAttackers() >= 9 && getFoldsAdversary() > 0
		    || getFoldsAdversary() >= 5) {
		return true;
	    }
	} else if (gamePlayed.getContract() == Game.PETITSCHELEM) {
	    // Petit schelem ends at 12 attacker folds or 2 defence folds.
	    if (getFoldsAttackers() >= 12 || getFoldsAdversary() >= 2) {
		return true;
	    }
	} else if (gamePlayed.getContract() == Game.GRANDSCHELEM) {
	    // Grand schelem ends as soon as the defence takes a single fold.
	    if (getFoldsAdversary() >= 1) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Retourne les joueurs du camp d'attaque.
     *
     * @return {@link #attackers} les joueurs du camp d'attaque.
     */
    public LinkedList<Player> getAttackers() {
	return attackers;
    }

    /**
     * Retourne les joueurs passés dans le camp de la défense.
     *
     * @return {@link #loosers} les joueurs perdants.
     */
    public LinkedList<Player> getLoosers() {
	return loosers;
    }

    /**
     * Indique si le joueur est dans le camp d'attaquants.
     *
     * @param player Joueur cherché.
     * @return Vrai s'il l'est, faux sinon.
     */
    public boolean isFromAttackers(Player player) {
	return attackers.contains(player);
    }

    /**
     * Indique si le joueur est dans le camp des défenseurs.
     *
     * @param player Joueur cherché.
     * @return Vrai s'il l'est, faux sinon.
     */
    public boolean isFromLoosers(Player player) {
	return loosers.contains(player);
    }

    /**
     * Placer le joueur dans le camp de la défense.
     *
     * @param player Joueur à déplacer.
     */
    public void moveTeam(Player player) {
	if (isFromAttackers(player)) {
	    attackers.remove(player);
	    loosers.add(player);
	    firePlayerLooses(player.getPosition());
	}
    }

    /**
     * Joue la carte spécifiée pour le joueur à la position donnée.
     *
     * @param cardPlayed carte à jouer
     * @param position position du joueur jouant la carte
     */
    public void playCard(String cardPlayed, int position) {
	// A card is ignored unless all four seats are taken.
	if (getPlayerSize() != 4) {
	    return;
	}
	Card card = new Card(cardPlayed);

	players.get(position).getCards().playCard(card);
	latestCardsPlayed.addCard(card);
	cardsPlayed.addCard(card);
	// The last argument tells listeners that this card opens the fold.
	fireCardPlayed(card.toString(), position, latestCardsPlayed.size() == 1);
	// After the fourth card the hand stays put; takeFold picks the next player from the winner.
	if (!isFoldFinished()) {
	    increaseHand();
	}
    }

    /**
     * Retourne les cartes jouées dans le pli
     *
     * @return cartes jouées
     */
    public Cards13 getFoldCardPlayed() {
	return latestCardsPlayed;
    }

    /**
     * Retourne les cartes jouées dans le pli précédent
     *
     * @return cartes jouées
     */
    public Cards13 getPreviousFoldCardPlayer() {
	return previousCardsPlayed;
    }

    /**
     * Retourne les cartes jouées dans la maine
     *
     * @return cartes jouées
     */
    public Cards52 getCardPlayed() {
	return cardsPlayed;
    }

    /**
     * Donne le nombre de cartes dans le pli courant.
     *
     * @return Le nombre de cartes dans le pli courant.
     */
    public int getNumCards() {
	// Returns 0 when no fold is held.
	if (latestCardsPlayed == null) {
	    return 0;
	} else {
	    return latestCardsPlayed.size();
	}
    }

    /**
     * Récupère la valeur de {@link #foldForDiscard}.
     *
     * @return {@link #foldForDiscard}.
     */
    public boolean isFoldForDiscard() {
	return foldForDiscard;
    }

    /**
     * Indique si le pli est fini.
     *
     * @return Vrai si oui, faux sinon.
     */
    public boolean isFoldFinished() {
	if (latestCardsPlayed.size() >= 4) {
	    return true;
	}
	return false;
    }

    /**
     * Ramasse le pli du gagnant. Change la table selon les points.
     *
     * @param player Joueur qui ramasse le pli.
     */
    public void takeFold(Player player) {
	// The fold is copied into previousCardsPlayed before latestCardsPlayed is cleared, because
	// fireFoldWon below is given the copy. The cards are cloned so that clearing the current fold
	// leaves the copy intact.
	previousCardsPlayed.clear();
	for (Card card : latestCardsPlayed) {
	    previousCardsPlayed.addCard(card.clone());
	}
	for (Player p : players.values()) {
	    p.getCards().setLast(null);
	}
	latestCardsPlayed.clear();
	// A discard fold is credited to nobody and the same player leads again. firstOfFold is
	// therefore left unchanged, and the flag is reset so that only one fold is treated this way.
	if (foldForDiscard) {
	    fireFoldWon(player.getPosition(), previousCardsPlayed, false, 0);
	    foldForDiscard = false;
	    setHand(firstOfFold.getValue());
	} else {
	    player.takePli();
	    if (isFromAttackers(player)) {
		nbPlisAttackers++;
	    } else {
		nbPlisAdversary++;
	    }
	    // In the misère contracts an attacker who takes any fold goes to the defence. In piccolo
	    // this happens only from the second fold.
	    if (isFromAttackers(player)) {
		if (gamePlayed.getContract() == Game.PETITEMISERE
			|| gamePlayed.getContract() == Game.GRANDEMISERE
			|| gamePlayed.getContract() == Game.GRANDEMISEREETALEE) {
		    moveTeam(player);
		} else if (gamePlayed.getContract() == Game.PICCOLO
			&& player.countPlis() > 1) {
		    moveTeam(player);
		}
	    }
	    // At the end of a piccolo, attackers who took no fold also go to the defence. They are
	    // collected first because moveTeam removes them from the attackers list being iterated.
	    if (gamePlayed.getContract() == Game.PICCOLO & isPlayTimeFinished()) {
		LinkedList<Player> toMove = new LinkedList<Player>();
		for (Player p : attackers) {
		    if (p.countPlis() == 0) {
			toMove.add(p);
		    }
		}
		for (Player p : toMove) {
		    moveTeam(p);
		}
	    }
	    // This is evaluated after the moves above, so an attacker who has just been moved is
	    // reported as not being a piccolo attacker.
	    boolean picolloAttacker = gamePlayed.getContract() == Game.PICCOLO
		    & isFromAttackers(player);
	    int picolloFolds = picolloAttacker ? player.countPlis() : 0;
	    fireFoldWon(player.getPosition(), previousCardsPlayed, picolloAttacker, picolloFolds);
	    // The winner of the fold leads the next one.
	    firstOfFold.setValue(player.getPosition());
	    // When play is over, the hand is not moved, so listeners get no further nextToPlay.
	    if (!isPlayTimeFinished()) {
		setHand(player.getPosition());
	    }
	}
    }

    /**
     * Donne le nombre de plis pris par le camp d'attaque.
     *
     * @return {@link #nbPlisAttackers}
     */
    public int getFoldsAttackers() {
	return nbPlisAttackers;
    }

    /**
     * Donne le nombre de plis pris par le camp de la défense.
     *
     * @return {@link #nbPlisAdversary}
     */
    public int getFoldsAdversary() {
	return nbPlisAdversary;
    }

    /**
     * Donne le nombrede plis pris au total.
     *
     * @return {@link #nbPlisAdversary} + {@link #nbPlisAttackers}
     */
    public int getNumFolds() {
	return getFoldsAdversary() + getFoldsAttackers();
    }

    /**
     * Ajoute un Player à la liste des Joueurs prêts pour la prochaine maine.
     *
     * @param player Joueur prêt.
     */
    public void addPlayerReadyForNextRound(Player player) {
	player.setReadyForNextRound(true);
	firePlayerReadyForNextRound(player);
    }

    /**
     * Indique si tous les joueurs sont prêts pour la prochaine maine.
     *
     * @return true si tous les joueurs sont prêts, false sinon.
     */
    public boolean isReadyForNextRound() {
	if (players.size() < 4) {
	    return false;
	} else {
	    for (Player player : players.values()) {
		if (!player.isReadyForNextRound()) {
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * Ajoute un vote pour le kick d'un joueur
     *
     * @param kicked joueur à kicker
     * @param voter votant
     * @return true si le joueur a reçu au moins trois votes
     */
    public boolean addVoteKick(Player kicked, Player voter) {
	// A voter counts only once per target. Votes are kept per seat of the kicked player.
	if (!containsVote(kicked, voter)) {
	    vote[kicked.getPosition()].add(voter.getPosition());
	}
	// With four seats, three distinct votes means every other player agrees.
	if (vote[kicked.getPosition()].size() >= 3) {
	    return true;
	}
	return false;
    }

    /**
     * Définit si le votant a déjà voté contre le joueur
     *
     * @param mayBeKicked joueur potentiellement kické
     * @param voter votant
     * @return vrai si le votant a déjà voté contre le joueur
     */
    public boolean containsVote(Player mayBeKicked, Player voter) {
	return vote[mayBeKicked.getPosition()].contains(voter.getPosition());
    }

    /**
     * Définit si la table a été conduite jusqu'au bout
     *
     * @return true si la table a été conduite jusqu'au bout
     */
    public boolean isTableFinished() {
	// A table without a limit (NO_LENGTH) never finishes.
	if (length != NO_LENGTH && roundsPlayed >= length) {
	    return true;
	}
	return false;
    }

    /**
     * Définit le nombre de tours joués.
     *
     * @param round round joué
     */
    public void setNumRoundPlayed(int round) {
	this.roundsPlayed = round;
    }

    /**
     * Donne le nombre de maines jouées pour la table
     *
     * @return le nombre de maines jouées pour la table
     */
    public int getNumRoundPlayed() {
	return roundsPlayed;
    }

    /**
     * Restaure l'état du pli en cours.
     *
     * @param previousCards cartes à mettre en previous.
     * @param foldsAtt plis des attaquants.
     * @param foldsAdv plis de la défense.
     * @param hand joueur dont c'est la main.
     */
    public void restore(Cards13 previousCards, int foldsAtt, int foldsAdv,
	    int hand) {
	// The given cards become the previous fold as they are, not a copy. The current fold is not
	// touched.
	this.previousCardsPlayed = previousCards;
	this.nbPlisAttackers = foldsAtt;
	this.nbPlisAdversary = foldsAdv;
	this.hand.setValue(hand);
	fireRestore();
    }

    /**
     * Récupère le joueur ayant le trou à cet atout.
     *
     * @return Le joueur ayant le trou ou null s'il n'y en a pas.
     */
    public Player getHolePlayer() {
	for (Player p : players.values()) {
	    if (p.getCards().hasTrou()) {
		return p;
	    }
	}
	return null;
    }

    /**
     * Récupère la meilleure enchère.
     *
     * @return La meilleure enchère.
     */
    public Game getBestBidding() {
	if (!isReady()) {
	    throw new RuntimeException(
		    "La table doit être prête pour avoir les enchères.");
	}
	// -10 serves as a starting point that any real rank beats. The result stays null if nobody has
	// bid.
	int best = -10;
	Game bestGame = null;
	for (Player player : players.values()) {
	    if (player.getBidsList().getLast() != null
		    && player.getBidsList().getLast().getRank() > best) {
		bestGame = player.getBidsList().getLast();
		best = bestGame.getRank();
	    }
	}
	return bestGame;
    }

    /**
     * Envoie une proposition.
     *
     * @param proposition Proposition envoyée.
     * @param position Position du joueur.
     */
    public void addProposition(String proposition, int position) {
	if (proposition == null) {
	    throw new IllegalArgumentException("proposition ne peut pas être null");
	}
	fireAddProposition(proposition, position);
    }

    /**
     * Retourner l'identifiant unique de la table.
     *
     * @return l'identifiant unique de la table
     */
    public int getId() {
	return id;
    }

    /**
     * Retourne la longueur de la table.
     *
     * @return {@link #length}
     */
    public int getLength() {
	return length;
    }

    /**
     * Retourne le caractère indéterminée de la table.
     *
     * @return vrai si il n'y a pas de limite d'entrée sur le nombre de
     * maines, faux sinon
     */
    public boolean isNoLength() {
	if (length == NO_LENGTH) {
	    return true;
	}
	return false;
    }

    /**
     * Retourne le niveau de la table
     *
     * @return {@link #level}
     */
    public int getLevel() {
	return level;
    }

    /**
     * @return the minlevel
     */
    public int getMinlevel() {
	return minlevel;
    }

    /**
     * @param minlevel the minlevel to set
     */
    public void setMinlevel(int minlevel) {
	this.minlevel = minlevel;
    }

    private void fireAddProposition(String proposition, int position) {
	for (TableListener listener : getListeners()) {
	    listener.addProposition(proposition, position);
	}
    }

    private void fireCardPlayed(String card, int position, boolean first) {
	for (TableListener listener : getListeners()) {
	    listener.cardPlayed(card, position, first);
	}
    }

    private void fireGameBegins(String contract, LinkedList<Player> attacker) {
	for (TableListener listener : getListeners()) {
	    listener.playTime(contract, attacker);
	}
    }

    private void fireNewRound() {
	for (TableListener listener : getListeners()) {
	    listener.newRound();
	}
    }

    private void fireNextToPlay() {
	for (TableListener listener : getListeners()) {
	    // The player may be null if the seat at the hand is empty.
	    listener.nextToPlay(this, getPlayer(hand.getValue()));
	}
    }

    private void firePlayerAdded(int id) {
	for (TableListener listener : getListeners()) {
	    listener.playerAdded(id);
	}
    }

    private void firePlayerReady(Player player) {
	for (TableListener listener : getListeners()) {
	    listener.playerReady(player);
	}
    }

    private void firePlayerReadyForNextRound(Player player) {
	for (TableListener listener : getListeners()) {
	    listener.playerReadyForNextRound(player);
	}
    }

    private void firePlayerRemoved(Player player, boolean tableWasComplete,
	    boolean tableWasReady) {
	for (TableListener listener : getListeners()) {
	    listener.playerRemoved(player, tableWasComplete, tableWasReady);
	}
    }

    private void fireFoldWon(int pos, Cards13 latestPlayed,
	    boolean picolloAttacker, int picolloFolds) {
	for (TableListener listener : getListeners()) {
	    listener.foldWon(pos, latestPlayed, picolloAttacker, picolloFolds);
	}
    }

    private void firePlayerLooses(int position) {
	for (TableListener listener : getListeners()) {
	    listener.playerLooses(position);
	}
    }

    private void fireRoundFinished() {
	for (TableListener listener : getListeners()) {
	    listener.roundFinished();
	}
    }

    private void fireTableCompleted() {
	for (TableListener listener : getListeners()) {
	    listener.tableCompleted(this);
	}
    }

    private void fireTableReady() {
	for (TableListener listener : getListeners()) {
	    listener.tableReady(this);
	}
    }

    private void fireRestore() {
	for (TableListener listener : getListeners()) {
	    listener.restore(hand.getValue());
	}
    }

}
