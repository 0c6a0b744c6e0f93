package client;

import client.MVC.WhistControllerInterface;
import client.MVC.WhistModel;

import constants.Debug;
import constants.Version;

import java.util.HashMap;
import java.util.LinkedList;

import messages.ReconnectMessage;

import model.Card;
import model.Cards13;
import model.Log;
import model.Messages;
import model.Player;

import socket3.SupSocket;
import socket3.SupSocketListener;

import xml.Request;
import xml.Requests;
import xml.XMLNode;

/**
 * Socket link to the game server: turns incoming XML requests into controller calls and builds the
 * outgoing requests.
 */
public class Client implements SupSocketListener {
    protected SupSocket socket;
    protected boolean socketClosed;
    private ReconnectMessage socketReconnect;
    protected WhistControllerInterface whistController;

    public Client(WhistControllerInterface whistController) {
        this.whistController = whistController;
        socketClosed = false;
        socketReconnect = null;
    }

    //                        method: Public
    //                        access: Starts the client
    //                        return: Status of server.
    public boolean startClient() {
        if (Debug.VERBOSE_CLIENT)
            System.out.println("Start client");
        // Port 5555 on Version.HOST; error 7 tells the controller the server cannot be reached.
        socket = new SupSocket(Version.HOST, Version.PORT);
        if (!socket.isConnected()) {
            whistController.showError(Messages.SERVER_OUT);
            return false;
        } else {
            socket.startReceive(this);
            return true;
        }
    }

    //                        method: Public
    //                        access: Reconnects the client
    //                        return: Status of server.
    //                        @param idMe The id of the client
    public boolean restartClient(int idMe) {
        System.out.println("Trying to reconnect ..");
        // Reuses the current socket, so startClient must already have run. The reconnect message
        // is sent only after the server info, in parse.
        socket.reconnect();
        if (!socket.isConnected()) {
            System.out.println("Trying to reconnect .. (FALSE)");
            return false;
        } else {
            socketReconnect = new ReconnectMessage(idMe);
            socket.startReceive(this);
            return true;
        }
    }

    //                        method: Public
    //                        access: [None] Stops the client and closes the socket.
    public void stopClient() {
        if (socket != null) {
            // Set before stopping, so that disconnected and deconnection know the close was on
            // purpose and show no error.
            socketClosed = true;
            socket.stop();
            socket.destroy();
            socket = null;
        }
    }

    //                        method: Public
    //                        access: [None] Called when the socket is lost; shows an error unless a reconnection is accepted.
    public void disconnected() {
        System.out.println("CLIENT disconnected()");
        // The socketClosed test inside the else is always false at that point, so only
        // shouldReconnect decides whether error 8 is shown.
        if (!socketClosed)
            if (whistController.isReboot())
                whistController.showError(Messages.SERVER_REBOOT);
            else if (socketClosed || !whistController.shouldReconnect())
                whistController.showError(Messages.SERVER_LOST);
    }

    //                        method: Public
    //                        access: [None] Shows an error unless the socket was closed or a reconnection is accepted.
    public void deconnection() {
        System.out.println("CLIENT deconnection()");
        if (!socketClosed)
            if (whistController.isReboot())
                whistController.showError(Messages.SERVER_REBOOT);
            else if (socketClosed || !whistController.shouldReconnect())
                whistController.showError(Messages.SERVER_LOST);
    }

    //                        method: Private
    //                        access: [None] Send a request
    //                        @param req The request to send.
    private void send(Request req) {
        if (Debug.VERBOSE_CLIENT)
            System.out.println("Client sending: " + req.toString());
        // Requests sent after stopClient are dropped without notice.
        if (socket != null)
            socket.send(req.toString());
    }

    //                        method: Public
    //                        access: [None] Send an exception to serveur when a thread or anything fails.
    //                        @param thrown throwable.
    public void sendException(Throwable thrown) {
        if (Debug.VERBOSE_CLIENT) {
            System.err.println("Pint catched exception.");
            thrown.printStackTrace();
        }
        Request req = new Request("exception");
        XMLNode record = req.newNode("record");
        // Fills the record node that is already attached to req.
        record = Log.exceptionToNode("client", thrown, record);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Does nothing.
    //                        @param delay Delay between ping.
    public void setPingDelay(int delay) {
    }

    public void socketWritten(String s) {
    }

    public void socketRead(String s) {
    }

    //                        method: Public
    //                        access: [None] Handle the request received.
    //                        @param message Message XML to extract request.
    public void handle(String message) {
        // A single message may carry several requests; each one is parsed in order.
        Requests req = Request.readRequests(message);
        if (req != null)
            for (XMLNode node : req)
                parse(node);
        else
            System.out.println("Null request " + message);
    }

    //                        method: Public
    //                        access: [None] Parse the XML request received.
    //                        @param req XML Request
    public void parse(XMLNode req) {
        if (Debug.VERBOSE_CLIENT)
            System.out.println("Client parse: " + req.toString());
        // Any exception during parsing, such as a missing node or a bad number, goes to the server
        // through sendException and never reaches the socket thread.
        try {
            String request = req.getAttribute("request");
            // RECEIVE INFO
            if (request.equals("info") | request.equals("com.whistenligne.request.InfoRequest")) {
                int version = Integer.parseInt(req.getValue("version"));
                // The version must equal 20170203 exactly; on any other version the client shows
                // error 9 and stops.
                if (version != Version.VERSION) {
                    whistController.showError(Messages.SERVER_VERSION);
                    stopClient();
                } else {
                    whistController.receiveInfo();
                    // On a new connection sending starts normally; after a reconnect the
                    // ReconnectMessage goes first, and normal sending starts only when the server
                    // confirms it.
                    if (socketReconnect == null)
                        socket.startSend();
                    else
                        socket.sendInPiority(socketReconnect.getRequestString());
                }
            }
            // IF RECONNECT
            else if (ReconnectMessage.is(req)) {
                socket.startSend();
            }
            // RECEIVE CONNECT
            else if (request.equals("connect") | request.equals("com.whistenligne.request.ConnectResponseRequest")) {
                Boolean success = req.getValueB("success");
                int code;
                // One field holds either the player id or the error code, depending on success.
                if (success)
                    code = req.getValueI("id");
                else
                    code = req.getValueI("error");
                boolean admin = req.hasNode("admin") && req.getValueB("admin");
                boolean restore = req.hasNode("restore") && req.getValueB("restore");
                whistController.receiveConnect(success, code, admin, restore);
            }
            // RECEIVE LISTPLAYERS
            else if (request.equals("listplayers")) {
                whistController.receiveInitPlayers();
                for (XMLNode player : req.getNodes("player")) {
                    int id = player.getValueI("id");
                    String username = player.getValue("username");
                    int level = player.getValueI("level");
                    int experience = player.getValueI("experience");
                    boolean admin = player.getValueB("admin");
                    boolean avatar = player.hasNode("avatar") && player.getValueB("avatar");
                    boolean paid = player.hasNode("paid") && player.getValueB("paid");
                    boolean mute = player.hasNode("mute") && player.getValueB("mute");
                    whistController.receiveNewPlayer(id, username, level, experience, avatar, true, paid, mute, admin);
                }
            }
            // RECEIVE NEWPLAYER PLAYERQUIT
            else if (request.equals("newplayer") | request.equals("com.whistenligne.request.NewPlayerRequest") | request.equals("playerquit")) {
                int id = req.getValueI("id");
                if (request.equals("newplayer") | request.equals("com.whistenligne.request.NewPlayerRequest")) {
                    String username = req.getValue("username");
                    int level = req.getValueI("level");
                    int experience = req.getValueI("experience");
                    boolean admin = req.getValueB("admin");
                    boolean avatar = req.hasNode("avatar") && req.getValueB("avatar");
                    boolean paid = req.hasNode("paid") && req.getValueB("paid");
                    boolean mute = req.hasNode("mute") && req.getValueB("mute");
                    Player p = whistController.receiveNewPlayer(id, username, level, experience, avatar, false, paid, mute, admin);
                    // When the new player is this client, its table panel is updated too.
                    if (WhistModel.getInstance().me.getId() == id)
                        whistController.setPanelTableNewComponent(p);
                } else {
                    whistController.receivePlayerQuit(id);
                }
            }
            // RECEIVE LISTTABLES
            else if (request.equals("listtables")) {
                whistController.receiveInitTables();
                for (XMLNode table : req.getNodes("table")) {
                    int idTable = table.getValueI("id");
                    int length = table.getValueI("length");
                    int minlevel = table.getValueI("minlevel");
                    boolean ready = table.hasNode("ready") && table.getValueB("ready");
                    // -1 when the table is not ready or has no round node.
                    int roundPlayed = ready & table.hasNode("round") ? table.getValueI("round") : -1;
                    whistController.receiveNewTableExists(idTable, length, true, ready, roundPlayed, minlevel);
                    for (XMLNode player : table.getNodes("player")) {
                        int idPlayer = player.getValueI("id");
                        int pos = player.getValueI("pos");
                        whistController.receivePlayerJoinTable(idPlayer, idTable, pos, true, false);
                    }
                }
                // Signals that the initial player and table lists have finished loading.
                whistController.loadingFinished();
                // FOR AUTOMATIC CONNECTING
                if (Debug.sendAutomaticTable)
                    whistController.joinTable();
            }
            // NEWTABLE NEWTABLEEXISTS
            else if (request.equals("newtable") || request.equals("newtableexists")) {
                int idTable;
                int position;
                if (request.equals("newtable")) {
                    idTable = req.getValueI("id");
                    position = req.getValueI("pos");
                    whistController.receiveNewTableCreated(idTable, position);
                } else {
                    idTable = req.getValueI("id");
                    int length = req.getValueI("length");
                    int minlevel = req.getValueI("minlevel");
                    // A table seen from the outside arrives with its first player, so the join is
                    // sent together with it.
                    whistController.receiveNewTableExists(idTable, length, false, false, -1, minlevel);
                    int idPlayer = req.getValueI("idplayer");
                    position = req.getValueI("pos");
                    boolean restore = false;
                    whistController.receivePlayerJoinTable(idPlayer, idTable, position, false, restore);
                }
            }

            // RECEIVE MUTE
            else if (request.equals("mute")) {
                int idPlayer = req.getValueI("id");
                whistController.receiveUserMute(idPlayer, true);
            }
            // RECEIVE UNMUTE
            else if (request.equals("unmute")) {
                int idPlayer = req.getValueI("id");
                whistController.receiveUserMute(idPlayer, false);
            }
            // RECEIVE PLAYERJOINTABLE
            else if (request.equals("playerjointable")) {
                int idTable = req.getValueI("idtable");
                int idPlayer = req.getValueI("id");
                int position = req.getValueI("pos");
                boolean restore = req.hasNode("restore") && req.getValueB("restore");
                whistController.receivePlayerJoinTable(idPlayer, idTable, position, false, restore);
            }
            // RECEIVE JOINTABLE
            else if (request.equals("jointable")) {
                Boolean success = req.getValueB("success");
                // -1 when the join succeeded.
                int error = success.booleanValue() ? -1 : req.getValueI("error");
                whistController.receiveJoinTable(success, error);
            }

            // RECEIVE PLAYER QUITTABLE
            else if (request.equals("quittable")) {
                int id = req.getValueI("id");
                boolean bySlow = req.hasNode("slow") && req.getValueB("slow");
                whistController.receivePlayerQuitTable(id, bySlow);
            }
            // RECEIVE CLOSETABLE
            else if (request.equals("closetable")) {
                int idTable = req.getValueI("id");
                whistController.receiveCloseTable(idTable);
            }
            // RECEIVE READY
            else if (request.equals("ready")) {
                int idPlayer = req.getValueI("id");
                whistController.receiveReady(idPlayer);
            }
            // RECEIVE TABLEREADY
            else if (request.equals("tableReady")) {
                int idTable = req.getValueI("id");
                whistController.receiveTableReady(idTable);
            }
            // RECEIVE CARDS
            else if (request.equals("cards")) {
                String cards = req.getValue("cards");
                boolean lastNotPlayed = req.getValueB("allPassed");
                int pos = -1;
                boolean trou = req.hasNode("trou");
                int bouchePos = -1;
                if (trou) {
                    // The trou and bouche positions are read only when trou is present; otherwise
                    // they stay -1.
                    pos = req.getValueI("trou");
                    bouchePos = req.getValueI("bouche");
                }
                int firstOfRound = req.hasNode("for") ? req.getValueI("for") : -1;
                whistController.receiveCards(cards, lastNotPlayed, trou, pos, bouchePos, firstOfRound);
            }
            // RECEIVE BIDDING
            else if (request.equals("bidding")) {
                String bidding = req.getValue("bidding");
                int idPlayer = req.getValueI("player");
                whistController.receiveBidding(bidding, idPlayer);
            }
            // RECEIVE BIDDINGFINAL
            else if (request.equals("biddingFinal")) {
                String bidding = req.getValue("bidding");
                LinkedList<Integer> idPlayers = new LinkedList<Integer>();
                for (XMLNode player : req.getNodes("player"))
                    idPlayers.add(player.getValueI("pos"));
                whistController.receiveBiddingFinal(bidding, idPlayers);
            }
            // RECEIVE PLAYCARD
            else if (request.equals("playCard")) {
                String card = req.getValue("card");
                int idPlayer = req.getValueI("id");
                whistController.receivePlayCard(card, idPlayer);
            }
            // RECEIVE PLIWINNER
            else if (request.equals("pliWinner")) {
                int idPlayer = req.getValueI("id");
                whistController.receivePliWinner(idPlayer);
            }
            // RECEIVE SHOWGAME
            else if (request.equals("showgame")) {
                for (XMLNode player : req.getNodes("player")) {
                    int position = player.getValueI("pos");
                    String cards = player.getValue("cards");
                    whistController.receiveShowGame(position, cards);
                }
            }
            // RECEIVE POINTS
            else if (request.equals("points")) {
                HashMap<Integer, Integer> points = new HashMap<Integer, Integer>();
                boolean fake = req.hasNode("fake") && req.getValueB("fake");
                boolean restore = req.hasNode("restore") && req.getValueB("restore");
                for (XMLNode player : req.getNodes("player")) {
                    int id = player.getValueI("pos");
                    int p = player.getValueI("points");
                    points.put(id, p);
                }
                whistController.receivePoints(points, fake, restore);
            }
            // RECEIVE NEXTROUNDREADY
            else if (request.equals("nextRoundReady")) {
                int idPlayer = req.getValueI("id");
                whistController.receiveNextRoundReady(idPlayer);
            }
            // RECEIVE RESTORE
            else if (request.equals("restore")) {
                Cards13 previous = new Cards13();
                for (XMLNode prev : req.getNodes("prevCard"))
                    previous.addCard(new Card(prev.getValue("card")));
                int foldsAtt = req.getValueI("foldAtt");
                int foldsAdv = req.getValueI("foldAdv");
                int hand = req.getValueI("hand");
                whistController.receiveRestore(previous, foldsAtt, foldsAdv, hand);
            }
            // RECEIVE SLOW
            else if (request.equals("slow")) {
                int coin = req.getValueI("coin");
                whistController.receiveSlow(coin);
            }
            // RECEIVE LEVELS
            else if (request.equals("levels")) {
                for (XMLNode player : req.getNodes("player")) {
                    int id = player.getValueI("id");
                    // The bonus value wins over the level value; the delta is 0 when neither is
                    // present.
                    int delta = player.hasNode("bonus") ? player.getValueI("bonus") : player.hasNode("level") ? player.getValueI("level") : 0;
                    boolean bonus = player.hasNode("bonus");
                    boolean kick = req.hasNode("kick");
                    boolean slow = req.hasNode("slow");
                    // kick and slow are read from the request, not from the player, so every
                    // player in the list gets the same values.
                    int idKicked = kick ? req.getValueI("kick") : slow ? req.getValueI("slow") : 0;
                    whistController.receiveLevel(id, delta, bonus, kick, slow, idKicked);
                }
            }
            // RECEIVE EXPERIENCES
            else if (request.equals("experience")) {
                for (XMLNode player : req.getNodes("player")) {
                    int id = player.getValueI("id");
                    int exp = player.getValueI("exp");
                    whistController.receiveExperience(id, exp);
                }
            }
            // RECEIVE TABLEROUND
            else if (request.equals("round")) {
                int idTable = req.getValueI("id");
                whistController.receiveTableRound(idTable);
            }
            // RECEIVE BLOCKED
            else if (request.equals("blocked")) {
                for (XMLNode player : req.getNodes("player"))
                    whistController.receivePlayerBlocked(player.getValueI("block"));
                for (XMLNode player : req.getNodes("ghosts"))
                    whistController.receivePlayerGhost(player.getValueI("ghostid"));
                for (XMLNode player : req.getNodes("alive"))
                    whistController.receivePlayerAlive(player.getValueI("ghostid"));
            }
            // RECEIVE CHAT
            else if (request.equals("chat")) {
                int channel = req.getValueI("channel");
                int idPlayer = req.getValueI("id");
                String texte = req.getValue("text");
                whistController.receiveChat(channel, idPlayer, texte);
            }
            // RECEIVE REBOOT
            else if (request.equals("reboot")) {
                whistController.receiveReboot();
            }
            // RECEIVE ADMINMSG
            else if (request.equals("adminMsg")) {
                int id = req.getValueI("id");
                String option = req.getValue("opt");
                whistController.receiveAdminMsg(id, option);
            }
            // RECEIVE PINGPONG
            else if (request.equals("pingpong")) {
                // Answers every ping from the server right away.
                sendPing();
            }
            // RECEIVE error
            else if (request.equals("error")) {
                String error = req.getValue("error");
                receiveError(error);
            } else
                System.out.println("Commande non reconnue : " + request);
        } catch (Exception e) {
            sendException(e);
        }
    }

    //                        method: Private
    //                        access: [None] Display error message if VERBOSE_CLIENT is true.
    //                        @param error To display
    private void receiveError(String error) {
        if (Debug.VERBOSE_CLIENT)
            System.out.println(error);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the login message
    //                        @param login Login or user id to connect.
    //                        @param password Password to connect.
    //                        @param id If connection is with "id" or not
    public void sendLogin(String login, String password, boolean id) {
        if (login == null)
            throw new IllegalArgumentException("login ne peut pas être null");
        Request req = new Request("connect");
        if (id)
            req.add("userid", login);
        else
            req.add("username", login);
        // An empty password is left out of the request entirely; a null password throws
        // NullPointerException.
        if (!password.equals(""))
            req.add("password", password);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the fake login message
    //                        @param login Login to connect.
    //                        @param password Password to connect.
    public void sendFakeLogin(String login, String password) {
        if (login == null) throw new IllegalArgumentException("login ne peut pas être null");
        Request req = new Request("fakeconnect");
        req.add("username", login);
        if (!password.equals(""))
            req.add("password", password);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the chat message
    //                        @param text Text to send.
    //                        @param channel Channel to send.
    public void sendChat(String text, int channel) {
        if (text == null)
            throw new IllegalArgumentException("text ne peut pas être null");
        Request req = new Request("chat");
        req.add("channel", channel);
        req.add("text", text);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the newtable message
    //                        @param length The length of the table.
    //                        @param level The level of the table.
    //                        @param minlevel The minimum level of the table.
    public void sendNewTable(String length, String level, String minlevel) {
        // Only length is checked for null; level and minlevel are added as they are.
        if (length == null)
            throw new IllegalArgumentException("length ne peut pas être null");
        Request req = new Request("newtable");
        req.add("length", length);
        req.add("level", level);
        req.add("minlevel", minlevel);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the jointable message
    //                        @param id The id of the table.
    public void sendJoinTable(int id) {
        Request req = new Request("jointable");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the votekick message
    //                        @param id The Id of player.
    public void sendVoteForKick(int id) {
        Request req = new Request("votekick");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the block message
    //                        @param id The Id of player.
    public void sendBlock(int id) {
        Request req = new Request("block");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the unblock message
    //                        @param id The Id of player.
    public void sendDeblock(int id) {
        Request req = new Request("deblock");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the mute message
    //                        @param id The Id of player.
    public void sendMute(int id) {
        Request req = new Request("mute");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the unmute message
    //                        @param id The Id of player.
    public void sendUnmute(int id) {
        Request req = new Request("unmute");
        req.add("id", id);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the slow message
    //                        @param position The position of player.
    //                        @param coin The coin.
    public void sendSlow(int position, int coin) {
        Request req = new Request("slow");
        req.add("pos", position);
        req.add("coin", coin);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the quittable message
    public void sendQuitTable() {
        Request req = new Request("quittable");
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the ready message
    public void sendReady() {
        Request req = new Request("ready");
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the bidding message
    //                        @param code The bidding code.
    public void sendBidding(String code) {
        Request req = new Request("bidding");
        req.add("bidding", code);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the biddingFinal message
    //                        @param code The bidding code.
    //                        @param attackers The list of Attackers.
    public void sendBiddingFinal(String code, LinkedList<Integer> attackers) {
        Request req = new Request("biddingFinal");
        req.add("bidding", code);
        for (int i = 0; i < attackers.size(); i++) {
            XMLNode player = req.newNode("player");
            player.add("pos", attackers.get(i).intValue());
        }
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the play card message
    //                        @param card card to play.
    public void sendPlayCard(String card) {
        Request req = new Request("playCard");
        req.add("card", card);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the nexround message
    //                        @param allPassed Whether all players passed
    public void sendNextRound(boolean allPassed) {
        Request req = new Request("nextRoundReady");
        // The flag is sent only when true; the server reads its absence as false.
        if (allPassed)
            req.add("allPassed", true);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the reboot administrator message
    //                        @param time Time before rebooting
    public void sendAdminReboot(int time) {
        Request req = new Request("adminReboot");
        req.add("time", time);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the adminMsg message
    //                        @param id Id of player
    //                        @param option Option
    public void sendAdminMessage(int id, String option) {
        Request req = new Request("adminMsg");
        req.add("id", id);
        if (option != null)
            req.add("opt", option);
        send(req);
    }

    //                        method: Public
    //                        access: [None] Send to serveur the pingpong message
    public void sendPing() {
        Request req = new Request("pingpong");
        send(req);
    }

    /**
     * Number of debug logins sent so far; it never goes down.
     */
    private int autoconnect = 0;

    //                        method: Public
    //                        access: [None] Send to serveur the automatic login messages
    //                        @param increment Increment the counter.
    public void autoConnect(boolean increment) {
        // Up to 20 debug accounts, named debug1 to debug20, all with password "a"; a 21st request
        // throws.
        int NUM = 20;
        if (increment && (autoconnect < NUM)) {
            autoconnect++;
            sendLogin("debug" + autoconnect, "a", false);
        } else if (increment && (autoconnect >= NUM)) {
            throw new RuntimeException(NUM + " joueurs déjà connectés");
        } else if ((!increment) && autoconnect == 1 && Debug.sendAutomaticTable) {
            whistController.menuCreateTable("8", "0", "0");
        }
    }
}
