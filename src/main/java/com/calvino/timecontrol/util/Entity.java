/*
 * Ties each data kind to the database table name returned by getTable.
 */
package com.calvino.timecontrol.util;

public enum Entity {
	
	PROJECT("projekte"),
	SERVICE("leistungen"),
	TIME("zeiten"),
	STATISTICS("statistics");
	
	private String table;
	
	Entity(String table) {
		this.table = table;
	}
	
	public String getTable() {
		return table;
	}

}
