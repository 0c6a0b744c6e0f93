package model.client;

import constants.Debug;

import javax.swing.ImageIcon;

import lib.swing.ImageTools;

import model.Player;

public class CPlayer {

	/**
	 * Level width of one rank step.
	 */
	public static final int										DEFAULT_GAP_RANK		= 150;

	/**
	 * Nine rank icons; getRank clamps its result to indexes 0 to 8.
	 */
	public static final ImageIcon[]						RANK_ICON						= new ImageIcon[9];
	static {
		RANK_ICON[0] = ImageTools.getImageIcon("img/rank/rank0.png");
		RANK_ICON[1] = ImageTools.getImageIcon("img/rank/rank1.png");
		RANK_ICON[2] = ImageTools.getImageIcon("img/rank/rank2.png");
		RANK_ICON[3] = ImageTools.getImageIcon("img/rank/rank3.png");
		RANK_ICON[4] = ImageTools.getImageIcon("img/rank/rank4.png");
		RANK_ICON[5] = ImageTools.getImageIcon("img/rank/rank5.png");
		RANK_ICON[6] = ImageTools.getImageIcon("img/rank/rank6.png");
		RANK_ICON[7] = ImageTools.getImageIcon("img/rank/rank7.png");
		RANK_ICON[8] = ImageTools.getImageIcon("img/rank/rank8.png");
	};

	/**
	 * Retourne le rank du joueur
	 * 
	 * @param player
	 * @return le rank du joueur
	 */
	private static int getRank(Player player) {
		// Levels start counting from 850 in steps of 150: level 1000 gives rank 1, level 2500 is
		// capped at 8, and a level under 850 takes rank 0.
		return Math.max(0, Math.min((player.getLevel() - Player.DEFAULT_LEVEL) / DEFAULT_GAP_RANK, RANK_ICON.length - 1));
	}

	/**
	 * @param player
	 * @return l'icone du rang du joueur
	 */
	public static ImageIcon getRankIcon(Player player) {
		return RANK_ICON[getRank(player)];
	}

	/**
	 * @param player
	 * @return l'url de l'avatar du joueur.
	 */
	public static String getAvatarURL(Player player) {
		if (!player.hasAvatar()) {
			return null;
		}
		return new StringBuilder("https://www.cardgames.example/").append(Debug.prefixeSQL).append("avatars/")
				.append(player.getId()).append(".jpg").toString();
	}

}
