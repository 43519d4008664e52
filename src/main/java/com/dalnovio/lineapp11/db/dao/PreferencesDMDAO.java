/*
 * Marks the DAO type for preference records; it adds no operations.
 */
package com.dalnovio.lineapp11.db.dao;

public interface PreferencesDMDAO extends DAO {
}
