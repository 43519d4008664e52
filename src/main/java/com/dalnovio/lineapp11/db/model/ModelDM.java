/*
 * Base record with an id and a creation-time timestamp in whole seconds, truncated to int.
 */
package com.dalnovio.lineapp11.db.model;

public abstract class ModelDM {
	
    abstract public String getTableName();
	
	public static final String ID = "id";
	public int id;
	
	public static final String MODIFIED_DATE_TIME_STAMP = "modifiedDateTimeStamp";
	public int modifiedDateTimeStamp = (int) (System.currentTimeMillis() / 1000);
	
}
