/*
 * Process-wide singleton that holds one SQLDB, opened on the first getInstance call. The readOnly
 * flag only has an effect on that first call. stop closes the database and clears the instance so
 * the next getInstance opens it again. dbOpenRetCode keeps the code returned by the open.
 */
package com.dalnovio.lineapp11.db;

public class DatabaseManager {
	
	private static DatabaseManager databaseManager = null;
	
	public SQLDB sqlDBase=null;
    
    public int dbOpenRetCode=DatabaseConstants.RC_OK;

    private DatabaseManager(boolean readOnly) {

        // open db
        this.sqlDBase = new SQLDB();
        dbOpenRetCode = this.sqlDBase.openDefault(readOnly);

    }

    public static synchronized DatabaseManager getInstance(boolean readOnly) {
        if (databaseManager == null)
            databaseManager = new DatabaseManager(readOnly);
        return databaseManager;
    }
      

	public void stop(){	
		sqlDBase.close();
		databaseManager = null;		
	}

}
