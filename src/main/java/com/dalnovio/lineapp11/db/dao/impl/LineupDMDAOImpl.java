/*
 * Maps lineup models to and from their table, adding the lineup columns on top of the id and
 * timestamp that the base DAO handles. The base class drives every query. This class only names
 * the table, creates empty lineup models for result rows and converts between fields and column
 * values.
 */
package com.dalnovio.lineapp11.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.dalnovio.lineapp11.db.dao.LineupDMDAO;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.ModelDM;

public class LineupDMDAOImpl extends AbstractDAOImpl implements LineupDMDAO {
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model) {
		ContentValues map = super.getModelContentValuesMap(model);
		// The model must be a LineupDM; any other subtype throws ClassCastException here.
		LineupDM dmModel = (LineupDM) model;
		// Keys are the column names from LineupDM, so a renamed field or column must change in
		// both maps. id is never put, which leaves it to the table on insert.
		map.put(LineupDM.LINEUP_NAME, dmModel.lineupName);
		map.put(LineupDM.PLAYER_NAMES, dmModel.playerNames);
		map.put(LineupDM.PLAYER_NOS, dmModel.playerNos);
		map.put(LineupDM.PLAYER_LOCATIONS, dmModel.playerLocations);
		map.put(LineupDM.PLAYER_COUNTRIES, dmModel.playerCountries);
		map.put(LineupDM.TEAM_NAME, dmModel.teamName);
		map.put(LineupDM.SELECTED_COMPETITION_ID, dmModel.selectedCompetitionId);
		map.put(LineupDM.SELECTED_TEAM_ID, dmModel.selectedTeamId);
		map.put(LineupDM.SELECTED_TEAM_NAME, dmModel.selectedTeamName);
		map.put(LineupDM.KEEPER_INDICATOR, dmModel.keeperIndicator);
		map.put(LineupDM.OUTFIELD_INDICATOR, dmModel.outfieldIndicator);
		map.put(LineupDM.THEME, dmModel.theme);
		map.put(LineupDM.FORMATION_NAME, dmModel.formationName);
		return map;
	}

	@Override
	public void readQueryResultsToModel(Cursor c, ModelDM model) throws StaleDataException {
		super.readQueryResultsToModel(c, model);
		LineupDM dmModel = (LineupDM) model;
		// Columns are looked up by name, so their order in the table does not matter. The keeper,
		// outfield and theme values are read as int, the rest as text.
		dmModel.lineupName = (c.getString(c.getColumnIndex(LineupDM.LINEUP_NAME)));
		dmModel.playerNames = (c.getString(c.getColumnIndex(LineupDM.PLAYER_NAMES)));
		dmModel.playerNos = (c.getString(c.getColumnIndex(LineupDM.PLAYER_NOS)));
		dmModel.playerLocations = (c.getString(c.getColumnIndex(LineupDM.PLAYER_LOCATIONS)));
		dmModel.playerCountries = (c.getString(c.getColumnIndex(LineupDM.PLAYER_COUNTRIES)));
		dmModel.teamName = (c.getString(c.getColumnIndex(LineupDM.TEAM_NAME)));
		dmModel.selectedCompetitionId = (c.getString(c.getColumnIndex(LineupDM.SELECTED_COMPETITION_ID)));
		dmModel.selectedTeamId = (c.getString(c.getColumnIndex(LineupDM.SELECTED_TEAM_ID)));
		dmModel.selectedTeamName = (c.getString(c.getColumnIndex(LineupDM.SELECTED_TEAM_NAME)));
		dmModel.keeperIndicator = (c.getInt(c.getColumnIndex(LineupDM.KEEPER_INDICATOR)));
		dmModel.outfieldIndicator = (c.getInt(c.getColumnIndex(LineupDM.OUTFIELD_INDICATOR)));
		dmModel.theme = (c.getInt(c.getColumnIndex(LineupDM.THEME)));
		dmModel.formationName = (c.getString(c.getColumnIndex(LineupDM.FORMATION_NAME)));
	}

	@Override
	public ModelDM getModelInstance() {
		return new LineupDM();
	}

	@Override
	public String getTableName() {
		return LineupDM.TABLE_NAME;
	}
}
