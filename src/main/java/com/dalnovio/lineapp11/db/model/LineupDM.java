package com.dalnovio.lineapp11.db.model;

import com.dalnovio.lineapp11.R;
import com.dalnovio.lineapp11.app.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One saved lineup. Each player field is a single TEXT column, and the field defaults below match
 * the table's column defaults.
 */
public class LineupDM extends ModelDM {
	/**
	 * Not final, but the create SQL below reads it once, when the class is initialised.
	 */
	public static String TABLE_NAME = "LineupDM";

	// User's custom name for this lineup.
	public static final String LINEUP_NAME = "lineupName";

	public static final String PLAYER_NAMES = "playerNames";
	public static final String PLAYER_NOS = "playerNos";
	public static final String PLAYER_LOCATIONS = "playerLocations";
	public static final String PLAYER_COUNTRIES = "playerCountries";
	// Lineup team name.
	public static final String TEAM_NAME = "teamName";

	public static final String SELECTED_COMPETITION_ID = "selectedCompetitionId";
	public static final String SELECTED_TEAM_ID = "selectedTeamId";
	public static final String SELECTED_TEAM_NAME = "selectedTeamName";

	// the integer value of the keeper jersey selected.
	public static final String KEEPER_INDICATOR = "keeperIndicator";
	// the integer value of the outfield jersey selected.
	public static final String OUTFIELD_INDICATOR = "outfieldIndicator";

	// the integer value of the theme selected.
	public static final String THEME = "theme";

	// formation name of the lineup.
	public static final String FORMATION_NAME = "formationName";

	/**
	 * The team name default is read from app resources when the class loads, so it takes the
	 * language active at that moment, and Application must already exist.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ ModelDM.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ModelDM.MODIFIED_DATE_TIME_STAMP + " INTEGER NOT NULL,"
			// User's custom name for this lineup.
			+ LINEUP_NAME + " TEXT NOT NULL DEFAULT \'\',"
			+ PLAYER_NAMES + " TEXT NOT NULL DEFAULT \'\',"
			+ PLAYER_NOS + " TEXT NOT NULL DEFAULT \'\',"
			+ PLAYER_LOCATIONS + " TEXT NOT NULL DEFAULT \'\',"
			+ PLAYER_COUNTRIES + " TEXT NOT NULL DEFAULT \'\',"
			// formation name of the lineup.
			+ FORMATION_NAME + " TEXT NOT NULL DEFAULT \'\',"
			+ SELECTED_COMPETITION_ID + " TEXT NOT NULL DEFAULT \'\',"
			+ SELECTED_TEAM_ID + " TEXT NOT NULL DEFAULT \'\',"
			+ SELECTED_TEAM_NAME + " TEXT NOT NULL DEFAULT \'\',"
			// the integer value of the keeper jersey selected.
			+ KEEPER_INDICATOR + " INTEGER NOT NULL DEFAULT "
			+ "20" + ","
			// the integer value of the outfield jersey selected.
			+ OUTFIELD_INDICATOR + " INTEGER NOT NULL DEFAULT "
			+ "5" + ","
			// the integer value of the theme selected.
			+ THEME + " INTEGER NOT NULL DEFAULT "
			+ "1" + ","

			// Lineup team name.
			+ TEAM_NAME + " TEXT NOT NULL DEFAULT '" + Application.getInstance().getString(R.string.my_team) + "'"
			+ ");";

	public String lineupName = "";
	public String playerNames = "";
	public String playerNos = "";
	public String playerLocations = "";
	public String playerCountries = "";
	public String teamName = "";
	public String selectedCompetitionId = "";
	public String selectedTeamId = "";
	public String selectedTeamName = "";
	public String formationName = "";
	/**
	 * Matches the KEEPER_INDICATOR column default of 20. In the same way, outfield is 5 and theme
	 * is 1.
	 */
	public int keeperIndicator = 20;
	public int outfieldIndicator = 5;
	public int theme = 1;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The timestamp is in seconds and is multiplied to milliseconds; 1700000000 becomes
	 * 1700000000000L, and the long multiply avoids int overflow. The English locale keeps month
	 * names fixed.
	 */
	public String getLastModifiedDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(modifiedDateTimeStamp * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
		return sdf.format(calendar.getTime());
	}

	@Override
	public String toString() {
		// Lists show the team name, not the lineup name.
		return teamName;
	}
}
