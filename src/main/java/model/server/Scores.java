/*
 * Record of one player's rating step in one game, built by STable.computeLevel for later database
 * insertion. It holds the seat, the opponents' average level, the clamped level gap, the expected
 * result, k1, the final change and the player's points. Every field has a getter and a setter, and
 * nothing is derived.
 */
package model.server;

import model.Player;
import model.Table;

public class Scores{
	
	/**
	 * The player's points in the game, read from the table at the player's seat.
	 */
	private int points;		
	private Player player = null;
	private Table table = null;
	private int pos;
	private double average;
	private double x;
	/**
	 * Expected result, passed to the constructor as res.
	 */
	private double resAtt;
	private double k1;
	private int delta;
	
	
	public Scores(Player p, Table t, int pos, double average, double x, double res, double k1, int delta, int points) {
		this.points=points;
		this.player=p;
		this.table=t;
		this.pos=pos;
		this.average=average;
		this.x=x;
		this.resAtt= res;
		this.k1=k1;
		this.delta=delta;
	}

	
	
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getResAtt() {
		return resAtt;
	}

	public void setResAtt(double resAtt) {
		this.resAtt = resAtt;
	}

	public double getK1() {
		return k1;
	}

	public void setK1(double k1) {
		this.k1 = k1;
	}

	public int getDelta() {
		return delta;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}


}
