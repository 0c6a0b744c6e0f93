/*
 * Persists game server state to SQL tables whose names all carry a configured prefix: online
 * count, player experience, level and mute, IP history, blocks, chat logs and match scores. Write
 * methods wrap their work in a Runnable and hand it to one single-thread executor, so queued tasks
 * run one at a time in call order while the caller returns at once. selectConnect, selectBlock and
 * selectGhosts instead run on the caller's thread and return their Results directly. Eject polling
 * uses its own thread only to schedule a check on that same executor every thirty seconds, so
 * listener callbacks arrive on the executor thread.
 */
package model.server;

import constants.Debug;

import database.Database;
import database.DeleteBuilder;
import database.InsertBuilder;
import database.Results;
import database.SelectBuilder;
import database.UpdateBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import xml.XMLNode;

public class UpdateDB {
	
	private Database database;
	/**
	 * Single worker shared by every queued task; it keeps multi-step tasks such as setIP's count,
	 * delete and insert from interleaving with other queued writes.
	 */
	private Executor executor;
	/**
	 * Used only on the calling thread before a task is queued, so a stored date is the time of the
	 * call, not of execution.
	 */
	private SimpleDateFormat dateFormat;
	
	public UpdateDB(Database database) {
		this.database = database;
		this.executor = Executors.newSingleThreadExecutor();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	private boolean check() {
		return true;
	}
	
	/**
	 * Binds each value to consecutive placeholders starting at index, so setParam(stmt, 1, 7, 42)
	 * sets ?1 = 7 and ?2 = 42. An SQLException is printed and the loop stops, leaving the
	 * remaining placeholders unbound.
	 */
	private void setParam(PreparedStatement stmt, int index, int...params) {
		try {
			for (int param : params) {
				stmt.setInt(index, param);
				++index;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same consecutive binding as the int overload, for booleans.
	 */
	private void setParam(PreparedStatement stmt, int index, boolean...params) {
		try {
			for (boolean param : params) {
				stmt.setBoolean(index, param);
				++index;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same consecutive binding, used for addresses, passwords and the hashed login id.
	 */
	private void setParam(PreparedStatement stmt, int index, String...params) {
		try {
			for (String param : params) {
				stmt.setString(index, param);
				++index;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Boxed form so that a primitive double such as insertScores' k2 autoboxes into this varargs
	 * overload; setDouble unboxes each element.
	 */
	private void setParam(PreparedStatement stmt, int index, Double...params) {
		try {
			for (Double param : params) {
				stmt.setDouble(index, param);
				++index;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts the nb_online option: a lookup by name decides between updating the value in place
	 * and inserting a new name/value row.
	 */
	public void nb_online(int nb_online) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!check()) return;
				
				SelectBuilder select = new SelectBuilder(Debug.prefixeSQL+"wel_options");
				select.addColumn("name");
				select.addWhere("name", " = ", "nb_online");
				
				Results results = new Results("name");
				database.executeSelect(select, results);
				
				if (results.isSingle()) { // nb_online already has a row in the table
					UpdateBuilder update = new UpdateBuilder(Debug.prefixeSQL+"wel_options");
					update.addItem("value", nb_online);
					update.addWhere("name", " = ", "nb_online");
					
					database.executeQuery(update);
				} else {
					InsertBuilder insert = new InsertBuilder(Debug.prefixeSQL+"wel_options");
					insert.addItem("name", "nb_online");
					insert.addItem("value", nb_online);
					
					database.executeQuery(insert);
				}
			}
		};
		executor.execute(runnable);
	}

	/**
	 * Starts a thread that never exits: each pass queues an eject read and then sleeps 30 seconds,
	 * so the first check is queued immediately. An interrupt is printed and the loop carries on.
	 */
	public void runEjectCheck(UpdateDBListener listener) {
		new Thread() {
			public void run() {
				while (true) {
					executor.execute(new Runnable() {
						public void run() {
							// LIMIT 0, 30 is offset 0 with at most 30 rows; any rows past those
							// are not seen in this pass.
							String sql = "SELECT * FROM  `"+Debug.prefixeSQL+"wel_eject` LIMIT 0 , 30";
							PreparedStatement stmt = database.prepareStatement(sql);

							Results results = new Results("id", "eject");
							database.executeSelect(stmt, results);
							
							// Runs on the executor thread, after any writes queued earlier.
							listener.ejectUser(results);
						}
					});
					
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Deletes every eject row whose eject column equals the given value.
	 */
	public void removeEject(int eject) {
		executor.execute(new Runnable() {
			public void run() {
				String sql = "DELETE FROM `"+Debug.prefixeSQL+"wel_eject` WHERE `eject` = ?";
				PreparedStatement stmt = database.prepareStatement(sql);

				setParam(stmt, 1, eject);
				
				database.executeQuery(stmt);
			}
		});
	}
	
	/**
	 * The addition happens in SQL, so the database computes the new total instead of the value
	 * being read and written back; a negative amount lowers it.
	 */
	public void addExperience(int id, int experience) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!check()) return;
				
				String sql = "UPDATE `"+Debug.prefixeSQL+"wel_users` SET `plyr_experience` = `plyr_experience` + ?  WHERE `ID` = ?";
				PreparedStatement stmt = database.prepareStatement(sql);

				setParam(stmt, 1, experience, id);
				
				database.executeQuery(stmt);
			}
		};
		executor.execute(runnable);
	}
	
	public void setRelativeLevel(int id, int delta) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!check()) return;

				// The sign of delta picks the operator and its absolute value is bound: delta = -3
				// gives plyr_level - 3, delta = 4 gives plyr_level + 4, and delta = 0 gives
				// plyr_level - 0, leaving the level unchanged.
				String param = (delta > 0) ? " + " : " - ";
				
				String sql = "UPDATE `"+Debug.prefixeSQL+"wel_users` SET `plyr_level` = `plyr_level` "+param+" ?  WHERE `ID` = ?";
				PreparedStatement stmt = database.prepareStatement(sql);

				setParam(stmt, 1, Math.abs(delta), id);
				
				database.executeQuery(stmt);
			}
		};
		executor.execute(runnable);
	}
	
	/**
	 * Overwrites plyr_level with an exact value, unlike setRelativeLevel's offset.
	 */
	public void setAbsoluteLevel(int id, int level) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!check()) return;

				UpdateBuilder update = new UpdateBuilder(Debug.prefixeSQL+"wel_users");
				update.addItem("plyr_level", level);
				update.addWhere("ID", " = ", id);
				
				database.executeQuery(update);
			}
		};
		executor.execute(runnable);
	}
	
	/**
	 * Records the current address on the user row, then keeps a per-user history of distinct
	 * addresses in wel_ip.
	 */
	public void setIP(final int playerID,final String IP) {
		executor.execute(new Runnable() {
			public void run() {
				UpdateBuilder update = new UpdateBuilder(Debug.prefixeSQL+"wel_users");
				update.addItem("plyr_ip", IP);
				update.addWhere("ID", " = ", playerID);
				
				database.executeQuery(update);
				
				SelectBuilder selectExists = new SelectBuilder(Debug.prefixeSQL+"wel_ip");
				selectExists.addColumn("COUNT(*)");
				selectExists.addWhere("user", " = ", playerID);
				selectExists.addWhere(" && ", "ip", " = ", IP, null);
				
				Results existsR = new Results("COUNT(*)");
				database.executeSelect(selectExists, existsR);
				
				// Stops when the count cannot be read or this user/address pair is already
				// recorded, so a known pair is not inserted again.
				if (!existsR.next() || existsR.getI("COUNT(*)") > 0) return;
				
				SelectBuilder selectCount = new SelectBuilder(Debug.prefixeSQL+"wel_ip");
				selectCount.addColumn("COUNT(*)");
				selectCount.addWhere("user", " = ", playerID);
				
				Results countR = new Results("COUNT(*)");
				database.executeSelect(selectCount, countR);
				
				// Keep at most 10 addresses per user: drop the oldest one
				if (countR.next() && countR.getI("COUNT(*)") >= 10) {
					// Selects the rows whose date equals the user's earliest date; if several tie,
					// only the first id returned is deleted. With 10 rows stored, one is removed
					// and the insert below brings the count back to 10.
					String sql = "SELECT id FROM  `"+Debug.prefixeSQL+"wel_ip` WHERE "
							+ "`user` = ? AND `date` IN ( "
							+ "SELECT MIN( DATE ) FROM  `"+Debug.prefixeSQL+"wel_ip` "
							+ "WHERE  `user` = ?"
							+ " )";
					PreparedStatement stmt = database.prepareStatement(sql);
					setParam(stmt, 1, playerID);
					setParam(stmt, 2, playerID);

					Results olderR = new Results("id");
					database.executeSelect(stmt, olderR);
					
					if (olderR.next()) {
						int older = olderR.getI("id");
						
						DeleteBuilder delete = new DeleteBuilder(Debug.prefixeSQL+"wel_ip");
						delete.addWhere("id", " = ", older);
						
						database.executeQuery(delete);
					}
				}

				// NOW() stamps the row with the database clock, the same date column the
				// oldest-row query takes its MIN over.
				String sql = "INSERT INTO `"+Debug.prefixeSQL+"wel_ip` (`user`, `date`, `ip`) VALUES (?, NOW(), ?)";
				PreparedStatement stmt = database.prepareStatement(sql);
				setParam(stmt, 1, playerID);
				setParam(stmt, 2, IP);

				database.executeQuery(stmt);
			}
		});
	}
	
	public void insertLog(int id, final String date, int table, final String action, final String param) {
	}
	
	/**
	 * The date is stored exactly as the caller formatted it.
	 */
	public void insertLogChat(final String date, final int id, final int channel, final String message) {
		executor.execute(new Runnable() {
			public void run() {
				InsertBuilder insert = new InsertBuilder(Debug.prefixeSQL+"wel_logs_chat");
				insert.addItem("date", date);
				insert.addItem("user_id", id);
				insert.addItem("channel", channel);
				insert.addItem("text", message);
				
				database.executeQuery(insert);
			}
		});
	}
	
	
	public void resetLog(final boolean all) {
		Runnable runnable = new Runnable() {
			public void run() {
				String sql = "DELETE FROM `"+Debug.prefixeSQL+"wel_logs`";
				// Without all, only rows more than 5 calendar days old go: a row from 6 days ago
				// gives a TO_DAYS difference of 6 > 5 and is deleted, one from 5 days ago is kept.
				if (!all) sql += " WHERE TO_DAYS(NOW()) - TO_DAYS(`date`) > 5";
				PreparedStatement stmt = database.prepareStatement(sql);
				
				database.executeQuery(stmt);
				
				// The chat log is cleared by the same rule in a second statement.
				sql = "DELETE FROM `"+Debug.prefixeSQL+"wel_logs_chat`";
				if (!all) sql += " WHERE TO_DAYS(NOW()) - TO_DAYS(`date`) > 5";
				stmt = database.prepareStatement(sql);
				
				database.executeQuery(stmt);
			}
		};
		
		executor.execute(runnable);
	}
	
	/**
	 * Sends the listener up to the 50 newest log lines for a user, or an empty list when id is -1.
	 * Rows arrive newest first and addFirst reverses them, so the list ends up oldest first.
	 */
	@Deprecated
	public void getLog(final int id, final UpdateDBListener listener, final XMLNode node) {
		executor.execute(new Runnable() {
			public void run() {
				LinkedList<String> requests = new LinkedList<String>();
				
				if (id != -1) {
					SelectBuilder select = new SelectBuilder(Debug.prefixeSQL+"wel_logs");
					select.setWhere("user_id", " = ", id);
					select.addOrderBy("date", " DESC");
					select.setLimit(0, 50);
					
					Results results = new Results("date", "sent", "request");
					database.executeSelect(select, results);
					
					while (results.next()) requests.addFirst((results.getB("sent") ? "Ser sent " : "Ser read ")+results.getS("date")+" : "+results.getS("request"));
				}
				
				listener.warningExceptionCont(node, requests);
				
			}
		});
	}
	
	/**
	 * Reads a player joined across wp_users and wel_users on ID, synchronously. With byUsername
	 * the ID is whatever the php helper prints; otherwise the row must match both userid and
	 * user_pass as given.
	 */
	public Results selectConnect(boolean byUsername, String username, String userid, String password) {
		String code = "";
		
		if (byUsername) {
			// Arguments are passed directly to php, without a shell; the password goes through its
			// standard input so that it does not show in the process list
			String[] command = {"php", "/var/www/game.example/html/php_hashing.php",
					String.valueOf(username), String.valueOf(Debug.prefixeSQL)};
			
			String s = "";
            
			try {
				Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
				
				OutputStream stdOutput = p.getOutputStream();
				// String.valueOf writes a null password as the text null instead of throwing.
				stdOutput.write(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
				// Closing standard input ends the child's input before its output is read.
				stdOutput.close();
				
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				// Lines are joined without separators until the child closes its output; an
				// IOException is printed and whatever was read so far is used.
				while ((s = stdInput.readLine()) != null) {
					code += s;
				}
				stdInput.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		String sql = "SELECT * FROM `"+Debug.prefixeSQL+"wp_users` AS `wp`  "
				+ "INNER JOIN `"+Debug.prefixeSQL+"wel_users` AS `wel` ON wp.`ID` = wel.`ID` "
				+ "WHERE "+(byUsername ? "wp.`ID` = ?" : "wp.`ID` = ? && `user_pass` = ?");
		PreparedStatement stmt = database.prepareStatement(sql);
		
		if (byUsername) setParam(stmt, 1, code);
		else setParam(stmt, 1, userid, password);
		
		
		
		Results results = new Results("ID", "user_login", "plyr_avatar", "plyr_experience", "plyr_level", "plyr_trust", "plyr_admin", "plyr_paid", "plyr_mute");
		database.executeSelect(stmt, results);
		
		return results;
	}
	
	/**
	 * Synchronously returns the ids this player has blocked.
	 */
	public Results selectBlock(int idPlayer) {
		SelectBuilder select = new SelectBuilder(Debug.prefixeSQL+"wel_block");
		select.addWhere("id_user", " = ", idPlayer);
		
		Results results = new Results("id_block");
		database.executeSelect(select, results);
		
		return results;
	}

	/**
	 * Reverse lookup: ids of the users who have blocked this player.
	 */
	public Results selectGhosts(int idPlayer) {
		SelectBuilder select = new SelectBuilder(Debug.prefixeSQL+"wel_block");
		select.addWhere("id_block", " = ", idPlayer);
		
		Results results = new Results("id_user");
		database.executeSelect(select, results);
		
		return results;
	}

	public void insertBlock(final int idBlocker, final int idBlocked) {
		// Formatted on the calling thread, so the block date is the time of the call.
		final String date = dateFormat.format(new Date());
		executor.execute(new Runnable() {
			public void run() {
				InsertBuilder insert = new InsertBuilder(Debug.prefixeSQL+"wel_block");
				insert.addItem("date", date);
				insert.addItem("id_user", idBlocker);
				insert.addItem("id_block", idBlocked);
				
				database.executeQuery(insert);
			}
		});
	}
	
	public void insertScores(final ArrayList<Scores> totalScores, final int k0, final double k2) {
		final String date = dateFormat.format(new Date());
		
			executor.execute(new Runnable() {
				public void run() {
					InsertBuilder insert = new InsertBuilder(Debug.prefixeSQL+"wel_scores");
					insert.addItem("date", date);
					
					for (Scores s : totalScores) {
						insert.addItem("date", s.getPos());
					}
					
					String sql = "INSERT INTO "+Debug.prefixeSQL+"wel_scores"+
							"(`id`,`one_id`,`one_score`,`one_result`,`one_pos`,`one_average`,`one_x`,`one_res_att`,`one_k1`,`one_lev`,`one_exp`,"
							+ "`two_id`,`two_score`,`two_result`,`two_pos`,`two_average`,`two_x`,`two_res_att`,`two_k1`,`two_lev`,`two_exp`,"
							+ "`three_id`,`three_score`,`three_result`,`three_pos`,`three_average`,`three_x`,`three_res_att`,`three_k1`,`three_lev`,`three_exp`,"
							+ "`four_id`,`four_score`,`four_result`,`four_pos`,`four_average`,`four_x`,`four_res_att`,`four_k1`,`four_lev`,`four_exp`,"
							+ "`round`,`k0`,`k2`,`date`) "+
							"values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NOW());";
					
					PreparedStatement stmt = database.prepareStatement(sql);

					// j walks the placeholders: entry i fills 10i+1 to 10i+10, so with four
					// entries round lands on 41, k0 on 42 and k2 on 43.
					int j=1;
					for (int i=0; i<totalScores.size(); ++i) {
						// Bound in column order: getDelta fills the *_score column and getPoints
						// the *_result column.
						setParam(stmt, j, totalScores.get(i).getPlayer().getId());j++;
						setParam(stmt, j, totalScores.get(i).getDelta());j++;
						setParam(stmt, j, totalScores.get(i).getPoints());j++;
						setParam(stmt, j, totalScores.get(i).getPos());j++;
						setParam(stmt, j, totalScores.get(i).getAverage());j++;
						setParam(stmt, j, totalScores.get(i).getX());j++;
						setParam(stmt, j, totalScores.get(i).getResAtt());j++;
						setParam(stmt, j, totalScores.get(i).getK1());j++;
						setParam(stmt, j, totalScores.get(i).getPlayer().getLevel());j++;
						setParam(stmt, j, totalScores.get(i).getPlayer().getExperience());j++;
					}
					
					// The round count comes from the first entry's table, so totalScores must not
					// be empty.
					setParam(stmt,j,totalScores.get(0).getTable().getNumRoundPlayed());j++;
					setParam(stmt,j,k0);j++;
					setParam(stmt,j,k2);
					
					database.executeQuery(stmt);
					System.out.println("Score saved!");
					
				}
			});
	}
	
	public void removeBlock(final int idBlocker, final int idBlocked) {
		executor.execute(new Runnable() {
			public void run() {
				DeleteBuilder delete = new DeleteBuilder(Debug.prefixeSQL+"wel_block");
				delete.addWhere("id_user", " = ", idBlocker);
				// Both ids must match, so only that one blocker/blocked pair is deleted.
				delete.addWhere(" && ", "id_block", " = ", idBlocked, null);
				
				database.executeQuery(delete);
			}
		});
	}
	
	public void updateLastGame(int id) {
		executor.execute(new Runnable() {
			public void run() {
				// NOW() is evaluated when the task runs, not when it was queued.
				String sql = "UPDATE `"+Debug.prefixeSQL+"wel_users` "
						+ "SET  `plyr_lastgame` =  NOW() "
						+ "WHERE `ID` = ?";
				PreparedStatement stmt = database.prepareStatement(sql);

				setParam(stmt, 1, id);
				
				database.executeQuery(stmt);
			}
		});
		
	}
	
	public void updateSetMute(final int mute, final int idMuted) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!check()) return;
				
				String sql = "UPDATE `"+Debug.prefixeSQL+"wel_users` SET `plyr_mute` = ?  WHERE `ID` = ?";
				PreparedStatement stmt = database.prepareStatement(sql);

				// Binds mute to ?1 and idMuted to ?2 through the int overload.
				setParam(stmt, 1, mute, idMuted);
				
				database.executeQuery(stmt);
			}
		};
		executor.execute(runnable);
	}
}
