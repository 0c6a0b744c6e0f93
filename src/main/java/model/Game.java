/*
 * Defines a fixed catalogue of contracts and how each one scores. A static block builds every Game
 * in a fixed order. Each construction bumps the shared RANK counter, so an entry's position
 * becomes its rank. That rank is also embedded in the code string used as the key of GAMES.
 * Lookups go either by that code or by contract, trick count and color. The behaviour flags come
 * from the contract alone, while getPoints also uses the contracted and actual trick counts.
 */
package model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class Game {

	/**
	 * Registry filled by the static block below and keyed by getCode(). getGame(int, int, int)
	 * scans its values, so iteration order does not matter as long as at most one entry matches.
	 */
	public static HashMap<String, Game> GAMES;

	public static boolean contains(String code) {
		return GAMES.containsKey(code);
	}

	/**
	 * Throws rather than returning null, so a caller holding a possibly unknown code should test
	 * contains() first.
	 */
	public static Game getGame(String code) {
		Game game = GAMES.get(code);
		if( game == null )
			throw new IllegalArgumentException("Le jeu suivant n'existe pas : "+code);
		return game;
	}

	public static Game getGame(int contract) {
		return getGame(contract, 0, 0);
	}

	/**
	 * -1 is treated like 0, meaning unspecified. An unspecified trick count matches the contract's
	 * lowest level (minPli), and an unspecified color matches color 4. For example, getGame(SOLO)
	 * becomes SOLO with 6 tricks and color 4, the entry named solo 6 piques. Contracts absent from
	 * the minPli chain keep 0, which matches entries built without a trick count.
	 */
	public static Game getGame(int contract, int plis, int color) {
		if(plis == -1)
			plis = 0;
		if(color == -1)
			color = 0;
		// without a trick count, fall back to the lowest trick count of the contract
		int minPli = 0;
		if( plis == 0 ){
			if( contract == Game.EMBALLAGE )
				minPli = 8;
			else if( contract == Game.BOUCHETROU )
				minPli = 9;
			else if( contract == Game.SOLO )
				minPli = 6;
			else if( contract == Game.ABONDANCE )
				minPli = 9;
			else if( contract == Game.PETITSCHELEM )
				minPli = 12;
			else if( contract == Game.GRANDSCHELEM )
				minPli = 13;
		}
		// Linear scan over all entries. A combination with no entry, such as EMBALLAGE with 7
		// tricks, reaches the throw below.
		for(Game game : getGames()){
			if(game.contract == contract && (game.plis == plis || (plis == 0 && game.plis == minPli)) && (game.color == color || (color == 0 && game.color == 4)))
				return game;
		}
		throw new IllegalArgumentException("Le jeu suivant n'existe pas : "+contract+" "+plis+" "+color);
	}

	/**
	 * Same as getRank(contract, 0, 0): it returns the rank of the contract's lowest level with
	 * color 4 where such an entry exists.
	 */
	public static int getRank(int contract) {
		return getGame(contract).getRank();
	}

	public static int getRank(int contract, int plis, int color) {
		return getGame(contract, plis, color).getRank();
	}

	public static Collection<Game> getGames() {
		return GAMES.values();
	}

	/**
	 * Contract identifiers are all two-digit numbers, which keeps the contract part of getCode()
	 * two characters long.
	 */
	public static int PASSE = 50;
	public static int PREMIER = 51;
	public static int PASSETROU = 52;
	public static int MAINTIEN = 53;
	public static int BOUCHETROU = 54;
	public static int PROPOSITION = 55;
	public static int EMBALLAGE = 56;
	public static int SOLO = 57;
	public static int PETITEMISERE = 58;
	public static int PICCOLO = 59;
	public static int ABONDANCE = 60;
	public static int GRANDEMISERE = 61;
	public static int GRANDEMISEREETALEE = 62;
	public static int PETITSCHELEM = 63;
	public static int GRANDSCHELEM = 64;

	/**
	 * Counter shared by every construction: each new Game takes the current value as its rank, and
	 * then the value is incremented.
	 */
	public static int RANK = 0;

	static{
		// Order matters here, because each entry's rank, and hence its code, is its position in
		// this sequence: premier gets 0 and grand schelem sans atouts gets 76.
		LinkedList<Game> gamesTmp = new LinkedList<Game>();
		gamesTmp.add(new Game(PREMIER, "premier"));
		gamesTmp.add(new Game(PASSE, "passe"));
		gamesTmp.add(new Game(PASSETROU, "passe trou"));
		gamesTmp.add(new Game(BOUCHETROU, 4, "trou en pique"));
		gamesTmp.add(new Game(BOUCHETROU, 3, "trou en trèfle"));
		gamesTmp.add(new Game(BOUCHETROU, 2, "trou en carreau"));
		gamesTmp.add(new Game(BOUCHETROU, 1, "trou en coeur"));
		gamesTmp.add(new Game(PROPOSITION, 4, "proposition pique"));
		gamesTmp.add(new Game(PROPOSITION, 3, "proposition trèfle"));
		gamesTmp.add(new Game(PROPOSITION, 2, "proposition carreau"));
		gamesTmp.add(new Game(PROPOSITION, 1, "proposition coeur"));
		gamesTmp.add(new Game(MAINTIEN, 4, "maintien pique"));
		gamesTmp.add(new Game(MAINTIEN, 3, "maintien trèfle"));
		gamesTmp.add(new Game(MAINTIEN, 2, "maintien carreau"));
		gamesTmp.add(new Game(MAINTIEN, 1, "maintien coeur"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 8, "emballage 8 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 8, "emballage 8 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 8, "emballage 8 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 8, "emballage 8 coeurs"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 9, "emballage 9 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 9, "emballage 9 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 9, "emballage 9 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 9, "emballage 9 coeurs"));
		gamesTmp.add(new Game(SOLO, 4, 6, "solo 6 piques"));
		gamesTmp.add(new Game(SOLO, 3, 6, "solo 6 trèfles"));
		gamesTmp.add(new Game(SOLO, 2, 6, "solo 6 carreaux"));
		gamesTmp.add(new Game(SOLO, 1, 6, "solo 6 coeurs"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 10, "emballage 10 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 10, "emballage 10 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 10, "emballage 10 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 10, "emballage 10 coeurs"));
		gamesTmp.add(new Game(SOLO, 4, 7, "solo 7 piques"));
		gamesTmp.add(new Game(SOLO, 3, 7, "solo 7 trèfles"));
		gamesTmp.add(new Game(SOLO, 2, 7, "solo 7 carreaux"));
		gamesTmp.add(new Game(SOLO, 1, 7, "solo 7 coeurs"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 11, "emballage 11 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 11, "emballage 11 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 11, "emballage 11 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 11, "emballage 11 coeurs"));
		gamesTmp.add(new Game(PETITEMISERE, "petite misère"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 12, "emballage 12 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 12, "emballage 12 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 12, "emballage 12 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 12, "emballage 12 coeurs"));
		gamesTmp.add(new Game(SOLO, 4, 8, "solo 8 piques"));
		gamesTmp.add(new Game(SOLO, 3, 8, "solo 8 trèfles"));
		gamesTmp.add(new Game(SOLO, 2, 8, "solo 8 carreaux"));
		gamesTmp.add(new Game(SOLO, 1, 8, "solo 8 coeurs"));
		gamesTmp.add(new Game(PICCOLO, "piccolo"));
		gamesTmp.add(new Game(EMBALLAGE, 4, 13, "emballage 13 piques"));
		gamesTmp.add(new Game(EMBALLAGE, 3, 13, "emballage 13 trèfles"));
		gamesTmp.add(new Game(EMBALLAGE, 2, 13, "emballage 13 carreaux"));
		gamesTmp.add(new Game(EMBALLAGE, 1, 13, "emballage 13 coeurs"));
		gamesTmp.add(new Game(ABONDANCE, 4, 9, "abondance 9 piques"));
		gamesTmp.add(new Game(ABONDANCE, 3, 9, "abondance 9 trèfles"));
		gamesTmp.add(new Game(ABONDANCE, 2, 9, "abondance 9 carreaux"));
		gamesTmp.add(new Game(ABONDANCE, 1, 9, "abondance 9 coeurs"));
		gamesTmp.add(new Game(GRANDEMISERE, "grande misère"));
		gamesTmp.add(new Game(ABONDANCE, 4, 10, "abondance 10 piques"));
		gamesTmp.add(new Game(ABONDANCE, 3, 10, "abondance 10 trèfles"));
		gamesTmp.add(new Game(ABONDANCE, 2, 10, "abondance 10 carreaux"));
		gamesTmp.add(new Game(ABONDANCE, 1, 10, "abondance 10 coeurs"));
		gamesTmp.add(new Game(ABONDANCE, 4, 11, "abondance 11 piques"));
		gamesTmp.add(new Game(ABONDANCE, 3, 11, "abondance 11 trèfles"));
		gamesTmp.add(new Game(ABONDANCE, 2, 11, "abondance 11 carreaux"));
		gamesTmp.add(new Game(ABONDANCE, 1, 11, "abondance 11 coeurs"));
		gamesTmp.add(new Game(GRANDEMISEREETALEE, "grande misère étalée"));
		gamesTmp.add(new Game(PETITSCHELEM, 4, 12, "petit schelem pique"));
		gamesTmp.add(new Game(PETITSCHELEM, 3, 12, "petit schelem trèfle"));
		gamesTmp.add(new Game(PETITSCHELEM, 2, 12, "petit schelem carreau"));
		gamesTmp.add(new Game(PETITSCHELEM, 1, 12, "petit schelem coeur"));
		gamesTmp.add(new Game(PETITSCHELEM, -1, 12, "petit schelem sans atouts"));
		gamesTmp.add(new Game(GRANDSCHELEM, 4, 13, "grand schelem pique"));
		gamesTmp.add(new Game(GRANDSCHELEM, 3, 13, "grand schelem trèfle"));
		gamesTmp.add(new Game(GRANDSCHELEM, 2, 13, "grand schelem carreau"));
		gamesTmp.add(new Game(GRANDSCHELEM, 1, 13, "grand schelem coeur"));
		gamesTmp.add(new Game(GRANDSCHELEM, -1, 13, "grand schelem sans atouts"));

		// No entry is overwritten, because each code starts with a distinct rank.
		GAMES = new HashMap<String, Game>();
		for(Game game : gamesTmp){
			GAMES.put(game.getCode(), game);
		}
	}

	private int color;
	private int contract;

	private String name;

	private boolean playAlone;
	private boolean playerEnters;

	private int plis = 0;

	private boolean playWhitAtout;
	private boolean betterThanProp;
	private boolean playedTogether;

	/**
	 * This initializer runs before the private constructor's body increments RANK, so the first
	 * Game built gets rank 0.
	 */
	private int rank = RANK;

	/**
	 * Argument order is contract, color, plis. Both public constructors delegate first to the
	 * private one, which resets color and plis to 0 before they are set here.
	 */
	public Game(int contract, int color, int plis, String name){
		this(contract, name);
		this.color = color;
		this.plis = plis;
	}

	public Game(int contract, int color, String name){
		this(contract, name);
		this.color = color;
	}

	/**
	 * Derives every flag from the contract alone. A contract missing from a condition takes the
	 * else branch; for example, PASSE gets playAlone true and playerEnters false.
	 */
	private Game(int contract, String name){
		RANK++;
		this.contract = contract;
		this.name = name;
		this.color = 0;
		this.plis = 0;
		if( contract == EMBALLAGE || contract == PETITEMISERE || contract == PICCOLO || contract == GRANDEMISERE || contract == GRANDEMISEREETALEE || contract == BOUCHETROU)
			playAlone = false;
		else
			playAlone = true;

		if( contract == BOUCHETROU || contract == ABONDANCE || contract == PETITSCHELEM || contract == GRANDSCHELEM)
			playerEnters = true;
		else
			playerEnters = false;
		if( contract == PETITEMISERE || contract == PICCOLO || contract == GRANDEMISERE || contract == GRANDEMISEREETALEE )
			playedTogether = true;
		else
			playedTogether = false;
		if( contract == EMBALLAGE || contract == MAINTIEN || contract == PASSE || contract == PREMIER || contract == PROPOSITION)
			betterThanProp = false;
		else
			betterThanProp = true;
		if( contract == PROPOSITION || contract == MAINTIEN || contract == BOUCHETROU || contract == EMBALLAGE || contract == SOLO || contract == ABONDANCE || contract == PETITSCHELEM || contract == GRANDSCHELEM)
			playWhitAtout = true;
		else
			playWhitAtout = false;
	}

	public String getCode() {
		// Pads rank and trick count to two digits, while color is written as is. For example, trou
		// en pique (rank 3, contract 54, color 4, 0 tricks) gets code 0354400, and a color of -1
		// adds a minus sign.
		String rang = (this.rank < 10) ? "0"+this.rank : Integer.toString(this.rank);
		String pli = (this.plis < 10) ? "0"+this.plis : Integer.toString(this.plis);
		return rang+this.contract+this.color+pli;
	}

	public int getColor() {
		return this.color;
	}

	public int getContract() {
		return this.contract;
	}

	public String getName() {
		return this.name;
	}

	public boolean getPlayAlone() {
		return playAlone;
	}

	public boolean getPlayerEnters() {
		return this.playerEnters;
	}

	public int getPlis() {
		return this.plis;
	}

	public boolean isPlayedTogether() {
		return playedTogether;
	}

	public boolean isPlayedWithAtout() {
		return this.playWhitAtout;
	}

	public boolean isBetterThanProp() {
		return this.betterThanProp;
	}

	/**
	 * Returns three scores, each left 0 unless its contract's branch sets it. plis is the number
	 * of tricks made. nb_players and nb_winners matter only to the four contracts that set the
	 * third entry. Contracts with no branch, such as PASSE, return all zeros.
	 */
	public int[] getPoints(int plis, int nb_players, int nb_winners){
		int[] results = new int[3];
		if( this.getContract() == EMBALLAGE ){
			if( plis >= this.getPlis() ){
				int[] pointsEmballagesWin = {7, 10, 13, 16, 19, 30};
				// Indexed by tricks made rather than tricks contracted: a 9-trick contract making
				// 10 scores 13.
				results[0] = pointsEmballagesWin[plis-8];
			}
			else{
				// A 9-trick contract making 7 puts 10 + 1*3 + 1*3 = 16 in the second entry and -16
				// in the first. A 13-trick contract making 11 gives 30 + 1*3 = 33.
				if( this.getPlis() == 13)
					results[1] = 30+(this.getPlis()-plis-1)*3;
				else
					results[1] = 10 + (this.getPlis()-8)*3 + (this.getPlis()-plis-1)*3;
				results[0] = -1 * results[1];
			}
		}
		else if( this.getContract() == SOLO ){
			if( plis >= this.getPlis() ){
				if( this.getPlis() == 8 )
					results[0] = 21;
				else{
					// Tricks count only up to 8: a 6-trick solo making 7 scores 15, and making 10
					// scores 12 + 2*3 = 18.
					int tmp_plis = plis;
					if( plis > 8 )
						tmp_plis = 8;
					results[0] = 12+(tmp_plis-6)*3;
				}
			}
			else{
				// For a 7-trick solo making 5, the first entry is -(18 + 1*3) = -21 and the second
				// is 12 + 1*2 = 14.
				int tmp = (this.getPlis() == 8) ? 24 : 15+(this.getPlis()-6)*3;
				results[0] = -(tmp+(this.getPlis()-plis-1)*3);
				tmp = (this.getPlis() == 8) ? 16 : 10+(this.getPlis()-6)*2;
				results[1] = tmp+(this.getPlis()-plis-1)*2;
			}
		}
		else if( this.getContract() == ABONDANCE ){
			int[] pointsAbondancesWin = { 32, 42, 60 };
			if( plis >= this.getPlis() ){
				// Indexed by the contracted level, 9 to 11, not by tricks made: abondance 10
				// scores 42 whether 10 or 12 tricks are taken.
				results[0] = pointsAbondancesWin[this.getPlis()-9];
			}
			else{
				int[] pointsAbondancesAdv = { 21, 25, 27 };
				results[0] = -pointsAbondancesWin[this.getPlis()-9];
				results[1] = pointsAbondancesAdv[this.getPlis()-9];
			}
		}
		else if( this.getContract() == BOUCHETROU ){
			// Compares with a fixed 9 because these entries are built without a trick count, so
			// getPlis() is 0. Thirteen tricks score 30 and 9 to 12 score 16. Fewer tricks give 16
			// to the second entry only.
			if( plis >= 9 ){
				results[0] = (plis == 13) ? 30 : 16;
			}
			else
				results[1] = 16;
		}
		else if( this.getContract() == PETITSCHELEM ){
			if( plis >= 12 )
				results[0] = 100;
			else{
				results[0] = -100;
				results[1] = 33;
			}
		}
		else if( this.getContract() == GRANDSCHELEM ){
			if( plis >= 13 )
				results[0] = 200;
			else{
				results[0] = -200;
				results[1] = 66;
			}
		}
		else if( this.getContract() == PETITEMISERE){
			results[0] = 18;
			// The second entry is set only when someone did not win: 4 players with 1 winner gives
			// 6 + 3*6 = 24, while 4 winners leave it 0.
			if( nb_players-nb_winners != 0 )
				results[1] = 6 + (nb_players-nb_winners)*6;
			results[2] = -18;
		}
		else if( this.getContract() == GRANDEMISERE){
			results[0] = 36;
			if( nb_players-nb_winners != 0 )
				results[1] = 12 + (nb_players-nb_winners)*12;
			results[2] = -36;
		}
		else if( this.getContract() == GRANDEMISEREETALEE){
			results[0] = 75;
			if( nb_players-nb_winners != 0 )
				results[1] = 16 + (nb_players-nb_winners)*16;
			results[2] = -75;
		}
		else if( this.getContract() == PICCOLO){
			results[0] = 24;
			if( nb_players-nb_winners != 0 )
				results[1] = 8 + (nb_players-nb_winners)*8;
			results[2] = -24;
		}
		return results;
	}

	public int getRank() {
		return this.rank;
	}

}
