/*
 * Marks the DAO type for lineup records; it adds no operations.
 */
package com.dalnovio.lineapp11.db.dao;

public interface LineupDMDAO extends DAO {
}
