/*
 * Describes the preferences table: its column names, the SQL that creates it, and a model whose
 * fields hold one row.
 */
package com.dalnovio.lineapp11.db.model;

public class PreferencesDM extends ModelDM {
    /**
     * Used both in the create SQL and by getTableName, so the DAO and the schema refer to the same
     * table.
     */
    public static String TABLE_NAME = "PreferencesDM";

    // the integer value of the keeper jersey selected.
    public static final String GOALKEEPER_SHIRT_INDICATOR = "goalkeeperShirtIndicator";
    // the integer value of the outfield jersey selected.
    public static final String OUTFIELD_SHIRT_INDICATOR = "outfieldShirtIndicator";
    // the integer value of the formation selected.

    public static final String FORMATION = "formation";

    /**
     * These three names match LineupDM's columns but belong to a separate table.
     */
    public static final String SELECTED_COMPETITION_ID = "selectedCompetitionId";
    public static final String SELECTED_TEAM_ID = "selectedTeamId";
    public static final String SELECTED_TEAM_NAME = "selectedTeamName";

    // the integer value of the background selected.

    public static final String SELECTED_BG = "selectedBg";

    /**
     * Every column except the timestamp has a default: text columns default to an empty string and
     * integers to 0, which match the Java field defaults below. The timestamp must be supplied,
     * and the base DAO puts it on each write.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + ModelDM.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ModelDM.MODIFIED_DATE_TIME_STAMP + " INTEGER NOT NULL,"

            + SELECTED_COMPETITION_ID + " TEXT NOT NULL DEFAULT \'\',"
            + SELECTED_TEAM_ID + " TEXT NOT NULL DEFAULT \'\',"
            + SELECTED_TEAM_NAME + " TEXT NOT NULL DEFAULT \'\',"

            + GOALKEEPER_SHIRT_INDICATOR + " INTEGER NOT NULL DEFAULT "
            + "0" + ","
            + OUTFIELD_SHIRT_INDICATOR + " INTEGER NOT NULL DEFAULT "
            + "0" + ","
            + FORMATION + " INTEGER NOT NULL DEFAULT "
            + "0" + ","
            + SELECTED_BG + " INTEGER NOT NULL DEFAULT "
            + "0" + ");";

    public String selectedCompetitionId = "";
    public String selectedTeamId = "";
    public String selectedTeamName = "";

    public int goalkeeperShirtIndicator;
    public int outfieldShirtIndicator;
    public int formation;
    public int selectedBg;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
