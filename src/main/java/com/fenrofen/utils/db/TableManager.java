/*
 * Creates, drops or empties every table a subclass lists, each batch appended to one
 * SQLiteTransaction and committed only after all tables succeed. Table names and CREATE statements
 * come from Table's reflection helpers. A failure on any table throws SQLiteSchemaException before
 * commit is reached. The static helpers find an empty table and map a JSONObject onto a table's
 * Column fields.
 */
package com.fenrofen.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TableManager {

    public abstract Iterable<Class<? extends Table>> getDeclaredTables();

    public final void createTables(SQLiteDatabase db) throws SQLiteException {
        SQLiteTransaction transaction = new SQLiteTransaction(db);
        for (Class<? extends Table> tbl : getDeclaredTables()) {
            try {
                // newInstance needs a public no-argument constructor on each table class; schema()
                // then reads that class's declared static fields.
                transaction.appendRawSQL(tbl.newInstance().schema());
            } catch (Exception e) {
                // Throwing here skips the commit below for the whole batch.
                throw new Table.SQLiteSchemaException("Exception thrown during table creation: "
                        + tbl.getSimpleName());
            }
        }
        transaction.commit();
    }

    public final void dropTables(SQLiteDatabase db) throws SQLiteException {
        SQLiteTransaction transaction = new SQLiteTransaction(db);
        for (Class<? extends Table> tbl : getDeclaredTables()) {
            try {
                // IF EXISTS lets this run on a database where the table was never created.
                transaction.appendRawSQL("DROP TABLE IF EXISTS " + Table.tableName(tbl));
            } catch (Exception e) {
                throw new Table.SQLiteSchemaException("Exception thrown during table drop: "
                        + tbl.getSimpleName());
            }
        }
        transaction.commit();
    }

    public final void truncateTables(SQLiteDatabase db) throws SQLiteException {
        SQLiteTransaction transaction = new SQLiteTransaction(db);
        for (Class<? extends Table> tbl : getDeclaredTables()) {
            try {
                transaction.appendTruncate(Table.tableName(tbl));
            } catch (Exception e) {
                throw new Table.SQLiteSchemaException("Exception thrown during table truncate: "
                        + tbl.getSimpleName());
            }
        }
        transaction.commit();
    }

    /**
     * Returns the first table with zero rows, or null when all have rows, tables is empty, or a
     * query throws; e.g. ("a","b") with a holding 3 rows and b none gives "b".
     */
    public static String hasContent(SQLiteDatabase db, String... tables) {
        try {
            for (String t : tables) {
                Cursor c = db.query(t, null, null, null, null, null, null);
                int count;
                try {
                    count = c.getCount();
                } finally {
                    c.close();
                }
                if (count > 0)
                    continue;
                else
                    return t;
            }
            return null;
        } catch (SQLiteException e) {
            return null;
        }
    }
    
    public static ContentValues getValuesFromJson(Class<? extends Table> table, JSONObject data,
            String fk, boolean encodeToUTF8, boolean silent) throws JSONException {
        ContentValues content = new ContentValues();
        try {
            for (Field field : table.getDeclaredFields()) {
                field.setAccessible(true);
                // Only Column-typed fields are mapped, so _tablename and key objects are skipped.
                if (Table.Column.class.isAssignableFrom(field.getType())) {
                    Table.Column column = (Table.Column) field.get(null);
                    // This field should be ignored
                    if (field.getAnnotation(Table.IgnoreField.class) != null)
                        continue;
                    // This field is a foreign key, but is not included
                    // in the received data
                    else if (field.getAnnotation(Table.ForeignField.class) != null) {
                        // Every ForeignField column gets the fk argument instead of a JSON value.
                        content.put(column.fieldName, fk);
                    }
                    // This is a normal value
                    else {
                        String value;
                        // Unless silent, a NOT NULL column uses getString, which throws
                        // JSONException on a missing key; otherwise optString gives an empty
                        // string.
                        if (!silent && (field.isAnnotationPresent(Table.NotNull.class) || column.NOTNULL))
                        	value = data.getString(column.fieldName);
                        else
                        	value = data.optString(column.fieldName);
                        if (encodeToUTF8) {
                        	// Each char up to U+00FF becomes one byte, then the bytes are read as
                        	// UTF-8, so the pair "Ã©" becomes "é".
                        	byte[] iso88591Data = value.getBytes("ISO-8859-1");
                        	value = new String(iso88591Data, "UTF-8");
                        }
                        content.put(column.fieldName, value);
                    }
                }
            }
        } catch (UnsupportedEncodingException uee) {
        	// On this or an IllegalAccessException the loop stops and the values gathered so far
        	// are returned.
        	Log.e("TableManager", "", uee);
        } catch (IllegalAccessException e) {
        }
        return content;
    }
}
