/*
 * Keeps the same two id-keyed maps as LockedTables, but without the external lock. Each call
 * relies only on ConcurrentHashMap for thread safety, so add and remove update the two maps in
 * separate steps.
 */
package model.server;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import model.Table;

public class Tables {
	private ConcurrentHashMap<Integer, Table> tables;
	private ConcurrentHashMap<Integer, STable> stables;
	
	public Tables(){
		tables=new ConcurrentHashMap<Integer, Table>();
		stables=new ConcurrentHashMap<Integer, STable>();
	}
	
	public void add(Table table, STable stable){
		tables.put(table.getId(), table);
		stables.put(table.getId(), stable);
	}
	
	public Table getTable(Integer id){
		return tables.get(id);
	}
	
	public STable getSTable(Integer id){
		return stables.get(id);
	}
	
	public void remove(Integer id){
		tables.remove(id);
		stables.remove(id);
	}
	
	public Collection<Table> values(){
		return tables.values();
	}
}
