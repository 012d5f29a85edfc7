/*
 * Checks SQLiteTransaction against a fresh in-memory database with one table T keyed on name, so a
 * second insert of the same name fails. Each test builds transactions with the append methods,
 * commits them with or without flags, and reads the table back through names(), sorted by name.
 */
package com.fenrofen.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The rules every loader's batch of writes rests on: failures, flags and joined transactions. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteTransactionTest {

	private SQLiteDatabase mDb;

	@Before
	public void setUp() {
		// create(null) opens an in-memory database, so each test starts with an empty T and
		// nothing is left once tearDown closes it.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE T (name TEXT PRIMARY KEY)");
	}

	@After
	public void tearDown() {
		mDb.close();
	}

	@Test
	public void aFailingStatementEndsTheTransactionAndStopOnErrorKeepsWhatRanBeforeIt() {
		// An update with no values throws IllegalArgumentException, not an SQLiteException.
		SQLiteTransaction t = new SQLiteTransaction(mDb).appendInsert("T", null, row("a"), false)
				.appendUpdate("T", new ContentValues(), null);
		try {
			t.commit();
			fail("a failed statement is reported");
		} catch (SQLiteException expected) {
		}
		// Without flags the insert of a is rolled back as well: after the exception no transaction
		// stays open and T is empty.
		assertFalse(mDb.inTransaction());
		assertEquals(Arrays.asList(), names());

		// The second insert of b breaks the key; FLAG_STOP_ON_ERROR skips c and keeps b, and
		// FLAG_SILENT lets commit return without throwing.
		new SQLiteTransaction(mDb).appendInsert("T", null, row("b"), false).appendInsert("T", null, row("b"), false)
				.appendInsert("T", null, row("c"), false).commit(SQLiteTransaction.FLAG_STOP_ON_ERROR | SQLiteTransaction.FLAG_SILENT);
		assertEquals(Arrays.asList("b"), names());
	}

	@Test
	public void appendedStatementsStayApartFromTheTransactionTheyCameFrom() {
		SQLiteTransaction first = new SQLiteTransaction(mDb).appendInsert("T", null, row("a"), false);
		SQLiteTransaction second = new SQLiteTransaction(mDb).appendInsert("T", null, row("b"), false);
		// The chained insert of c goes to first only, as second's commit of just b shows.
		first.appendStatements(second).appendInsert("T", null, row("c"), false);
		second.commit();
		assertEquals(Arrays.asList("b"), names());
		// Here b is inserted again and fails on the key; without FLAG_STOP_ON_ERROR, c still runs
		// and a stays, and FLAG_SILENT keeps the failure from throwing.
		first.commit(SQLiteTransaction.FLAG_SILENT);
		assertEquals(Arrays.asList("a", "b", "c"), names());
	}

	private static ContentValues row(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		Cursor c = mDb.rawQuery("SELECT name FROM T ORDER BY name", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}
}
