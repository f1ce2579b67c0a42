/*
 * Turns query results into org.json values keyed by column name, mapping SQLite integer, float,
 * string and blob storage to long, double, String and Base64 text. toJSONObject reads only the
 * first row and leaves the cursor open and positioned there, while toJSONArray reads and closes
 * the whole cursor.
 */
package com.fenritor.veihjelp.libs.database.cursorhelper;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor.getType, used by both methods, exists only from API level 11, hence the lint suppression.
 */
@SuppressLint("NewApi")
public class CursorHelper {
    /**
     * Converts every row to a JSONObject keyed by column name, a blob as Base64 text. Reading
     * starts from the first row whatever the current position, and the cursor is closed, so
     * callers cannot reuse it. An empty cursor gives an empty array.
     */
    @SuppressLint("NewApi")
	public static JSONArray toJSONArray(Cursor cursor) {        
        cursor.moveToFirst();
 
        JSONArray retVal = new JSONArray();
        while (!cursor.isAfterLast()) {
            JSONObject row = new JSONObject();
 
            int nColumns = cursor.getColumnCount();
            for (int i = 0; i < nColumns; i++) {
                String colName = cursor.getColumnName(i);
                try { 
                    if (colName != null) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                // JSONObject.put with a null value removes the key, so SQL NULL
                                // columns are absent from the row object.
                                row.put(colName, null);
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                // NO_WRAP keeps the Base64 text on one line.
                                row.put(colName, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                // A NaN or infinite double makes put throw JSONException; the
                                // empty catch below then drops just that column and the row
                                // continues.
                                row.put(colName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(colName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.put(colName, cursor.getString(i));
                                break;
                        }
                    }
                 
                } catch (JSONException e) {
                }
            }

            retVal.put(row);
            // Advancing here is what ends the loop once the cursor passes its last row.
            cursor.moveToNext();
        }
 
        cursor.close();
        return retVal;
    }

    public static JSONObject toJSONObject(Cursor cursor) {
        JSONObject retVal = null;
        // moveToFirst returns false for an empty cursor, which gives null rather than an empty
        // object.
        if (!cursor.moveToFirst()) {        	
            return retVal;
        }

        retVal = new JSONObject();

        int nColumns = cursor.getColumnCount();
        for (int i = 0; i < nColumns; i++) {
            String colName = cursor.getColumnName(i);
            if (colName != null) {
                try {
                	
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            retVal.put(colName, null);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            retVal.put(colName, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            retVal.put(colName, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            retVal.put(colName, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            retVal.put(colName, cursor.getString(i));
                            break;
                    }
                } catch (JSONException e) {
                    // A failed column is logged and skipped; the remaining columns are still read.
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }
    

}
