package model.client;

import client.MVC.WhistModel;

import java.util.HashMap;
import java.util.Map;

import model.MyListModel;
import model.Player;
import model.Position;

/**
 * Score table for the current table, with one running total row.
 */
public class Scores {
	private MyListModel<ScoreRow>	listModel	= new MyListModel<ScoreRow>();
	private ScoreRow							totaux		= new ScoreRow();

	public Scores() {
		totaux.isTotal = true;
		totaux.contract = CTable.SCORE_RESTORE_LABEL;
	}

	public void initTable() {
		listModel.clear();
		totaux.clearScore();
	}

	/**
	 * Ajoute les points obtenus dans cette partie
	 * 
	 * @param game
	 * @param points
	 */
	public void roundFinished(String game, HashMap<Integer, Integer> points) {
		WhistModel whist = WhistModel.getInstance();
		int pos;
		/* Ajouter les points de cette manche dans la colonne. */
		ScoreRow row = new ScoreRow();
		row.contract = game;
		for (Map.Entry<Integer, Integer> point : points.entrySet()) {
			// Renvoie leur position par rapport à la notre
			Player me = whist.me;
			Position myPosition = me.getPositionP();
			// Absolute seat positions are turned into seats relative to me so columns match the
			// display.
			pos = myPosition.getRelativeComparedToPlayer(point.getKey());
			row.score[pos] = point.getValue();
			// Ajout au total
			totaux.score[pos] += point.getValue();
		}
		listModel.addElement(row);
	}

	public MyListModel<ScoreRow> getListModel() {
		return listModel;
	}

	public ScoreRow getTotaux() {
		return totaux;
	}
}
