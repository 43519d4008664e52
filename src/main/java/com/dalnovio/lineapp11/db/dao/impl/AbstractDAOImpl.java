/*
 * Implements each DAO operation once, over a table that a subclass names. Writes turn a model into
 * a column map, and reads turn cursor rows back into models. Subclasses supply the table name and
 * a fresh model for each row. They extend the two mapping methods by calling the base version
 * first, so the id and timestamp columns are included. Every list query ends in the four-argument
 * readField or the two-argument readAll, which build WHERE and ORDER BY text and walk the cursor.
 * A StaleDataException closes the cursor and reruns the same query.
 */
package com.dalnovio.lineapp11.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.StaleDataException;

import com.dalnovio.lineapp11.db.DatabaseManager;
import com.dalnovio.lineapp11.db.SQLDB;
import com.dalnovio.lineapp11.db.dao.DAO;
import com.dalnovio.lineapp11.db.model.ModelDM;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDAOImpl implements DAO {
	/**
	 * Taken once per DAO instance when it is constructed, so the DatabaseManager must be ready
	 * before any DAO is created. DAOs write, so they ask for a writable open.
	 */
	protected SQLDB sqlDB = DatabaseManager.getInstance(false).sqlDBase;

	public abstract String getTableName();

	public abstract ModelDM getModelInstance();


	@Override
	public boolean create(ModelDM model) {
		// The row id returned by the insert is written back into the model, so the model can then
		// be passed to read, update or delete. The result is true without checking the insert.
		ContentValues map = getModelContentValuesMap(model);

		model.id = sqlDB.runInsertQuery(getTableName(), map);
		return true;
	}
	
	@Override
	public boolean read(ModelDM model) {
		// A model with id 7 gives "id = 7"; only the id is used to find the row.
		String whereClause = ModelDM.ID + " = " + String.valueOf(model.id);
		Cursor c = sqlDB.runSelectQuery(getTableName(), whereClause, null);
		// The cursor is already on its first row; if no row matches, the model is left unchanged
		// and false is returned.
		boolean found = c.getCount() > 0;

		try {
			if (found) {
				readQueryResultsToModel(c, model);
			}
		} catch (StaleDataException e) {
			// Cursor data went stale; retry the read
			c.close();
			return read(model);
		}
		c.close();
		return found;
	}

	@Override
	public boolean update(ModelDM model) {
		// Uses the same column map as create, so every mapped column is overwritten on the row
		// whose id matches the model's.
		ContentValues map = getModelContentValuesMap(model);
		String whereClause = ModelDM.ID + " = " + String.valueOf(model.id);
		sqlDB.runUpdateQuery(getTableName(), map, whereClause);

		return true;
	}

	@Override
	public boolean delete(int id) {
		String whereClause = ModelDM.ID + " = " + id;
		sqlDB.runDeleteQuery(getTableName(), whereClause);
		return true;
	}


	@Override
	public List<ModelDM> readAll() {
		return readAll(ModelDM.ID, SORT_ASC);
	}

	@Override
	public List<ModelDM> readForeignKey(String column, int id) {

		return readField(column, id);
	}

	@Override
	public List<ModelDM> readForeignKey(String column, int id, String orderColumn, String orderSort) {
		return readField(column, id, orderColumn, orderSort);
	}

	@Override
	public List<ModelDM> readField(String column, Object val) {
		return readField(column, val, ModelDM.ID, SORT_ASC);
	}

	@Override
	public List<ModelDM> readField(String[] columns, Object[] values) {

		return readField(columns, values, ModelDM.ID, SORT_ASC);
	}

	@Override
	public List<ModelDM> readField(String column, Object val, String orderColumn, String orderSort) {
		return readField(new String[]{column}, new Object[]{val}, orderColumn, orderSort);
	}

	@Override
	public List<ModelDM> readField(String[] columns, Object[] values, String orderColumn, String orderSort) {
		List<ModelDM> result = new ArrayList<ModelDM>();

		// Columns {teamName, theme} with values {"Reds", 1} give teamName = 'Reds' AND theme = 1.
		// values must have at least as many entries as columns.
		String where = "";
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			Object val = values[i];
			if (i > 0) {
				where += " AND ";
			}
			// Strings are quoted and escaped; other values are concatenated through their string
			// form.
			if (val instanceof String) {
				where += column + " = " + DatabaseUtils.sqlEscapeString((String) val);
			} else {
				where += column + " = " + val;
			}
		}
		// An empty columns array gives null here instead of empty WHERE text.
		if (where.length() == 0) {
			where = null;
		}
		// For example, "id" plus SORT_ASC gives "id ASC".
		String orderBy = orderColumn + orderSort;
		Cursor c = sqlDB.runSelectQuery(getTableName(), where, orderBy);

		try {
			if (!c.isAfterLast()) {
				// The do-while reads the current row before advancing, and each row fills a new
				// model from getModelInstance.
				do {
					ModelDM inst = getModelInstance();
					readQueryResultsToModel(c, inst);
					result.add(inst);
				} while (c.moveToNext());
			}
		} catch (StaleDataException e) {
			// Cursor data went stale; retry the read
			c.close();
			return readField(columns, values, orderColumn, orderSort);
		}
		c.close();
		return result;
	}

	@Override
	public List<ModelDM> readAll(String column, String sort) {

		List<ModelDM> result = new ArrayList<ModelDM>();

		String orderBy = column + sort;
		Cursor c = sqlDB.runSelectQuery(getTableName(), null, orderBy);

		try {

			if (!c.isAfterLast()) {
				do {
					ModelDM inst = getModelInstance();
					readQueryResultsToModel(c, inst);
					result.add(inst);
				} while (c.moveToNext());
			}
		} catch (StaleDataException e) {
			// Cursor data went stale; retry the read
			c.close();
			return readAll(column, sort);
		}
		c.close();

		return result;
	}

	public ContentValues getModelContentValuesMap(ModelDM model) {
		ContentValues map = new ContentValues();
		map.put(ModelDM.MODIFIED_DATE_TIME_STAMP, model.modifiedDateTimeStamp);
		return map;
	}

	public void readQueryResultsToModel(Cursor c, ModelDM model) throws StaleDataException {
		model.id = c.getInt(c.getColumnIndex(ModelDM.ID));
		model.modifiedDateTimeStamp = c.getInt(c.getColumnIndex(ModelDM.MODIFIED_DATE_TIME_STAMP));
	}
}
