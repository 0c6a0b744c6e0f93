package model.client;

/**
 * One score line: four scores indexed by seat relative to me, 0 being me.
 */
public class ScoreRow {

	public boolean	isTotal	= false;
	public String		contract;
	public int[]		score		= new int[4];

	public ScoreRow() {
		for (int i = 0; i < score.length; i++) {
			score[i] = 0;
		}
	}

	/** Remettre à zéro le score des joueurs */
	public void clearScore() {
		for (int i = 0; i < score.length; i++) {
			score[i] = 0;
		}
	}
}
