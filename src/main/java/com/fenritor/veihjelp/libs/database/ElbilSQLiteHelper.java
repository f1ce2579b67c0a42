/*
 * Opens the app's SQLite file and offers thin wrappers for raw selects, inserts, updates and
 * deletes on caller-named tables. onCreate and onUpgrade do nothing, so this class creates no
 * schema and the tables it queries must already be in the file. Each call fetches the database
 * from SQLiteOpenHelper, which opens it on first use. The select methods return open cursors that
 * the caller must close, for example by passing them to CursorHelper.toJSONArray.
 */
package com.fenritor.veihjelp.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbilSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * A new file name starts an empty database, and a higher DATABASE_VERSION only calls the empty
	 * onUpgrade.
	 */
	private static final String DATABASE_NAME = "elbil0_0.db";
	private static final int DATABASE_VERSION = 1;

	public ElbilSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Obtains the helper's database handle, opening it if needed, only to close it.
	 */
	public void closeDB() throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getReadableDatabase();
		if (null != db && db.isOpen()) {
			db.close();
		}
	}

	public void deleteAll(String tbname) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row but keeps the table.
		db.execSQL(String.format("DELETE FROM %s", tbname));
	}

	public int delete(String tbname, String key, String val) 
			throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes only rows whose key column equals val and returns how many went; a null val is
		// bound as the text "null" by String.valueOf.
		return db.delete(tbname, key + " = ?", new String[] { String.valueOf(val) });
	}

	public Cursor select(String selectQuery) 
			throws SQLiteCantOpenDatabaseException {		
		SQLiteDatabase db = this.getReadableDatabase();
		// The query runs with no selection arguments.
		return db.rawQuery(selectQuery, null);
	}

	public Cursor selectAll(String tbname) throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + tbname;
		return db.rawQuery(selectQuery, null);
	}

	public Cursor selectMax(String column_name, String tbname) 
			throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getReadableDatabase();
		// selectMax("id", "points") runs SELECT  MAX(id) as id FROM points, so the result column
		// keeps the column's own name.
		String selectQuery = "SELECT  MAX(" + column_name + ") as "
				+ column_name + " FROM " + tbname;
		return db.rawQuery(selectQuery, null);
	}

	public long insert(String tbname, ContentValues valueToInsert) 
			throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return db.insert(tbname, null, valueToInsert);
	}

	public int update(String tableName, ContentValues values, String key,
			String val) throws SQLiteCantOpenDatabaseException {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows changed; every row with a matching key is updated.
		return db.update(tableName, values, key + " = ?",
				new String[] { String.valueOf(val) });
	}
	
	/**
	 * Builds an AND of equality tests, one per key in fetchParams: string values become ?
	 * placeholders bound from selectionArgs, other values are written into the SQL as their text.
	 * {"name":"a","id":3} gives WHERE name = ? AND id = 3 with arguments ["a"], with clause order
	 * following keys().
	 */
	public Cursor selectByFetching(String tablename, JSONObject fetchParams) throws JSONException, SQLiteCantOpenDatabaseException, IllegalStateException  {
        String selectQuery;
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "SELECT  * FROM " + tablename;
        selectQuery += " WHERE ";

        // string values are bound as arguments instead of being quoted into the query
        ArrayList<String> selectionArgs = new ArrayList<String>();

        // Counts clauses so that only the first one is written without a leading AND.
        int i = 0;
        for (@SuppressWarnings("unchecked")
		Iterator<String> iter = fetchParams.keys(); iter.hasNext();) {
            String key = iter.next();
            Object aObj = fetchParams.get(key);
            
            if (aObj instanceof java.lang.String) {            	
            	if (i > 0) {
            		selectQuery += String.format(" AND %s = ?",key);
            	}  else {
            		selectQuery += String.format("%s = ?",key);
            	}
            	selectionArgs.add(fetchParams.getString(key));
            } else {
            	 if (i > 0) {
	            	 selectQuery += String.format(" AND %s = %s",key,fetchParams.getString(key));
	            } else {
	            	selectQuery += String.format("%s = %s",key,fetchParams.getString(key));
	            }
            }

            i++;
        }

        return db.rawQuery(selectQuery, selectionArgs.toArray(new String[selectionArgs.size()]));
	}
}
