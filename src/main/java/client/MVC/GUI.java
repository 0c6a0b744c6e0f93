/*
 * Builds every Swing panel of the client and acts as the view side of the model, turning
 * MeListener and TableListener callbacks into calls on the game tray, chat and error panels. Every
 * panel change goes through showPanelEDT, which maps one of the int constants to a combination of
 * panelRoot, panelModeChat, panelGameTray and panelComs settings. Work is pushed onto the Swing
 * event thread through runOnEDT or runOnEDTAndWait. Their failures go to the single registered
 * WhistController or, while none is registered, collect in builtErrors. The constructor stores
 * itself in the static INSTANCE that the static helpers read, so a GUI must be constructed before
 * they are used.
 */
package client.MVC;

import constants.Version;

import gui.Frame;
import gui.MenuBarAdmin;
import gui.PanelAnnouncement;
import gui.PanelError;
import gui.PanelLogin;
import gui.PanelRoot;
import gui.PanelTop;
import gui.modechat.PanelModeChat;
import gui.modechat.PanelProfile;
import gui.modechat.PanelTableFull;
import gui.modechat.PanelTableNew;
import gui.modechat.PanelTableOpen;
import gui.modechat.PanelUsers;
import gui.modegame.ImageCard;
import gui.modegame.PanelComs;
import gui.modegame.PanelGameTray;
import gui.modegame.PanelModeGame;

import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import lib.swing.Listenable;

import model.Cards13;
import model.MeListener;
import model.Messages;
import model.Player;
import model.Table;
import model.TableListener;

public class GUI extends Listenable<WhistController> implements MeListener, TableListener {

    /**
     * Ids accepted by showPanel; PANELTABLEOPEN, PANELUSERS and SPEC_PANEL_PLAYER_IN_TABLE are the
     * ids repaintPanel accepts.
     */
    public static final int PANELLOGIN = 0;
    public static final int PANELANNOUNCEMENT = 1;
    public static final int PANEL_SHOW_ANNOUNCEMENT = 11;
    public static final int PANELCHAT = 2;
    public static final int PANELUSERS = 8;
    public static final int PANELTABLEOPEN = 3;
    public static final int PANELNEWTABLE = 4;
    public static final int PANELTABLEFULL = 9;
    public static final int PANEL_MY_PROFIL = 12;
    public static final int PANELGAMETRAY = 5;
    public static final int PANELBIDSCHOICE = 10;
    public static final int PANELBIDDINGS = 6;
    public static final int PANELSCORES = 7;
    public static final int SPEC_PANEL_PLAYER_IN_TABLE = 13;

    private WhistModel whist;
    private PanelLogin panelLogin;
    private PanelComs panelComs;
    private PanelGameTray panelGameTray;
    private PanelModeGame panelModeGame;
    private PanelProfile panelUserInfo;
    private PanelUsers panelUsers;
    private PanelTableOpen panelTableOpen;
    private PanelTableNew panelTableNew;
    private PanelTableFull panelTableFull;
    private PanelModeChat panelModeChat;
    private PanelError panelError;
    private PanelAnnouncement panelAnnouncement;
    private PanelTop panelTop;
    private PanelRoot panelRoot;
    private ImageCard imageCard;
    private Container rootContainer;
    private Frame rootFrame;

    private int type;
    /**
     * Holds the exceptions caught by the event-thread helpers and by meIsSet while no controller
     * is registered, in the order they occurred.
     */
    private LinkedList<Throwable> builtErrors;

    /**
     * Set by each constructor call, so it refers to the most recently built GUI.
     */
    private static GUI INSTANCE;

    public GUI(int type, WhistModel whist, Container rootContainer) {
        super(WhistController.class);

        // Assigned before createGUI so that the error handlers in runOnEDTAndWait, which reach
        // builtErrors through getInstance, already work during construction.
        INSTANCE = this;
        this.type = type;
        this.whist = whist;
        if (type == Version.APPLICATION) { // dialogs ds application
            try {
                // This macOS look-and-feel property moves a frame's JMenuBar to the system menu
                // bar. Writing it can be refused where a security manager forbids property writes,
                // and the catch tolerates that.
                System.setProperty("apple.laf.useScreenMenuBar", "true"); //NOI18N
            } catch (SecurityException e) {
                // propriete non modifiable dans cet environnement
            }
        } else if (rootContainer != null) {
            // Kept only for the non-application case; focus relies on it and does nothing when it
            // is null.
            this.rootContainer = rootContainer;
        }

        // Created before createGUI, since errors raised while the panels are built are added here.
        builtErrors = new LinkedList<Throwable>();
        createGUI();
    }

    public static GUI getInstance() {
        return INSTANCE;
    }

    public LinkedList<Throwable> getBuiltErrors() {
        return builtErrors;
    }

    public boolean hasBuiltErrors() {
        if (builtErrors.size() > 0) {
            return true;
        }
        return false;
    }

    public static WhistModel getModel() {
        return getInstance().whist;
    }

    public static WhistController getController() {
        // More than one registered listener of any type makes this throw. With no WhistController
        // it returns null, which the error handlers treat as the signal to collect into
        // builtErrors.
        if (getInstance().listeners.getListenerCount() > 1) {
            throw new RuntimeException("Cette classe ne peut avertir qu'un listener"); //NOI18N
        }
        if (getInstance().listeners.getListenerCount(WhistController.class) < 1) {
            return null;
        }

        return getInstance().listeners.getListeners(WhistController.class)[0];
    }

    public void createGUI() {
        // ici on cree l'interface graphique du jeu.

        // on construit d abord les panels
        imageCard = new ImageCard();

        // Waits for the panels to exist, so the fields below are set by the time the constructor
        // returns unless an exception was caught and recorded.
        GUI.runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
            	
                panelLogin = new PanelLogin(type);
                panelUserInfo = new PanelProfile();

                // Panels are built bottom up, with each container receiving its already-built
                // children, so the order of these assignments matters.
                panelUsers = new PanelUsers(panelUserInfo);
                panelTableOpen = new PanelTableOpen();
                panelTableNew = new PanelTableNew(whist);
                panelTableFull = new PanelTableFull();
                panelModeChat = new PanelModeChat(panelUsers, panelTableOpen,
                        panelTableNew, panelTableFull);
                panelComs = new PanelComs();
                panelGameTray = new PanelGameTray(imageCard);
                panelModeGame = new PanelModeGame(panelComs, panelGameTray);
                panelError = new PanelError();
                panelAnnouncement = new PanelAnnouncement(type);
                panelTop = new PanelTop(panelError, panelAnnouncement);

                panelRoot = new PanelRoot(panelLogin, panelTop, panelModeChat,
                        panelModeGame);

                if (type == Version.APPLET)
                {
                    rootFrame = new Frame(panelRoot);
                } else
                {
                    rootFrame = new Frame(panelRoot);
                }
            }
        });
    }

    public void dispose() {
        rootFrame.dispose();
    }

    public void setPanelTableNewComponent(Player p) {
        panelTableNew.setPanelTableNewComponent(p);
    }

    public static void runOnEDT(Runnable runnable) {
        try {
            // Runs inline on the event thread; otherwise it queues the task and returns at once. A
            // queued task that throws later does so on the event thread, outside this catch.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        } catch (Exception e) {
            if (getController() == null) {
                getInstance().builtErrors.add(e);
            } else {
                getController().exceptionOccurs(e);
            }
        }
    }

    public static void runOnEDTAndWait(Runnable runnable) {
        try {
            // invokeAndWait cannot be called from the event thread itself, so there the task runs
            // inline.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(runnable);
                } catch (InterruptedException e) {
                    if (getController() == null) {
                        getInstance().builtErrors.add(e);
                    } else {
                        getController().exceptionOccurs(e);
                    }
                } catch (InvocationTargetException e) {
                    if (getController() == null) {
                        getInstance().builtErrors.add(e);
                    } else {
                        getController().exceptionOccurs(e);
                    }
                }
            }
        } catch (Exception e) {
            if (getController() == null) {
                getInstance().builtErrors.add(e);
            } else {
                getController().exceptionOccurs(e);
            }
        }
    }

    public void showPanel(final int id) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                showPanelEDT(id);
            }
        });
    }

    private void showPanelEDT(final int id) {
        // Each case sets the outer panel (panelRoot index 2 for chat, 5 for game) and the inner
        // mode. For example, PANELBIDSCHOICE shows inner panel 6 like PANELBIDDINGS but also makes
        // the biddings visible in panelComs.
        switch (id) {
            case PANELLOGIN:
                panelAnnouncement.setVisible(false);
                panelRoot.changePanel(0);
                break;
            case PANELANNOUNCEMENT: // on montre l annonce message du jour
                panelAnnouncement.setVisible(true);
                panelUsers.setShowAnnouncementVisible(false);
                break;
            case PANELCHAT: //on montre le panel chat
                panelRoot.changePanel(2);
                panelModeChat.changeMode(2);
                break;
            case PANELTABLEOPEN: // on montre la table open
                panelRoot.changePanel(2);
                panelModeChat.changeMode(3);
                break;
            case PANELNEWTABLE: // on montre le panel new table
                panelRoot.changePanel(2);
                panelModeChat.changeMode(4);
                break;
            case PANELGAMETRAY: // on montre le panel game tray
                panelAnnouncement.setVisible(false);
                panelUsers.setShowAnnouncementVisible(true);
                panelRoot.changePanel(5);
                panelGameTray.changePanel(5);
                panelComs.setBiddingsVisible(false);
                break;
            case PANELBIDDINGS: // on montre le panel game tray avec panel contrat
                panelAnnouncement.setVisible(false);
                panelUsers.setShowAnnouncementVisible(true);
                panelRoot.changePanel(5);
                panelGameTray.changePanel(6);
                panelComs.setBiddingsVisible(false);
                break;
            case PANELSCORES: // on montre le panel scores
                panelAnnouncement.setVisible(false);
                panelUsers.setShowAnnouncementVisible(true);
                panelRoot.changePanel(5);
                panelGameTray.changePanel(7);
                panelComs.setBiddingsVisible(false);
                break;
            case PANELTABLEFULL:
                panelRoot.changePanel(2);
                panelModeChat.changeMode(9);
                break;
            case PANELBIDSCHOICE:
                panelAnnouncement.setVisible(false);
                panelUsers.setShowAnnouncementVisible(true);
                panelRoot.changePanel(5);
                panelGameTray.changePanel(6);
                panelComs.setBiddingsVisible(true);
                break;
            case PANEL_SHOW_ANNOUNCEMENT:
                panelAnnouncement.setVisible(false);
                panelUsers.setShowAnnouncementVisible(true);
                break;
            case PANEL_MY_PROFIL:
                panelUsers.selectMyProfil();
                break;
            default:
                // PANELUSERS and SPEC_PANEL_PLAYER_IN_TABLE have no case here and end up at this
                // throw.
                throw new UnsupportedOperationException("L'id " + id
                        + " n'est pas valide"); //NOI18N
        }


    }

    public void showAdmin() {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                rootFrame.setJMenuBar(new MenuBarAdmin());
            }
        });
    }

    public void showMessage(final int msg) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelError.show(msg);
            }
        });
    }

    public void showMessage(final Messages msg) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelError.show(msg);
            }
        });
    }

    public void cancelError(final int error) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelError.cancelError(error);
            }
        });
    }

    public void showMessageOnTray(final int msg) {
        GUI.runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionShowError(msg);
            }
        });
    }

    public void repaintPanel(final int panel) {
        // Uses runOnEDT, so the caller does not wait for the repaint. An unknown id throws inside
        // the task, on the event thread when the task was queued.
        GUI.runOnEDT(new Runnable() {

            @Override
            public void run() {
                switch (panel) {
                    case PANELTABLEOPEN:
                        panelTableOpen.repaintAllTables();
                        break;
                    case PANELUSERS:
                        panelUsers.repaintList();
                        break;
                    case SPEC_PANEL_PLAYER_IN_TABLE:
                        panelGameTray.reloadPlayers();
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "Can't repaint " + panel); //NOI18N
                }
            }
        });
    }

    public void meIsSet() {
        Throwable t = null;
    	
        // Checks each link in order and keeps only the first missing one, so the message names the
        // earliest null in the chain.
        if (panelComs == null) {
            t = new Throwable("panels coms is null");//NOI18N
        }else if (whist == null) {
            t = new Throwable("whist is null");//NOI18N
        } else if (whist.me == null) {
            t = new Throwable("whist.me is null");//NOI18N
        } else if (whist.me.getBidsList() == null) {
            t = new Throwable("whist.me.getBidList is null");//NOI18N
        } else if (whist.me.getBidsList().getListModel() == null) {
            t = new Throwable("whist.me.getbidlist.getListModel is null");//NOI18N
        } else if (whist.bids == null) {
            t = new Throwable("whist.bids is null");//NOI18N
        }

        // The error goes to the controller if one is registered, otherwise into builtErrors.
        // panelComs is bound to the bid list model and whist.bids only when every link was
        // present.
        if (t != null) {
            if (GUI.getController() != null) {
                GUI.getController().exceptionOccurs(t);
            } else {
                builtErrors.add(t);
            }
        } else {
            panelComs.setModel(whist.me.getBidsList().getListModel(),
                    whist.bids);
        }
    }

    public void meIsNotReady() {
    }

    @Override
    public void meIsReady() {
    }

    public void meIsReadyForNextRound() {
    }

    @Override
    public void meJoinTable() {
    }

    @Override
    public void meQuitTable(int id) {
    }

    @Override
    public void addProposition(final String proposition, final int position) {

        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                // The seat number is converted through whist.me's position before it reaches the
                // tray.
                panelGameTray.actionProposal(proposition,
                        whist.me.getPositionP().getRelativeComparedToPlayer(
                                position));
            }
        });
    }

    @Override
    public void cardPlayed(final String card, int position, final boolean first) {
        // Converted on the calling thread before the task is queued, so whist.me is read there
        // rather than on the event thread.
        final int pos = whist.me.getPositionP().getRelativeComparedToPlayer(
                position);
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionCardPlayed(card, pos, first);
            }
        });
    }

    @Override
    public void playTime(
            final String contract,
            final LinkedList<Player> attacker) {

        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionPlayTime(contract, attacker);
                // Called directly instead of through showPanel because this code already runs on
                // the event thread inside the outer task.
                showPanelEDT(PANELGAMETRAY);
            }
        });
    }

    @Override
    public void showGame(final int positionRelative) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionShowGame(positionRelative);
            }
        });
    }

    @Override
    public void newRound() {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionNewRound();
                showPanelEDT(PANELBIDDINGS);
            }
        });
    }

    @Override
    public void nextToPlay(final Table table, final Player player) {
        // Outside play time the tray gets turn mode 6, during play mode 5; these are the same
        // numbers showPanelEDT uses for the biddings and game tray views.
        if (!table.isPlayTime()) {
            runOnEDTAndWait(new Runnable() {

                @Override
                public void run() {
                    panelGameTray.actionTurn(6,
                            player.getRelativePosition(whist.me));
                }
            });
        } else {
            // When it is this client's turn and the table reports a fold for discard, the tray
            // shows MISERE_FOLD before the turn update.
            if (player.getId() == whist.me.getId() & table.isFoldForDiscard()) { // mise a la discard pour moi
                showMessageOnTray(Messages.MISERE_FOLD);
            }

            runOnEDTAndWait(new Runnable() {

                @Override
                public void run() {
                    panelGameTray.actionTurn(5,
                            player.getRelativePosition(whist.me));
                }
            });
        }

        // Runs after the tray update has been awaited, in both the bidding and the play phase.
        if (player.getId() == whist.me.getId()) // alerte mon tour est arrive
        {
            getController().attractAttentionOfUser();
        }
    }

    @Override
    public void playerReady(final Player player) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelTableFull.addReady(player);
            }
        });
    }

    @Override
    public void playerReadyForNextRound(final Player player) {
        // Both values are computed on the calling thread. For the local player the tray first
        // starts a new round, then marks the player ready, then switches to the biddings view.
        final boolean me = player.getId() == whist.me.getId();
        final int position = player.getPositionP().getRelativeComparedToMe(
                whist.me);
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                if (me) {
                    panelGameTray.actionNewRound();
                }

                panelGameTray.actionPlayerReadyNextRound(position);
                if (me) {
                    showPanelEDT(PANELBIDDINGS);
                }
            }
        });
    }

    @Override
    public void foldWon(final int pos, Cards13 latestPlayed, final boolean picolloAttacker, final int picolloFolds) {
        // Updated on the calling thread before the tray task is queued and awaited.
        whist.cards.newLatestPlayed(latestPlayed);
        final int position = whist.me.getPositionP().getRelativeComparedToPlayer(
                pos);
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionFoldWon(position, picolloAttacker, picolloFolds);
            }
        });
    }

    @Override
    public void playerLooses(final int position) {
        // Looks up the player at this absolute position on whist.me's table and converts that seat
        // to one relative to whist.me.
        final int positionRelative = whist.me.getTable().getPlayer(position).getRelativePosition(whist.me);
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionPlayerLooses(positionRelative);
            }
        });
    }

    @Override
    public void tableCompleted(final Table table) {
        // Sur le thread de Swing, avant le passage à la vue de la table complète.
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                // The table contents are loaded into panelTableFull before that panel is shown.
                panelTableFull.update(table);
                showPanelEDT(PANELTABLEFULL);
            }
        });

        // Called after the wait returns, so the full-table view is already shown when the user is
        // alerted.
        getController().attractAttentionOfUser();
    }

    @Override
    public void tableReady(final Table table) {
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionInit(table);
                showPanelEDT(PANELGAMETRAY);
            }
        });
    }

    @Override
    public void playerAdded(int id) {
    }

    @Override
    public void playerRemoved(Player player, boolean tableWasComplete, boolean tableWasReady) {
        // Leaving a complete table that never reached the game tray returns to the open tables
        // view. Leaving a ready table notifies the tray instead, with the player's own position
        // rather than a converted one.
        if (tableWasComplete & !tableWasReady) { // quitte avant le game tray
            showPanel(PANELTABLEOPEN);
        }

        if (tableWasReady) // quitte apres le game tray
        {
            final int position = player.getPosition();
            runOnEDTAndWait(new Runnable() {

                @Override
                public void run() {
                    panelGameTray.actionPlayerQuit(position);
                }
            });
        }
    }

    @Override
    public void roundFinished() {
        // affichage de la fenetre de score
        runOnEDTAndWait(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionRoundFinished();
                showPanelEDT(PANELSCORES);
            }
        });
    }

    @Override
    public void restore(final int hand) {
        // Unlike the other handlers, this one does not wait for the tray to update.
        runOnEDT(new Runnable() {

            @Override
            public void run() {
                panelGameTray.actionRestore(whist.me.getPositionP().getRelativeComparedToPlayer(
                        hand));
            }
        });
    }

    public void focus() {
        // rootContainer stays null for the application type, so there focus does nothing.
        if (rootContainer != null) {
            rootContainer.requestFocus();
        }
    }

    public PanelModeChat getPanelModeChat() {
        return panelModeChat;
    }
}
