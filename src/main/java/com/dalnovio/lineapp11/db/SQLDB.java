/*
 * Wraps a single static SQLiteDatabase handle that every instance and every query method uses.
 * open builds an OpenHelper, forces any create or upgrade by opening and closing a writable
 * database, waits for the close, and then opens the shared handle again. The helper's isNew flag
 * tells open whether the database was just created. The select, insert, update and delete helpers
 * dereference the static handle, so they need a successful open first. OpenHelper creates the
 * lineup and preferences tables and migrates older schemas step by step up to version 9.
 */
package com.dalnovio.lineapp11.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnovio.lineapp11.R;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.PreferencesDM;
import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.ErrorHandler;
import com.dalnovio.lineapp11.util.Logger;
import com.dalnovio.lineapp11.util.StringUtils;

public class SQLDB {

    /**
     * Static and shared by all SQLDB objects; it stays null until open assigns it.
     */
    public static SQLiteDatabase sqliteDatabase;
    private static final String TAG = SQLDB.class.getName();
    private final String DB_NAME = "lineapp11";
    private OpenHelper openHelper = null;

    public int openDefault(boolean readOnly) {
        return this.open(DB_NAME, readOnly);
    }

    /**
     * Returns RC_OK for an existing database and RC_NO_RECORD for one that was just created.
     */
    public int open(String dbName, boolean readOnly) {

        openHelper = new OpenHelper();

        // Opening writable runs onCreate or onUpgrade as needed, which sets isNew before it is
        // checked below.
        SQLiteDatabase db = openHelper.getWritableDatabase();

        db.close();

        // Polls every 2 seconds until the handle reports closed; an interrupt is passed to
        // ErrorHandler and the loop continues.
        while (db.isOpen()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                ErrorHandler.handleError(TAG, DatabaseConstants.RC_NO_RECORD, e);
            }
        }

        // An existing or upgraded database is opened writable even when readOnly is true.
        if (openHelper.isNew == false) {

            // auto open on upgrade
            sqliteDatabase = openHelper.getWritableDatabase();

            return DatabaseConstants.RC_OK;

        }

        // a freshly created database is only opened when a writable open is requested
        if (!readOnly)
            sqliteDatabase = openHelper.getWritableDatabase();

        // RC_NO_RECORD tells the caller the tables exist but hold no data yet.
        return DatabaseConstants.RC_NO_RECORD;
    }

    public Cursor runSelectQuery(String table, String rowNames, String orderBy) {

        // rowNames is used as the WHERE clause with no bound arguments, and every column is
        // returned. The cursor is already moved to its first row and is not closed here.
        Cursor cur = sqliteDatabase.query(table, null, rowNames, null, null, null, orderBy);
        cur.moveToFirst();

        return cur;
    }

    public int runInsertQuery(String table, ContentValues objDataSet) {

        long lRowId = sqliteDatabase.insert(table, null, objDataSet);
        // insert returns the new row id, or -1 on failure, narrowed to int.
        int retVal = (int) lRowId;

        Logger.logToConsole(TAG, "Created " + table + " with id = " + retVal);

        return retVal;
    }

    public int runUpdateQuery(String table, ContentValues objDataSet, String whereClause) {

        // The count of affected rows is discarded, so 0 is returned whatever happens.
        sqliteDatabase.update(table, objDataSet, whereClause, null);
        Logger.logToConsole(TAG, "Updated " + table + " where " + whereClause);

        return 0;
    }

    public int runDeleteQuery(String table, String whereClause) {

        sqliteDatabase.delete(table, whereClause, null);

        Logger.logToConsole(TAG, "Deleted " + table + " where " + whereClause);

        return 0;
    }

    /**
     * Returns 1 when no database was ever opened.
     */
    public int close() {

        if (sqliteDatabase == null)
            return 1;

        sqliteDatabase.close();

        return DatabaseConstants.RC_OK;
    }

    public class OpenHelper extends SQLiteOpenHelper {

        /**
         * The current schema version; onUpgrade brings any lower stored version up to this one.
         */
        private static final int DATABASE_VERSION = 9;


        /**
         * Set only by onCreate and read by open to choose its return code.
         */
        public boolean isNew = false;
        public boolean isUpgrade = false;


        public OpenHelper() {
            // Uses the application context so the helper does not hold an Activity.
            super(Application.getInstance().getApplicationContext(), DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            // create tables
            database.execSQL(LineupDM.TABLE_CREATE_SQL);
            database.execSQL(PreferencesDM.TABLE_CREATE_SQL);

            // mark is new
            isNew = true;
        }

        /**
         * The steps are chained ifs, and each step advances oldVersion so the following block
         * runs. For example, oldVersion 3 runs the v4, v5 and v6 blocks, then the v6 rebuild sets
         * it to 9, so the v8 and v9 blocks are skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // upgrade to v2

            if(oldVersion == 1){

                String sql;

                // add team name field and default value (my team) to LineupDM
                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN teamName TEXT DEFAULT '" + Application.getInstance().getString(R.string.my_team) + "';";
                db.execSQL(sql);

                // drop and recreate PreferencesDM
                sql = "DROP TABLE " + PreferencesDM.TABLE_NAME + ";";
                db.execSQL(sql);

                sql = PreferencesDM.TABLE_CREATE_SQL;
                db.execSQL(sql);

                oldVersion++;
            }

            // upgrade to v3
            if(oldVersion == 2){

                String sql;

                // add selected competition and team id field
                sql = "ALTER TABLE " + PreferencesDM.TABLE_NAME
                        + " ADD COLUMN selectedCompetitionId INTEGER DEFAULT 0;";
                db.execSQL(sql);

                sql = "ALTER TABLE " + PreferencesDM.TABLE_NAME
                        + " ADD COLUMN selectedTeamId INTEGER DEFAULT 0;";
                db.execSQL(sql);

                // increment old version to 3
                oldVersion++;

            }

            // upgrade to v4
            if(oldVersion == 3){

                String sql;

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN selectedCompetitionId INTEGER DEFAULT -1;";
                db.execSQL(sql);

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN selectedTeamId INTEGER DEFAULT -1;";
                db.execSQL(sql);

                // increment old version to 4
                oldVersion++;

            }

            // upgrade to v5
            if(oldVersion == 4){

                String sql;

                sql = "DROP TABLE " + PreferencesDM.TABLE_NAME + ";";
                db.execSQL(sql);

                sql = PreferencesDM.TABLE_CREATE_SQL;
                db.execSQL(sql);


                // The UPDATE below has no WHERE clause, so every existing lineup is reset to
                // the 4-4-2 formation.
                int[][] defformation = Formation.getFormation(Formation._442);

                // Sized for 11 players, so the formation must have at most 11 rows.
                String[] defaultFormation = new String[11];

                for(int i = 0;i<defformation.length;i++){

                    defaultFormation[i] = defformation[i][0] + "," + defformation[i][1];

                }

                sql = "UPDATE " + LineupDM.TABLE_NAME
                        + " SET playerLocations = '"
                        + StringUtils.convertArrayToString(defaultFormation, "__,__") + "'";

                db.execSQL(sql);

                // increment old version to 5
                oldVersion++;
            }

            // upgrade to v6
            if(oldVersion == 5){

                String sql;

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN keeperIndicator INTEGER DEFAULT 20;";
                db.execSQL(sql);

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN outfieldIndicator INTEGER DEFAULT 5;";
                db.execSQL(sql);

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN theme INTEGER DEFAULT 1;";
                db.execSQL(sql);

                // Same reset as v5, but using the portrait coordinates of 4-4-2.
                int[][] defformation = Formation.getPortraitFormation(Formation._442);

                String[] defaultFormation = new String[11];

                for(int i = 0;i<defformation.length;i++){

                    defaultFormation[i] = defformation[i][0] + "," + defformation[i][1];

                }

                sql = "UPDATE " + LineupDM.TABLE_NAME
                        + " SET playerLocations = '"
                        + StringUtils.convertArrayToString(defaultFormation, "__,__") + "'";

                db.execSQL(sql);

                // increment old version to 6
                oldVersion++;
            }

            // upgrade to v7 (rebuild both tables with the current schema, which is that of v9)
            if(oldVersion == 6){

                // 1) rename tables
                String lineupTableName = LineupDM.TABLE_NAME;
                // Each old table is kept under a "tmp_" name while its replacement is built.
                String oldLineupTableName = "tmp_" + lineupTableName;

                String prefTableName = PreferencesDM.TABLE_NAME;
                String oldPrefTableName = "tmp_" + prefTableName;

                String renameLineupTableSql = "ALTER TABLE " + lineupTableName + " RENAME TO " + oldLineupTableName + ";";
                String renamePrefTableSql = "ALTER TABLE " + prefTableName + " RENAME TO " + oldPrefTableName + ";";


                // 2) create tables based on updated schema
                String createLineupTableSql = LineupDM.TABLE_CREATE_SQL;
                String createPrefTableSql = PreferencesDM.TABLE_CREATE_SQL;


                // 3) copy data from old tables to new tables
                String copyLineupTableSql = "INSERT INTO " + lineupTableName +
                        "(id, modifiedDateTimeStamp, lineupName, playerNames, playerNos, playerLocations," +
                        " keeperIndicator, outfieldIndicator, theme, teamName) " +
                        "SELECT id, modifiedDateTimeStamp, lineupName, playerNames, playerNos, playerLocations," +
                        " keeperIndicator, outfieldIndicator, theme, teamName FROM " + oldLineupTableName + ";";

                String copyPrefTableSql = "INSERT INTO " + prefTableName +
                        "(id, modifiedDateTimeStamp, goalkeeperShirtIndicator, outfieldShirtIndicator, formation, selectedBg)" +
                        " SELECT id, modifiedDateTimeStamp, goalkeeperShirtIndicator, outfieldShirtIndicator, formation, selectedBg" +
                        " FROM " + oldPrefTableName + ";";

                // 4) drop old tables
                String dropLineupTableSql = "DROP TABLE " + oldLineupTableName + ";";
                String dropPrefTableSql = "DROP TABLE " + oldPrefTableName + ";";


                // Renaming must come before create because the new table reuses the name. Copying
                // must come before the drop.
                db.execSQL(renameLineupTableSql);
                db.execSQL(createLineupTableSql);
                db.execSQL(copyLineupTableSql);
                db.execSQL(dropLineupTableSql);

                db.execSQL(renamePrefTableSql);
                db.execSQL(createPrefTableSql);
                db.execSQL(copyPrefTableSql);
                db.execSQL(dropPrefTableSql);

                // The rebuilt tables already have the current schema, so the later steps are skipped.
                oldVersion = DATABASE_VERSION;
            }

            // upgrade to v8 (add playerCountries to LineupDM)
            if(oldVersion == 7){

                String sql;

                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN playerCountries TEXT DEFAULT '';";
                db.execSQL(sql);

                oldVersion++;
            }

            // upgrade to v9 (add formationName to LineupDM)
            if(oldVersion == 8){

                String sql;

                // oldVersion is not advanced after this last step.
                sql = "ALTER TABLE " + LineupDM.TABLE_NAME
                        + " ADD COLUMN formationName TEXT DEFAULT '';";
                db.execSQL(sql);
            }

            // mark is upgrade
            isUpgrade = true;
        }
    }

}
