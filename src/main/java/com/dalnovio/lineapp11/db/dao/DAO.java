/*
 * Declares the record operations each table DAO offers: insert, read, update and delete of one
 * model by id, plus list queries that filter on column equality and order by one column with an
 * ascending or descending suffix.
 */
package com.dalnovio.lineapp11.db.dao;

import com.dalnovio.lineapp11.db.model.ModelDM;

import java.util.List;

public interface DAO {
    /**
     * The leading space lets the suffix be appended straight onto a column name.
     */
    public static final String SORT_ASC = " ASC";
    public static final String SORT_DESC = " DESC";

    public boolean create(ModelDM model);

    public boolean read(ModelDM model);

    public boolean update(ModelDM model);

    public boolean delete(int id);

    public List<ModelDM> readAll();

    public List<ModelDM> readAll(String column, String sort);

    public List<ModelDM> readForeignKey(String column, int id);

    public List<ModelDM> readForeignKey(String column, int id, String orderColumn, String orderSort);

    public List<ModelDM> readField(String column, Object val);

    public List<ModelDM> readField(String[] columns, Object[] values);

    public List<ModelDM> readField(String column, Object val, String orderColumn, String orderSort);

    public List<ModelDM> readField(String[] columns, Object[] values, String orderColumn, String orderSort);
}
