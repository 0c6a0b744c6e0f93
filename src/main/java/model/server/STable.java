/*
 * Server-side companion to a Table: it seats players at random free positions, shuffles and deals,
 * finds who won a trick, and computes rating changes when a game ends. computeLevel also stores
 * each player's intermediate values as Scores in a list kept for database insertion. A play timer
 * drives a "slow player" vote. When the timer fires, a new coin is drawn from a counter shared by
 * all tables and sent in a "slow" request to the table's users, under the table lock through the
 * lock monitor. addVoteSlow then counts only votes that carry that latest coin.
 */
package model.server;

import constants.Debug;

import deadlock.LockObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import lib.swing.Timer;
import lib.swing.TimerListener;

import model.Card;
import model.Cards52;
import model.Player;
import model.Table;

import server.WhistServer;

import xml.Request;
import xml.Requests;

public class STable implements TimerListener {
	
	
	public static final int PENALTY_SCORE_QUIT=50;
	public static final int PENALTY_RANK_QUIT=10;
	/**
	 * Base factor of every rating change in computeLevel, multiplied by k1, k2 and the gap between
	 * actual and expected result.
	 */
	public static final int K0=50;
	public static final int NO_SLOW=-1;
	public static final HashMap<Integer, Integer> EXPERIENCE_BONUS = new HashMap<Integer, Integer>(36);
	static  {
		EXPERIENCE_BONUS.put(7, 50);
		EXPERIENCE_BONUS.put(23, 40);
		EXPERIENCE_BONUS.put(39, 40);
		EXPERIENCE_BONUS.put(55, 40);
		EXPERIENCE_BONUS.put(71, 40);
		EXPERIENCE_BONUS.put(87, 40);
		EXPERIENCE_BONUS.put(119, 30);
		EXPERIENCE_BONUS.put(151, 30);
		EXPERIENCE_BONUS.put(183, 30);
		EXPERIENCE_BONUS.put(215, 30);
		EXPERIENCE_BONUS.put(247, 30);
		EXPERIENCE_BONUS.put(311, 20);
		EXPERIENCE_BONUS.put(375, 20);
		EXPERIENCE_BONUS.put(439, 20);
		EXPERIENCE_BONUS.put(503, 20);
		EXPERIENCE_BONUS.put(567, 20);
		EXPERIENCE_BONUS.put(631, 15);
		EXPERIENCE_BONUS.put(695, 15);
		EXPERIENCE_BONUS.put(759, 15);
		EXPERIENCE_BONUS.put(823, 15);
		EXPERIENCE_BONUS.put(887, 15);
		EXPERIENCE_BONUS.put(951, 10);
		EXPERIENCE_BONUS.put(1015, 10);
		EXPERIENCE_BONUS.put(1079, 10);
		EXPERIENCE_BONUS.put(1143, 10);
		EXPERIENCE_BONUS.put(1207, 10);
		EXPERIENCE_BONUS.put(1271, 5);
		EXPERIENCE_BONUS.put(1335, 5);
		EXPERIENCE_BONUS.put(1399, 5);
		EXPERIENCE_BONUS.put(1463, 5);
		EXPERIENCE_BONUS.put(1527, 5);
		EXPERIENCE_BONUS.put(1591, 5);
		EXPERIENCE_BONUS.put(1655, 5);
		EXPERIENCE_BONUS.put(1719, 5);
		EXPERIENCE_BONUS.put(1783, 5);
		EXPERIENCE_BONUS.put(1847, 5);
	}
	
	private Table table;
	@Deprecated
	public Object LOCK_READY;
	
	@Deprecated
	public Object LOCK_QUIT;
	
	@Deprecated
	public Object LOCK_SLOW;
	
	/**
	 * Per-table lock returned by getLock; timerEnd takes it through the lock monitor before
	 * sending to the table's users.
	 */
	private LockObject lockTable;
	
	/*
		id d'appel lors de l'envoi du dernier "vote slow"
	*/	
	private static int slowCoin=0;
	/*
		nombre de votes à JoueurLent par joueur
	 */
	private int[] voteSlow;
	
	/**
	 * Coin of the vote this table has open, and addVoteSlow rejects any other coin; it is 0 until
	 * this table first draws a coin, and the shared counter's first draw is 1.
	 */
	private int lastSlowCoin;
	
	/**
	 * Play timer built with a delay argument of 180000; timerEnd reacts only to this timer.
	 */
	private Timer timerPlay;
	
	private UpdateDB updateDB;
	
	/**
	 * Each table gets its own LockObject named after its id and a four-slot vote counter, one slot
	 * per seat.
	 */
	public STable(Table table) {
		super();
		this.table=table;
		LOCK_READY=new Object();
		this.lockTable = new LockObject("Lock on table "+table.getId());
		LOCK_QUIT=new Object();
		LOCK_SLOW=new Object();
		voteSlow = new int[4];
		lastSlowCoin=0;
		timerPlay=new Timer(this, 180000, false);
	}

	public Table getTable() {
		return table;
		
	}
	
	public LockObject getLock(){
		return lockTable;
	}
	
	
	/**
	 * @param p
	 * @return position du joueur qui vient de s'associer à la table
	 */
	public int addPlayer(Player p){
		// A table with four or more players returns -1 and seats nobody.
		if (table.getPlayerSize()>=4)
			return -1;
		// Collects the seats 0..3 missing from the position map, e.g. seats 0 and 2 taken gives
		// [1, 3].
		LinkedList<Integer> positions=new LinkedList<Integer>();
		for (int i=0;i<4;i++)
			if (!table.getPlayersPosition().containsKey(i))
				positions.add(i);
		
		int position ;
		// Debug mode takes the lowest free seat; otherwise Math.random() in [0,1) times the count
		// gives an index, e.g. 0.7*2 truncates to 1, which is seat 3.
		if (Debug.disableRandomPosition)
			position=positions.get(0);
		else
			position=positions.get((int)(positions.size()*Math.random()));
		table.addPlayer(p, position );
		
		return position;
	}
	
	
	public void melangeAndDistributeCards(){
			// With fewer than 52 cards collected, each player's hand is added back first; a full
			// pile of 52 is then shuffled and dealt, and any other count falls back to dealing a
			// fresh deck prepared by firstGame.
			if (table.getCardPlayed().size()<52)
				for (Player p: table.getPlayers())
					table.getCardPlayed().addCards(p.getCards());
			if (table.getCardPlayed().size()==52){
				table.getCardPlayed().melange();
				table.getCardPlayed().distribute(table);
			}
			else {
				Cards52 deck=new Cards52();
				deck.firstGame();
				deck.distribute(table);
			}
	}
	
	/**
	 * <b>Warning</b> Cette méthode n'est pas threadsafe
	 * @return le joueur qui a gagné le pli 
	 */
	public Player computeFoldWinner(){
		// A discard trick is won by whoever led it.
		if (table.isFoldForDiscard())
			return table.getFirstOfFold();
		Card cardMaxForce=null;
		// A colour of 0 or more is the trump, and the highest-force card of that colour in the
		// trick wins.
		if (table.getGamePlayed().getColor()>=0){
			for (Card c : table.getFoldCardPlayed())
				if (c.getColor()==table.getGamePlayed().getColor()){
				if (cardMaxForce==null  || c.getForce()>cardMaxForce.getForce())
					cardMaxForce=c;
				}
			}
		
		// When no trump card decided it, the leader's last card sets the colour, and the highest
		// force of that colour wins.
		if (cardMaxForce==null){
			int colorPlayed= table.getFirstOfFold().getCards().getLast().getColor();
			for (Card c : table.getFoldCardPlayed())
				if (c.getColor()==colorPlayed){
					if (cardMaxForce==null  || c.getForce()>cardMaxForce.getForce())
						cardMaxForce=c;
				}
		}
		
		// Maps the winning card back to its owner by each player's last card, so those must be the
		// cards of this trick; returns null if none matches.
		for (Player p: table.getPlayers())
			if (p.getCards().getLast().equal(cardMaxForce))
				return p;
		return null;
	}
	
	/**
	 * @return Un tableau de longueur 4 qui contient le delta associé à un joueur à la même position que l'algo dedans
	 */
	
	
	/*ArrayList contenant les informations de la partie pour l'insertion dans la BD*/
	ArrayList<Scores> totalScores = new ArrayList<Scores>();
	
	public int[] computeLevel() {
		
		if (Debug.VERBOSE_LEVEL){
			Date d = new Date();
			System.out.println("CALCUL DES NIVEAUX "+d);
		}
		
		int[] delta=new int[4];
		// Unrated games return all-zero deltas and add nothing to totalScores.
		if (table.isNoLength()){
			if (Debug.VERBOSE_LEVEL)
				System.out.println("Partie non cotée, pas de calcul à faire..");
			return delta; //pas de parties calculée si c'est non côtée
		}
			
		
		int[] points=new int[4];
		double[] result=new double[4];
		int[] score=new int[4];
		
		// Sorted ascending, points[0] is the lowest and points[3] the highest; seats beyond
		// getPlayerSize stay 0 and are sorted too.
		for (int i=0; i<table.getPlayerSize();i++)
			points[i]=table.getPlayer(i).getPoint();
		Arrays.sort(points);
		
		// All equal gives 0.5 each and place 0; middle players get a base plus half their relative
		// place, e.g. points 10,20,30,50: the 30 player has place 20/40=0.5, result
		// 1/3+0.25≈0.583, place 2; the 20 player gets 1/6+0.125≈0.292, place 3.
		for (Player p: table.getPlayers()){
			if (points[0]==points[3])
				result[p.getPosition()]=0.5;
			else if (p.getPoint()==points[0]) {
				result[p.getPosition()]=0;
				score[p.getPosition()] = 4;
			}
			else if (p.getPoint()==points[3]) {
				result[p.getPosition()]=1;
				score[p.getPosition()] = 1;
			}
			else {
				double place=(p.getPoint()-(double)points[0])/(double)(points[3]-points[0]);
				if (p.getPoint()==points[2]) {
					result[p.getPosition()]=1.0/3.0+0.5*place;
					score[p.getPosition()] = 2;
				}
				else if (p.getPoint()==points[1]) {
					result[p.getPosition()]=1.0/6.0+0.5*place;
					score[p.getPosition()] = 3;
				}
			}
		}
		
		if (Debug.VERBOSE_LEVEL){
			System.out.println("POS:\t\t0\t\t1\t\t2\t\t3");
		
			System.out.print("niveaux:\t");
			for (int i=0; i<table.getPlayerSize();i++)
				System.out.print(table.getPlayer(i).getLevel()+"\t\t");
			System.out.println();
		
			System.out.print("points:\t\t");
			for (int i=0; i<table.getPlayerSize();i++)
				System.out.print(table.getPlayer(i).getPoint()+"\t\t");
			System.out.println();
		
			System.out.print("resultat:\t");
			for (int i=0; i<result.length;i++)
				System.out.print(result[i]+"\t");
			System.out.println();
		}

		// The number of rounds played scales every change through k2.
		int length= table.getNumRoundPlayed();
		double k2=k2(length);
		
		if (Debug.VERBOSE_LEVEL){
			System.out.println("K2:\t\t"+k2);
			System.out.println();
		}
		
		for (Player p: table.getPlayers()){
			double average=0;
			for (Player l: table.getPlayers()){
				if (l.getId()!=p.getId())
					average+=l.getLevel();
			}
			// Divides by 3 regardless of player count, so it is the mean of the three opponents at
			// a full table.
			average/=3;
			double x=p.getLevel()-average;
			// Gap clamped to ±350, keeping the expected outcome 0.001*x+0.5 within 0.15..0.85;
			// e.g. a player 100 above the opponents expects 0.6.
			if (x<-350)
				x=-350;
			else if (x>350)
				x=350;
		
			double outcome=0.001*x+0.5;
			
			double k1;
			// Newer players (experience under 300) move fastest at 1.2; otherwise levels from 2400
			// use 0.6, from 2000 use 0.8, and the rest use 1.
			if (p.getExperience()<300)
				k1=1.2 ;
			else if (p.getLevel()>=2400) 
				k1=0.6;
			else if (p.getLevel()>=2000) 
				k1=0.8; 
			else
				k1=1;
			
			// E.g. k1=1, k2=1, result 1, outcome 0.6 gives round(50*0.4)=20.
			delta[p.getPosition()]=(int)Math.round(K0*k1*k2*(result[p.getPosition()]-outcome));
			
			// A change that would drop the level below Player.DEFAULT_LEVEL is cut so the level
			// lands exactly on it.
			if (p.getLevel()+delta[p.getPosition()] <Player.DEFAULT_LEVEL)
				delta[p.getPosition()]=Player.DEFAULT_LEVEL-p.getLevel();
			
			// Second place gains at least 5 and third place loses at most 10; these run after the
			// floor and can override it.
			if (score[p.getPosition()] == 2) {
				if (delta[p.getPosition()] < 5) {
					delta[p.getPosition()]=5;
				}
			}
			else if (score[p.getPosition()] == 3) {
				if (delta[p.getPosition()] < -10) {
					delta[p.getPosition()]=-10;
				}
			}
			
			/*Ajout des informations au scores total*/
			// Saves every value of the step so it can be written to the database later; the list
			// grows with every call.
			totalScores.add(new Scores(p, table, p.getPosition(), average, x, outcome, k1, delta[p.getPosition()], table.getPlayer(p.getPosition()).getPoint()));
			
			if (Debug.VERBOSE_LEVEL){
				System.out.println("Place: "+score[p.getPosition()]);
				System.out.println("POS:\t\t"+p.getPosition());
				System.out.println("moyenne\t\t"+average);
				System.out.println("x\t\t"+x);
				System.out.println("res. att.\t"+outcome);
				System.out.println("k1\t\t"+k1);
				System.out.println("DELTA\t\t"+delta[p.getPosition()]);
				System.out.println();
			}
			
		}
		// Indexed by seat position, not by player order.
		return delta;
		
	}


	/**
	 * Grows with game length: up to 4 rounds 0.35, 8 gives 0.5, 12 gives 0.65, 16 gives 0.8, 20
	 * gives 0.9, and longer games give 1; e.g. 10 rounds gives 0.65.
	 */
	public double k2(int length) {
		double k2;
		if (length<=4)
			k2=0.35;
		else if (length<=8)
			k2=0.5;
		else if (length<=12)
			k2=0.65;
		else if (length<=16)
			k2=0.8;
		else if (length<=20)
			k2=0.9;
		else
			k2=1;
		return k2;
	}
	
	/*
	 * @return id d'appel du vote
	 */
	private synchronized int getSlowCoin() {
		// Starts a new vote; votes carrying an older coin are rejected from then on.
		// The counter is shared by every table.
		synchronized (STable.class) {
			// The class lock guards the static counter, because the method's own lock only covers
			// this table.
			slowCoin ++;
			lastSlowCoin=slowCoin;
		}
		return lastSlowCoin;
	}
	
	/**
	 * A vote counts only with the current coin; a second vote against the same seat (0..3) returns
	 * true, clears all counts and draws a fresh coin, so older votes stop counting.
	 */
	public synchronized boolean addVoteSlow( int positionPlayer, int coin){
		if (coin!= lastSlowCoin)
			return false;
			voteSlow[positionPlayer]++;
			boolean eject= voteSlow[positionPlayer] >=2;
			if (eject) {
				for (int i=0;i<voteSlow.length; i++)
					voteSlow[i]=0;
				getSlowCoin();
		}
		return eject;
	}
	
	public void restartTimerPlay() {
		timerPlay.restart();
	}
	
	public void stopTimerPlay(){
		timerPlay.stop();
	}

	@Override
	public void timerEnd(Timer timer) {
		if (timer==timerPlay){
			// Stops the timer, then opens a new vote; the monitor is told of the request before
			// the synchronized block, of acquisition inside it and of release after it.
			stopTimerPlay();
			Request req = new Request("slow");
			req.add("coin", getSlowCoin());
			WhistServer server = WhistServer.getInstance();
			int lockID = server.getLockMonitor().requestLock(getLock());
			synchronized (getLock()) {
				server.getLockMonitor().getLock(lockID);
				WhistServer.getInstance().users.send(table, new Requests(req));
			}
			server.getLockMonitor().releaseLock(lockID);
		}
	}
	
	/**
	 * Returns the live list, so callers see later additions and can change it.
	 */
	public ArrayList<Scores> getTotalScores() {
		return totalScores;
	}
}
