package model.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.Player;
import model.Table;

import server.WhistServerPlayer;

import xml.Requests;

/**
 * <b>Users est un représentant de la liste des utilisateurs connectés au serveur</b><br/>
 * Cette classe regroupe tout les joueurs connectés. Il y a deux types de methodes importantes :
 * <ul>
 * <li>methode d'ajout/supression de joueur</li>
 * <li>methode d'envoie de requete ({@link Requests}) aux joueurs (en unicast, multicast (définis par des ID de joueurs) et broadcast)</li>
 * </ul>
 */
public class Users implements Iterable<WhistServerPlayer>
	{
		/**
		 * Pour une comparaison entre {@link Integer} (qu'il ne faut pas comparer avec '=='), il faut utiliser cette valeur. <br/>
		 * Cette variable est utilisée dans les send car pouvoir on pouvoir indiquer un joueur à qui ne pas envoyer le message.
		 * (ex d'utilisation : tell all users but this)
		 */
		public final static Integer NO_EXCEPT = -1;
		
		/**
		 * Keys are player ids; mutations and lookups all run under lockUsers, so the concurrent
		 * map mainly protects the unlocked iterator().
		 */
		private ConcurrentHashMap<Integer, WhistServerPlayer> users;
		/**
		 * Plain list guarded only by lockUsers; an id added twice is stored twice and then gets
		 * the chat message twice.
		 */
		private LinkedList<Integer> channelChat;
		/**
		 * Supplied by the caller. Every method here except iterator takes it.
		 */
		private Object lockUsers;
		private UpdateDB updateDB;
		
		/**
		 * On initialise le dictionnaire
		 */
		public Users(Object lockUsers, UpdateDB updateDB)
			{
				this.lockUsers = lockUsers;
				this.updateDB = updateDB;
				this.users = new ConcurrentHashMap<Integer, WhistServerPlayer>();
				this.channelChat = new LinkedList<Integer>();
				// The online count is pushed as 0 at construction, before any player is added.
				updateDB(0);
			}
		
		private void updateDB(int nb_online)
			{
				// add and remove call this while holding lockUsers, so counts reach UpdateDB in
				// the order the changes happened.
				updateDB.nb_online(nb_online);
			}
		
		/**
		 * On ajoute une entrée dans le dictionnaire avec le joueur en valeur,
		 * indexé avec l'id en tant que clef
		 * @param id Clef (en valeur)
		 * @param wsp 
		 */
		public void add(Integer id, WhistServerPlayer wsp)
			{
				// The put and the count update share one lock, so the reported count matches the
				// map size at that moment.
				synchronized(lockUsers){
					this.users.put(id, wsp);
					// Adding an id already present replaces its player and leaves the count
					// unchanged.
					updateDB(this.users.size());
				}
			}
		
		/**
		 * On retourne un joueur à partir de son id
		 * @param idPlayer
		 * @return
		 */
		public WhistServerPlayer get(int idPlayer)
			{
				WhistServerPlayer wsp = null;
				synchronized(lockUsers){
					// The int id is boxed to match the Integer keys.
					wsp = users.get(idPlayer);
				}
				return wsp;
			}
		
		/**
		 * L'utilisateur est il connecté au serveur (renvoie un booleen)
		 * @param idPlayer ID du joueur
		 * @return connecté ou pas
		 */
		public boolean contains(int idPlayer)
			{
				boolean b = false;
				synchronized(lockUsers){
					b = this.users.containsKey(idPlayer);
				}
				return b;
			}
		
		/**
		 * On enlève par son id un joueur de la liste
		 * @param id
		 */
		public void remove(int id)
			{
				synchronized(lockUsers){
					// Boxing with valueOf makes this remove by key; removing an absent id still
					// pushes the unchanged size.
					this.users.remove(Integer.valueOf(id));
					updateDB(this.users.size());
				}
			}
		
		@Override
		public Iterator<WhistServerPlayer> iterator()
			{
				// Iterates the live values without taking lockUsers; it can see adds and removes
				// made while iterating.
				return this.users.values().iterator();
			}
		
		/**
		 * On ajoute à channel chat un joueur (par id)
		 * @param id
		 */
		public void addToChat(Integer id)
			{
				synchronized(lockUsers){
					this.channelChat.add(id);
				}
			}
		
		/**
		 * Inverse de 'addToChat'
		 * @param id
		 */
		public void removeFromChat(Integer id)
			{
				synchronized(lockUsers){
					// Removes only the first occurrence of this id, matching on equals of the
					// Integer.
					this.channelChat.remove(id);
				}
			}
		
		/**
		 * Envoie la requete pour les joueurs concernés par l'option (chat broadcast = channel chat)
		 * donc 3 choix possibles :
		 * - update d'un joueur en particulier (idPlayer > 0)
		 * - envoi à tout les joueurs (idPlayer == -2)
		 * - envoi seulement aux joueurs du chat (idPlayer == -1)
		 * @param idPlayer id du joueur /-1 pour le chat/-2 pour que tout le monde aie la mise à jour
		 * @param msg la requete à jouer sous format XML
		 * @param except l'exception à ne pas prendre en compte pour l'envoie
		 * @param excepts la liste des exceptions 
		 */
		public void send(int idPlayer, Requests msg, int except, LinkedList<Integer> excepts)
			{
				// The chat branch calls send again while holding lockUsers; that is fine because
				// synchronized locks are reentrant.
				synchronized(lockUsers){
					// -1 and -2 are reserved targets, so a player with either id cannot be
					// addressed alone. Any other value, including 0, is treated as a single
					// player. A recipient is kept when it is not except (NO_EXCEPT excludes
					// nobody) and not in excepts, which may be null.
					if (idPlayer == -1) //chat broadcast
						{
							// Each chat member is forwarded as a single-player send with no
							// exclusions, since they were already checked here.
							for (int id : this.channelChat)
								if ( ((except == NO_EXCEPT) | (except != id)) & !(excepts != null && (excepts.contains(id))) )
									this.send(id, msg, NO_EXCEPT, null);
						}
					else if (idPlayer == -2 )
						{
							// Broadcast goes to every connected player, not only chat members;
							// except and excepts still filter ids.
							for (Map.Entry<Integer, WhistServerPlayer> entry : users.entrySet())
								if ( ((except == NO_EXCEPT) | (except != entry.getKey())) & !(excepts != null && (excepts.contains(entry.getKey()))) )
								{
									// Sends run while holding lockUsers, so every other method
									// here waits until all sends finish.
									entry.getValue().send(msg);
								}
						}
					else if ( ((except == NO_EXCEPT ) | (except != idPlayer)) & !(excepts != null && (excepts.contains(idPlayer))) )
					{
						// A single target that is not connected is skipped silently.
						WhistServerPlayer wsp = this.users.get(idPlayer);
						if (wsp != null)
							wsp.send(msg);
					}
				}
			}
		
		/**
		 * Throws NullPointerException if excepts is null, since the loop reads it before any
		 * check.
		 */
		public void send(int idPlayer, Requests msg, Collection<Player> excepts)
			{
				// Only the ids are kept, for the excepts check.
				LinkedList<Integer> ids = new LinkedList<Integer>();
				for(Player p : excepts)
					ids.add(p.getId());
				send(idPlayer, msg, NO_EXCEPT, ids);
			}
		
		/**
		 * meme send mais sans liste d'excepts
		 * @param idPlayer
		 * @param msg
		 * @param except
		 */
		public void send(int idPlayer, Requests msg, Integer except)
			{
				// except is unboxed for the int parameter, so a null except throws
				// NullPointerException.
				send(idPlayer, msg, except, null);
			}
		
		/**
		 * meme send mais sans exceptions
		 * @param idPlayer
		 * @param msg
		 */
		public void send(int idPlayer, Requests msg)
			{
				send(idPlayer, msg, NO_EXCEPT, null);
			}
		
		/**
		 * envoi d'un requete à tout les utilisateurs d'une table
		 * @param table
		 * @param msg
		 * @param except
		 */
		public void send(Table table, Requests msg, Integer except)
			{
				// Each seat is sent separately, so except drops just that player and disconnected
				// seats are skipped.
				for (Player player : table.getPlayers())
					{
						// except is unboxed here as well; a null except throws
						// NullPointerException.
						this.send(player.getId(), msg, except, null);
					}
			}
		
		/**
		 * meme send sans exception
		 * @param table
		 * @param msg
		 */
		public void send(Table table, Requests msg)
			{
				this.send(table, msg, NO_EXCEPT);
			}
	}
