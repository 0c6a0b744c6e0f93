/*
 * Holds the server's tables and their server-side STable companions in two maps keyed by table id,
 * which are written and removed together. The add, getTable, getSTable and remove methods all use
 * the same sequence. Each one asks the LockMonitor singleton for a lock id, synchronizes on the
 * shared LockObject, and reports the acquisition inside the block. It then releases the id after
 * leaving the block, so the monitor can follow who waits for the lock and who holds it.
 */
package model.server;

import deadlock.LockMonitor;
import deadlock.LockObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import model.Table;

public class LockedTables implements Iterable<Table>{
	private ConcurrentHashMap<Integer, Table> tables;
	private ConcurrentHashMap<Integer, STable> stables;
	private LockObject lockTables;
	
	public LockedTables(LockObject lockTables){
		this.lockTables=lockTables;
		tables=new ConcurrentHashMap<Integer, Table>();
		stables=new ConcurrentHashMap<Integer, STable>();
	}
	
	public void add(Table table, STable stable){
		int lockID=LockMonitor.getInstance().requestLock(lockTables);
		synchronized (lockTables) {
			LockMonitor.getInstance().getLock(lockID);
			tables.put(table.getId(), table);
			stables.put(table.getId(), stable);
		};
		LockMonitor.getInstance().releaseLock(lockID);
	}
	
	public Table getTable(Integer id){
		Table table=null;
		int lockID=LockMonitor.getInstance().requestLock(lockTables);
		synchronized (lockTables) {
			LockMonitor.getInstance().getLock(lockID);
			table= tables.get(id);
		};
		LockMonitor.getInstance().releaseLock(lockID);
		return table;
	}
	
	public STable getSTable(Integer id){
		STable stable=null;
		int lockID=LockMonitor.getInstance().requestLock(lockTables);
		synchronized (lockTables) {
			LockMonitor.getInstance().getLock(lockID);
			stable= stables.get(id);
		};
		LockMonitor.getInstance().releaseLock(lockID);
		return stable;
	}
	
	public void remove(Integer id){
		int lockID=LockMonitor.getInstance().requestLock(lockTables);
		synchronized (lockTables) {
			LockMonitor.getInstance().getLock(lockID);
			tables.remove(id);
			stables.remove(id);
		};
		LockMonitor.getInstance().releaseLock(lockID);
	}

	@Override
	public Iterator<Table> iterator() {
		return tables.values().iterator();
	}
}
