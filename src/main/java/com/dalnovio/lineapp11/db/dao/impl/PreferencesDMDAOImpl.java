/*
 * Maps preference models to and from their table on top of the base DAO, which runs every query
 * and handles the id and timestamp. Writing puts seven preference columns after the timestamp.
 * Reading fills the same seven fields from a row by column name, and getModelInstance gives each
 * result row its own PreferencesDM.
 */
package com.dalnovio.lineapp11.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.dalnovio.lineapp11.db.dao.PreferencesDMDAO;
import com.dalnovio.lineapp11.db.model.ModelDM;
import com.dalnovio.lineapp11.db.model.PreferencesDM;

public class PreferencesDMDAOImpl extends AbstractDAOImpl implements PreferencesDMDAO {
    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        ContentValues map = super.getModelContentValuesMap(model);
        // A model of any other type fails this cast with ClassCastException.
        PreferencesDM dmModel = (PreferencesDM) model;
        map.put(PreferencesDM.GOALKEEPER_SHIRT_INDICATOR, dmModel.goalkeeperShirtIndicator);
        map.put(PreferencesDM.OUTFIELD_SHIRT_INDICATOR, dmModel.outfieldShirtIndicator);
        map.put(PreferencesDM.FORMATION, dmModel.formation);
        map.put(PreferencesDM.SELECTED_COMPETITION_ID, dmModel.selectedCompetitionId);
        map.put(PreferencesDM.SELECTED_TEAM_ID, dmModel.selectedTeamId);
        map.put(PreferencesDM.SELECTED_TEAM_NAME, dmModel.selectedTeamName);
        map.put(PreferencesDM.SELECTED_BG, dmModel.selectedBg);
        return map;
    }

    @Override
    public void readQueryResultsToModel(Cursor c, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(c, model);
        PreferencesDM dmModel = (PreferencesDM) model;
        // The shirt, formation and background values come back as int, and the selected ids and
        // team name as text, matching the column types in PreferencesDM's schema.
        dmModel.goalkeeperShirtIndicator = (c.getInt(c.getColumnIndex(PreferencesDM.GOALKEEPER_SHIRT_INDICATOR)));
        dmModel.outfieldShirtIndicator = (c.getInt(c.getColumnIndex(PreferencesDM.OUTFIELD_SHIRT_INDICATOR)));
        dmModel.formation = (c.getInt(c.getColumnIndex(PreferencesDM.FORMATION)));
        dmModel.selectedCompetitionId = (c.getString(c.getColumnIndex(PreferencesDM.SELECTED_COMPETITION_ID)));
        dmModel.selectedTeamId = (c.getString(c.getColumnIndex(PreferencesDM.SELECTED_TEAM_ID)));
        dmModel.selectedTeamName = (c.getString(c.getColumnIndex(PreferencesDM.SELECTED_TEAM_NAME)));
        dmModel.selectedBg = (c.getInt(c.getColumnIndex(PreferencesDM.SELECTED_BG)));
    }

    @Override
    public ModelDM getModelInstance() {
        return new PreferencesDM();
    }

    @Override
    public String getTableName() {
        return PreferencesDM.TABLE_NAME;
    }
}
