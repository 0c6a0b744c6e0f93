package client.MVC;

import client.Client;
import client.WelAppInterface;

import constants.Const;
import constants.Debug;
import constants.Version;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import model.Bids;
import model.Cards13;
import model.ConfirmationDialog;
import model.ConfirmationListener;
import model.ErrorDialog;
import model.Game;
import model.InfoDialog;
import model.Messages;
import model.Player;
import model.Position;
import model.ReconnectDialog;
import model.ReconnectListener;
import model.Table;
import model.client.CTable;

public class WhistController extends WhistControllerInterface implements EventListener, ConfirmationListener, ReconnectListener {

  /**
   * ID du joueur actuel
   */
  private int myId;

  /**
   * Vrai si je suis admin.
   */
  private boolean iAmAdmin;

  /**
   * Serveur en cours de reboot ?
   */
  private boolean isReboot;


  /**
   * Ref sur l'applet.
   */
  private WelAppInterface welApp;

  /**
   * Ref sur le client qui véhicule les évènements reseaux, liens avec le serveur.
   */
  private Client client;

  /**
   * Model de la partie.
   */
  private WhistModel whist;

  /**
   * Interface graphique
   */
  private GUI gui;

  /**
   * Controlleur de la partie : les actions de l'utilisateur et les signaux du serveur passent par ici, et les réponses du serveur sont utilisées pour mettre à jour le model de la partie.
   *
   * @param welApp applet dans laquelle ce jeu sera intégré.
   * @param whistModel model de la partie.
   * @param gui interface graphique.
   */
  public WhistController(WelAppInterface welApp, WhistModel whistModel, GUI gui) {
    this.welApp = welApp;
    isReboot = false;
    this.whist = whistModel;
    this.gui = gui;
    myId = -1;
    iAmAdmin = false;
    gui.addListener(this);
  }

  public void setClient(Client client) {
    this.client = client;
  }

  /**
   * Teste si l'on est en début de partie ou pas, pour proposer la reconnexion à une partie en cours, ou pas.
   *
   * @return vrai si il faut lancer la reconnexion.
   */
  @Override
  public boolean shouldReconnect() {
    System.out.println("Should reconnect !");
    boolean reconnect = false;
    // A reconnection is offered only for a table that had started and is not finished; before the
    // start or after the end a fresh login is enough.
    reconnect = whist.me != null && whist.me.getTable() != null && whist.me.getTable().wasReady() && !whist.me.getTable().isTableFinished();
    reconnect = reconnect && Debug.enableReconnexion;
    if (reconnect) {
      // The dialog gets a delay of 180 and this controller as its listener for the answer.
      gui.showMessage(new ReconnectDialog(180, this));
    }
    System.out.println("Reconnexion status:" + reconnect);
    return reconnect;
  }

  @Override
  public void receiveInitPlayers() {
    whist.players.clear();
    whist.players.put(whist.me);
  }

  @Override
  public void receiveInitTables() {
    whist.tables.clear();
  }

  @Override
  public void loadingFinished() {
    whist.tables.updateAll();
    gui.showPanel(GUI.PANEL_MY_PROFIL);
    gui.showPanel(GUI.PANELCHAT);
    gui.showPanel(GUI.PANELANNOUNCEMENT);
    gui.focus();
  }

  @Override
  public void receiveConnect(boolean success, int code, boolean admin, boolean restore) {
    boolean auto = (welApp.getType() == Version.APPLICATION && Debug.sendAutomaticConnexion);
    if (auto) {
      client.autoConnect(!success);
    }
    // In automatic connection mode a failed attempt is left to autoConnect, which has already been
    // called with true to retry; the error message and the client stop only happen outside auto
    // mode.
    if (!auto || (auto && success)) {
      if (success) {
        gui.cancelError(Messages.SERVER_OUT);
        myId = code;
        iAmAdmin = admin;
        if (iAmAdmin) {
          gui.showAdmin();
        }
        if (gui.hasBuiltErrors()) {
          for (Throwable t : gui.getBuiltErrors()) {
            client.sendException(t);
          }
          // Errors gathered while the interface was built are reported to the server, then the
          // method returns early. A success with no such errors simply falls through.
          return;
        }
      } else {
        gui.showMessage(code);
        // A refused connection shows the message for the returned code and stops the client, so no
        // further server events are handled.
        client.stopClient();
      }
    }
  }

  /**
   * @param id identifiant du joueur.
   * @param username nom du joueur.
   * @return le nouveau joueur.
   */
  @Override
  public Player receiveNewPlayer(int id, String username, int level, int experience, boolean avatar, boolean initGame, boolean paid, boolean mute, boolean admin) {
    if (username == null) {
      throw new IllegalArgumentException("username ne peut pas \u00eatre null");
    }
    // On ajarde le nouveau player
    Player p = new Player(id, username);
    p.setLevel(level);
    p.setPaid(paid);
    p.setExperience(experience);
    p.setAvatar(avatar);
    p.setMute(mute);
    p.setAdmin(admin);
    whist.players.put(p);
    // Si c'est MOI
    if (id == myId) {
      // me is read back from the player map rather than taken from p, so it always points to
      // whatever the map holds for my id. The Bids object is rebuilt for the new me.
      whist.me = whist.players.get(id);
      // The admin flag from the connect reply overrides the one sent with the player data for my
      // own entry.
      whist.me.setAdmin(iAmAdmin);
      whist.me.addListener(gui);
      whist.bids = new Bids(whist.me);
      gui.meIsSet();
    }
    return p;
  }

  @Override
  public void setPanelTableNewComponent(Player p) {
    gui.setPanelTableNewComponent(p);
  }

  /**
   * @param idPlayer identifiant du joueur qui a quitté.
   */
  @Override
  public void receivePlayerQuit(int idPlayer) {
    // check sur la donnée
    if (!whist.players.contains(idPlayer)) {
      return;
    }
    // Suppression
    whist.players.remove(idPlayer);
    // Si je suis celui qui quitte
    if (idPlayer == myId) {
      menuQuit();
    }
  }

  @Override
  public void receiveUserMute(int idPlayer, boolean mute) {
    // For another player, p comes from the map with no check, so an unknown id fails on setMute
    // below. My own mute goes through whist.me and also shows a message.
    Player p = whist.players.get(idPlayer);
    if (idPlayer == myId) {
      whist.me.setMute(mute);
      if (mute) {
        gui.showMessage(Messages.MUTED);
      } else {
        gui.showMessage(Messages.UNMUTED);
      }
    } else {
      p.setMute(mute);
    }
    whist.profile.profileUpdated(p);
    gui.repaintPanel(GUI.PANELUSERS);
  }

  @Override
  public void receiveNewTableCreated(int idTable, int position) {
    // On clean le chat de table
    whist.chat.clearTable();
  }

  @Override
  public void receiveNewTableExists(int idTable, int length, boolean initGame, boolean alreadyReady, int roundPlayed, int minlevel) {
    // crée une table
    Table tab = new Table(idTable, length, 0);
    tab.setMinlevel(minlevel);
    if (alreadyReady) {
      tab.setWasReady();
      tab.setNumRoundPlayed(roundPlayed);
    }
    whist.tables.put(tab, !alreadyReady, initGame);
  }

  @Override
  public void receiveJoinTable(boolean success, int error) {
    if (success) {
      whist.chat.clearTable();
    } else {
      gui.showMessage(error);
    }
  }

  /**
   * @param idPlayer identifiant du joueur qui a rejoint la table.
   * @param idTable identifiant de la table.
   */
  @Override
  public void receivePlayerJoinTable(int idPlayer, int idTable, int position, boolean initGame, boolean restore) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    if (!whist.tables.contains(idTable)) {
      throw new IllegalArgumentException("L'id de cette table est inconnu : " + idTable);
    }
    // Si c'est moi, je m'abonne aux évènements de la table
    Table tab = whist.tables.get(idTable);
    if (idPlayer == myId) {
      // Only my own table sends its events to the GUI; the listener is removed again in
      // receivePlayerQuitTable.
      tab.addListener(gui);
    }
    Player player = whist.players.get(idPlayer);
    // On a restore the player is already seated at the table, so adding him again is skipped; the
    // table, player list and profile are still refreshed.
    if (!restore) {
      tab.addPlayer(player, position);
    }
    // maj
    whist.tables.update(tab);
    whist.players.moveTable(player);
    whist.profile.profileUpdated(player);
  }

  @Override
  public void receiveTableReady(int idTable) {
    if (whist.me.getTable() != null && whist.me.getTable().getId() == idTable) {
      whist.scores.initTable();
      client.setPingDelay(Const.DELAY_PING_SHORT);
    }
    whist.tables.get(idTable).setTableReady();
    // Once a table is ready it can no longer be joined, so it is taken out of the table list shown
    // to the user.
    whist.tables.removeFromGUI(idTable);
    whist.profile.profileUpdated(whist.tables.get(idTable));
  }

  /**
   * @param idPlayer identifiant du joueur qui a quitté la table.
   */
  @Override
  public void receivePlayerQuitTable(int idPlayer, boolean bySlow) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    Player player = whist.players.get(idPlayer);
    Table table = player.getTable();
    if (table == null) {
      throw new IllegalArgumentException("Le joueur n'est pas à une table");
    }
    // The player is removed from the table before moveTable and the table update, so both see the
    // seat as free.
    table.removePlayer(player);
    if (myId == idPlayer) {
      table.removeListener(gui);
      client.setPingDelay(Const.DELAY_PING_LONG);
      if (!bySlow) {
        // A player removed for slowness stays on the current panel; a normal leave goes back to
        // the table list.
        gui.showPanel(GUI.PANELTABLEOPEN);
      }
    }
    whist.players.moveTable(player);
    whist.tables.update(table);
    whist.profile.profileUpdated(player);
  }

  /**
   * @param idTable identifiant de la table à supprimer.
   */
  @Override
  public void receiveCloseTable(int idTable) {
    // Si la table n'existe plus...
    if (!whist.tables.contains(idTable)) {
      return;
    }
    whist.tables.remove(idTable);
  }

  /**
   * @param idPlayer le joueur qui est pret a jouer.
   */
  @Override
  public void receiveReady(int idPlayer) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    Table table = whist.players.get(idPlayer).getTable();
    table.addPlayerReady(whist.players.get(idPlayer));
  }

  /**
   * Réception des cartes de la nouvelle donne.
   */
  @Override
  public void receiveCards(String cards, boolean lastNotPlayed, boolean trou, int posPlayerTroued, int posPlayerBouche, int firstOfRound) {
    if (whist.me.getTable() == null) {
      return;
    }
    whist.me.getCards().newGameAndSort(cards);
    whist.me.getTable().newRound(lastNotPlayed);
    // -1 means no first player was given for the round, and the hand is left as it is.
    if (firstOfRound != -1) {
      whist.me.getTable().setHand(firstOfRound);
    }
    whist.cards.newGame(whist.me.getCards());
    whist.bids.newRound(trou, posPlayerTroued, posPlayerBouche);
  }

  @Override
  public void receiveBidding(String bidding, int idPlayer) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    if (!Game.contains(bidding)) {
      throw new IllegalArgumentException("Le code de ce jeu est inconnu : " + bidding);
    }

    if (whist.me.getTable() == null) {
      return;
    }
    // computeNextSpeaker returns 1 when everyone passed and 2 when the bidding is over; any other
    // value means bidding goes on and nothing is sent here.
    int result = CTable.computeNextSpeaker(whist.me.getTable(), whist.bids, bidding, whist.players.get(idPlayer), whist.me.getPosition());
    // 1 : tout le monde passe, 2 : fin des enchères
    if (result == 1) {
      // Everyone passed, so this client asks straight away for the next round; true marks it as a
      // round with no play.
      client.sendNextRound(true);
      gui.showPanel(GUI.PANELGAMETRAY);
    } else if (result == 2) {
      Game gamePlayed = whist.me.getBidsList().getLast();
      LinkedList<Integer> attackerPositions = CTable.computeAttackers(whist.me, whist.bids, gamePlayed);
      client.sendBiddingFinal(gamePlayed.getCode(), attackerPositions);
      // The final bidding is sent to the server and then applied locally at once, so this client
      // does not wait for its own message to come back.
      receiveBiddingFinal(gamePlayed.getCode(), attackerPositions);
    }
  }

  @Override
  public void receiveBiddingFinal(String bidding, LinkedList<Integer> attackers) {
    // check sur les données
    if (!Game.contains(bidding)) {
      throw new IllegalArgumentException("Le code de ce jeu est inconnu : " + bidding);
    }
    // On convertit en joueurs les int
    LinkedList<Player> players = new LinkedList<Player>();
    for (Integer pos : attackers) {
      // Attackers arrive as seat positions and are turned into players of my table, so this needs
      // me to be seated.
      players.add(whist.me.getTable().getPlayer(pos));
    }

    // on lance le temps de jeu
    whist.me.getTable().playTime(Game.getGame(bidding), players);
  }

  /**
   * @param card la carte jouée par un joueur.
   * @param idPlayer identifiant du joueur qui a joué la carte.
   */
  @Override
  public void receivePlayCard(String card, int idPlayer) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }

    // on envoie aux cartes
    whist.cards.playCard(
      whist.players.get(idPlayer).getRelativePosition(whist.me),
      card,
      (whist.players.get(idPlayer).getTable().getNumCards() == 0));
    // on envoie à la table
    whist.players.get(idPlayer).getTable().playCard(card, whist.players.get(idPlayer).getPosition());
  }

  /**
   *
   * @param position position Absolue du joueur montrant son jeu.
   * @param cards cartes du joueur montrant son jeu.
   */
  @Override
  public void receiveShowGame(int position, String cards) {
    // position relative
    Position pos = new Position(position);
    int posRelative = pos.getRelativeComparedToMe(whist.me);
    // on évite se s'afficher soi même mdr
    if (posRelative == 0) {
      return;
    }
    // jeu global
    Cards13 game = new Cards13(cards);
    // An empty or unreadable hand gives nothing to display, so it is skipped.
    if (game.size() <= 0) {
      return;
    }
    game.sortByColors();
    // Envoie des cartes
    whist.cards.showGame(posRelative, game);
    // petite fleche dans la table
    CTable.showGame(whist.me.getTable(), posRelative);
  }

  /**
   *
   * @param idPlayer identifiant du joueur qui a win le pli.
   */
  @Override
  public void receivePliWinner(int idPlayer) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }

    // on envoie aux cartes, de maniere à ce qu'elles affiche le vainqueur.
    whist.cards.pliWon();

    // on envoi à la table du gagnant, pour l'affichage des plis pris.
    whist.players.get(idPlayer).getTable().takeFold(whist.players.get(idPlayer));
  }

  /**
   * Round terminé, envoi des points.
   *
   * @param points points de la manche.
   * @param fake vrai si on veut juste afficher une reduction de score.
   *
   */
  @Override
  public void receivePoints(HashMap<Integer, Integer> points, boolean fake, boolean restore) {
    if (whist.me.getTable() != null) {
      // The round label is the departure penalty for a fake round, empty on a restore, and
      // otherwise the name of the game played.
      whist.scores.roundFinished(fake ? CTable.PENALITY_LABEL : (restore ? CTable.SCORE_RESTORE_LABEL : whist.me.getTable().getGamePlayed().getName()), points);
      whist.me.getTable().closeRound(fake);
      whist.profile.profileUpdated(whist.me.getTable());
    }
  }

  /**
   * @param idPlayer identifiant du joueur.
   */
  @Override
  public void receiveNextRoundReady(int idPlayer) {
    // check sur les données
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    whist.players.get(idPlayer).getTable().addPlayerReadyForNextRound(whist.players.get(idPlayer));
  }

  @Override
  public void receiveRestore(Cards13 previousCards, int foldsAtt, int foldsAdv, int hand) {
    if (whist.me.getTable() == null) {
      throw new IllegalArgumentException("restore alors que ma table est nulle.");
    }
    whist.me.getTable().restore(previousCards, foldsAtt, foldsAdv, hand);
    whist.cards.newLatestPlayed(previousCards);
  }

  /**
   * Quand le seveur nous dit si l'on joue trop lentement. Envoie au serveur la position du joueur qui ralentit la table.
   */
  @Override
  public void receiveSlow(int coin) {
    if (whist.me.getTable() != null) {
      // Once play is over, the slow player is the first one not yet ready for the next round; only
      // one position is sent. While play goes on, it is the player who has the hand.
      if (whist.me.getTable().isPlayTimeFinished()) {
        // on parcours les joueurs, et on cherche ceux qui ne sont pas prets pour le next round. Celui sera celui qui quite le round.
        for (Player p : whist.me.getTable().getPlayers()) {
          if (!p.isReadyForNextRound()) {
            client.sendSlow(p.getPosition(), coin);
            break;
          }
        }
      } else {
        // c'est au joueur qui a la main
        client.sendSlow(whist.me.getTable().getHand().getValue(), coin);
      }
    }
  }

  @Override
  public void receiveLevel(int idPlayer, int delta, boolean bonus, boolean kick, boolean slow, int idBad) {
    // checks
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }

    // modifie le niveau
    Player player = whist.players.get(idPlayer);
    player.addLevel(delta);


    if (idPlayer == whist.me.getId()) {
      StringBuffer message = new StringBuffer();
      if (kick) {
        if (idPlayer == idBad) {
          message.append("Vous avez été éjecté de la table. ");
        } else {
          message.append(whist.players.get(idBad).getShortUsername()).append(" a été éjecté de la table. ");
        }
      } else if (slow) {
        if (idPlayer == idBad) {
          message.append("Vous avez été éjecté de la table car vous êtes trop lent à jouer. ");
          System.out.println("Joueur Trop lent");
        } else {
          message.append(whist.players.get(idBad).getShortUsername()).append(" a été éjecté de la table car il était trop lent à jouer. ");
        }
      }
      if (!bonus) {
        message.append("Vous ");
        if (delta >= 0) {
          message.append("gagnez ");
        } else {
          message.append("perdez ");
        }
        message.append(Math.abs(delta));
        message.append(" points, votre niveau est à présent de ").append(player.getLevel()).append(".");
      } else {
        message.append("Félicitations, ceci est votre ").append(player.getExperience()).append("ème donne! ").append("Vous recevez un bonus de ").append(delta).append(", votre niveau est à présent de ").append(player.getLevel()).append(".");
      }
      // Non-short-circuit operators; with booleans the result is the same as || and &&.
      if ((kick | slow) & (idPlayer == idBad)) {
        gui.showMessage(new ErrorDialog(message.toString(), true, false));
      } else {
        gui.showMessage(new InfoDialog(message.toString(), true, true));
      }
    }
    whist.profile.profileUpdated(player);
    // The single & evaluates both sides, but this does not matter since the comparison that
    // follows is guarded by &&.
    if (player.getTable() != null & whist.me.getTable() != null && player.getTable().getId() == whist.me.getTable().getId()) {
      whist.profile.profileUpdated(player);
    }
  }

  @Override
  public void receiveExperience(int idPlayer, int exp) {
    if (!whist.players.contains(idPlayer)) {
      throw new IllegalArgumentException("L'id de ce joueur est inconnu : " + idPlayer);
    }
    Player player = whist.players.get(idPlayer);
    player.setExperience(exp);
    whist.profile.profileUpdated(player);
  }

  /**
   * @param idTable identifiant de la table qui rejoue une nouvelle manche.
   */
  @Override
  public void receiveTableRound(int idTable) {
    // check sur les données
    if (!whist.tables.contains(idTable)) {
      throw new IllegalArgumentException("L'id de cette table est inconnu : " + idTable);
    }
    whist.tables.get(idTable).closeRound(false);
    whist.profile.profileUpdated(whist.tables.get(idTable));
  }

  @Override
  public void receivePlayerBlocked(int idBlocked) {
    whist.me.addBlocked(idBlocked);
    gui.repaintPanel(GUI.PANELUSERS);
    gui.repaintPanel(GUI.PANELTABLEOPEN);
    gui.repaintPanel(GUI.SPEC_PANEL_PLAYER_IN_TABLE);
  }

  @Override
  public void receivePlayerGhost(int idGhost) {
    whist.me.addGhost(idGhost);
    gui.repaintPanel(GUI.PANELUSERS);
    gui.repaintPanel(GUI.PANELTABLEOPEN);
    gui.repaintPanel(GUI.SPEC_PANEL_PLAYER_IN_TABLE);
  }

  @Override
  public void receivePlayerAlive(int idAlive) {
    whist.me.removeGhost(idAlive);
    gui.repaintPanel(GUI.PANELUSERS);
    gui.repaintPanel(GUI.PANELTABLEOPEN);
    gui.repaintPanel(GUI.SPEC_PANEL_PLAYER_IN_TABLE);
  }

  @Override
  public void receiveChat(int channel, int idPlayer, String text) {
    Boolean inserted = false;
    Boolean isAdmin = whist.me.isAdmin();
    Boolean isBlocked = whist.me.getBlocked().contains(idPlayer);
    Boolean isGhost = whist.me.getGhosts().contains(idPlayer);
    // Chat from blocked or ghost players is never inserted, and the sound plays only when the chat
    // accepted the text.
    if (!isBlocked && !isGhost) {
      inserted = whist.chat.insert(channel, whist.players.get(idPlayer), text);
    }
    if (!isBlocked && !isGhost && inserted) {
      attractAttentionOfUser();
    }
  }

  @Override
  public void receiveReboot() {
    isReboot = true;
    showError(Messages.SERVER_REBOOT);
  }

  @Override
  public void receiveAdminMsg(int id, String opt) {
    if (id == Messages.LAST_SERVER_REBOOT_SCHEDULED) {
      // Message 18 warns of a short server pause; opt is put in place of %S%.
      ErrorDialog ed = new ErrorDialog(Messages.LAST_SERVER_REBOOT_SCHEDULED, Messages.insertOption("Salondecartes.example sera suspendu un court instant vers %S%. Vous pourrez vous reconnecter quelques minutes plus tard.", opt));
      gui.showMessage(ed);
    }
  }

  @Override
  public boolean isReboot() {
    return isReboot;
  }

  @Override
  public void showError(int error) {
    gui.showMessage(error);
  }

  public void connectToServer(String login, String password) {
    gui.cancelError(Messages.LOGIN_NULL_USERNAME_OR_PASSWORD);
    gui.cancelError(Messages.LOGIN_BAD_USERNAME_OR_PASSWORD);
    gui.cancelError(Messages.LOGIN_USERNAME_ALREADY_IN_USE);
    if (client.startClient()) {
      client.sendLogin(login, password, false);
    }
  }

  @Override
  public boolean menuReconnect() {
    System.out.println("Client action restart");
    return client.restartClient(whist.me.getId());
  }

  /**
   * Action utilisateur :
   * déconnexion demandée par l'utilisateur. On ferme l'interface et on arrête le client.
   */
  public void menuQuit() {
    gui.dispose();
    client.stopClient();
    // Type 2 is the same value that enables automatic connection above; only in that mode is the
    // JVM exited.
    if (Version.APPLICATION == welApp.getType()) {
      System.exit(0);
    }
  }

  /**
   * Utilisateur a enter dans le chat.
   *
   * @param texte texte du chat.
   * @param channel channel où ce chat.
   */
  public void speakInChat(String texte, int channel) {
    // envoi
    client.sendChat(texte, channel);
  }

  /**
   * Utilisateur a appuyé sur le bouton leave ou a cliquer sur la table libre.
   */
  public void menuQuitTable() {
    // Si je ne suis a aucune table, retour au panel des tables
    if (whist.me.getTable() == null) {
      gui.showPanel(GUI.PANELTABLEOPEN);
      return;
    }
    // Si c'est pendant la partie je demande confirmation
    if (whist.me.getTable().isReady() & !whist.me.getTable().isTableFinished() & !whist.me.getTable().isNoLength() & !Debug.disableWarningQuit) {
      gui.showMessage(new ConfirmationDialog("Etes-vous sur de vouloir quitter la partie en cours?", this));
    } else {
      menuQuitTableConfirm();
    }
  }

  @Override
  public void getConfirmation(ConfirmationDialog cd, boolean confirmation) {
    // Confirmation de Quitter la table pendant une partie
    if ((cd == Messages.getMessage(Messages.LAST_CONFIRMATION_DIALOG)) & confirmation) {
      menuQuitTableConfirm();
    }
  }

  private void menuQuitTableConfirm() {
    // Retour creer/rejoindre table
    receivePlayerQuitTable(myId, false);
    client.sendQuitTable();
  }

  /**
   * Utilisateur veut suivre un lien hypertext
   *
   * @param url URL à suivre
   */
  public void menuLink(java.net.URL url) {
    welApp.showDocument(url);
  }

  /**
   * Utilisateur veut créer une table : change de panel.
   */
  public void menuWantCreateTable() {
    gui.cancelError(Messages.TABLE_SAME_IP);
    gui.cancelError(Messages.TABLE_FULL);
    if (whist.me.getTable() != null) {
      menuQuitTable();
    }
    gui.showPanel(GUI.PANELNEWTABLE);
  }

  /**
   * L'utilisateur a demandé a créer la table.
   *
   * @param length nbre de points requis pour remporter la partie.
   */
  public void menuCreateTable(String length, String level, String minlevel) {
    gui.showPanel(GUI.PANELTABLEOPEN);
    client.sendNewTable(length, level, minlevel);
  }

  /**
   * Utilisateur a demandé a rejoindre la table.
   *
   * @param id numéro de la table req.
   */
  public void menuJoinTable(int id) {
    gui.cancelError(Messages.TABLE_SAME_IP);
    gui.cancelError(Messages.TABLE_FULL);
    if (whist.me.getTable() != null) {
      menuQuitTable();
    }
    client.sendJoinTable(id);
  }

  /**
   * Rejoint la première table existante qui n'a pas encore démarré.
   */
  @Override
  public void joinTable() {
    if (!Debug.sendAutomaticTable) {
      throw new UnsupportedOperationException("Doit etre en conf auto");
    }
    int id = 0;
    // Scans ids 0 to 999 for the first table that exists and was never ready. If none matches, the
    // loop stops with id 1000 and a join is still sent for that id.
    while (id < 1000 && (!(whist.tables.contains(id) && !whist.tables.get(id).wasReady()))) {
      id++;
    }
    menuJoinTable(id);
  }

  /**
   * Le client se déclare prêt et le signale au serveur.
   */
  public void menuReady() {
    // Marked ready locally before the server is told, as the bidding and card plays are.
    receiveReady(whist.me.getId());
    client.sendReady();
  }

  /**
   * Enchaire en appellant l'action de menu.
   *
   * @param bidding le code String oké par l'utilisateur.
   */
  public void proposeBidding(String bidding) {
    client.sendBidding(bidding);
    receiveBidding(bidding, whist.me.getId());
  }

  /**
   * Jouer la carte. Si la carte ne peut pas être jouée, on réactive le clic
   * pour que le joueur rejoue ; sinon on la poste au serveur.
   *
   * @param card Carte que le joueur veut jouer.
   */
  public void menuPlayCard(String card) {
    if (whist.me.getTable() != null) {
      // A rejected card brings back clicking so that the player can choose again; nothing is sent.
      if (!whist.cards.canPlayCard(card)) {
        gui.showMessageOnTray(Messages.CANT_PLAY_CARD);
        whist.cards.setClicEnabled(true);
      } else {
        client.sendPlayCard(card);
        receivePlayCard(card, whist.me.getId());
      }
    }
  }

  /**
   * On s'est cliqué sur le bouton "Suivant" du panel score. Le client est maintenant prét pour une nouvelle manche : il le signale et clean ses cartes.
   */
  public void menuReadyForNextRound() {
    client.sendNextRound(false);
    whist.cards.clearAll();
    receiveNextRoundReady(whist.me.getId());
  }

  /**
   *
   * @param time délai avant le reboot
   */
  public void menuAdminReboot(int time) {
    if (whist.me.isAdmin()) {
      client.sendAdminReboot(time);
      receiveReboot();
    }
  }

  public void menuAdminMessage(int id, String option) {
    if (whist.me.isAdmin()) {
      client.sendAdminMessage(id, option);
      receiveAdminMsg(id, option);
    }
  }

  public void menuVoteKick(int id) {
    client.sendVoteForKick(id);
    Player kicked = whist.players.get(id);
    // The vote is recorded locally at once; this needs me to be seated and id to be known.
    whist.me.getTable().addVoteKick(kicked, whist.me);
    gui.showMessage(new ErrorDialog("Vous avez éjecté " + kicked.getShortUsername() + ". Il sera éjecté lorsque tous les joueurs de la table l'auront eject\u00e9.", true, true));
  }

  public void menuBlock(Player p) {
    whist.me.addBlocked(p.getId());
    client.sendBlock(p.getId());
  }

  public void menuDeblock(Player p) {
    whist.me.removeBlocked(p.getId());
    client.sendDeblock(p.getId());
  }

  /**
   * L'utilisateur vient d'etre attiré par un evenement (nouveau message du chat, ...). On recupere la main sur lui en petant dans les doigts.
   */
  public void attractAttentionOfUser() {
    if (!Debug.disableSound) {
      welApp.playSound();
    }
  }

  public void menuMute(Player p) {
    p.setMute(true);
    client.sendMute(p.getId());
  }

  public void menuUnmute(Player p) {
    p.setMute(false);
    client.sendUnmute(p.getId());
  }

  /**
   * Transfert d'une execption au serveur.
   */
  public void exceptionOccurs(Throwable thrown) {
    client.sendException(thrown);
  }

  public String getIP() {
    InputStream is = null;
    try {
      URL u = new java.net.URL("http://checkip.dyndns.org/");
      is = u.openStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line;
      String marker = "Current IP Address: ";
      while ((line = reader.readLine()) != null) {
        int begin = line.indexOf(marker) + marker.length();
        int end = line.indexOf("</body>");
        if (begin > 0 && end > 0) {
          return line.substring(begin, end);
        }
      }
    } catch (Exception e) {
    } finally {
      try { if (is != null) is.close(); } catch (Exception e) { }
    }
    // Any failure (no network, bad response, no matching line) ends here with null, so callers
    // must handle a null address.
    return null;
  }
}
