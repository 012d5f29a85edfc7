package com.fenrofen.utils.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * <h1><i>SQLiteTransaction</i> utility class for Android</h1>
 * <h2>Description:</h2>
 * <p>
 * This utility class automates the creation and execution of SQLiteDatabase
 * transactions in the Android runtime. It provides a very easy and convenient
 * way to execute multiple insert,update,delete queries in a transaction and
 * manage error handling.
 * </p>
 * <h2>Usage:</h2>
 * <div>
 * <code>
 * SQLiteDatabase db = ??<br>
 * SQLiteTransaction transaction = new SQLiteTransaction(db);<br>
 * </code>
 * <p>
 * Now use the method <code>appendXXX</code> to populate the transaction and
 * then execute by calling any variant of <code>commit</code>
 * </p>
 */
public class SQLiteTransaction {

	/**
	 * 
	 * Silent mode. No exceptions will be puked
	 * 
	 */
	public static final int FLAG_SILENT = 0x01;

	/**
	 * 
	 * Terminate executing queries in a transaction if a failure is encountered.
	 * 
	 */
	public static final int FLAG_STOP_ON_ERROR = 0x02;

	/**
	 * 
	 * Rollback transaction if a failure (none query executed) is encountered.
	 * 
	 */
	public static final int FLAG_ROLLBACK_ON_ERROR = 0x0A;

	/**
	 * 
	 * Execute transaction in the background using AsyncTask
	 * 
	 */
	public static final int FLAG_RUN_ON_BACKGROUND = 0x04;

	/**
	 * 
	 * Default flags.
	 * 
	 */
	public static final int FLAGS_DEFAULT = FLAG_ROLLBACK_ON_ERROR;

	private SQLiteDatabase db;
	private SimplifiedSQLiteStatement firstStatement = null, lastStatement;

	/**
	 * Default constructor
	 */
	public SQLiteTransaction() {
		super();
	}

	/**
	 * 
	 * Create a SQLiteTransaction object bind to db
	 * 
	 * @param db
	 *            A SQLiteDatabase instance
	 */
	public SQLiteTransaction(SQLiteDatabase db) {
		this();
		setSQLiteDatabase(db);
	}

	/**
	 * Set SQLiteDatabase instance to operate on</p>
	 * 
	 * @param db
	 *            A SQLiteDatabase instance
	 * @see #closeSQLiteDatabase()
	 */
	public final void setSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Call this to release the underlying database. Just a convenience to
	 * {@code SQLiteDatabase.close()}. Make sure to invoke {@code commit} method
	 * before calling this.
	 */
	public final void closeSQLiteDatabase() {
		if (db != null)
			db.close();
	}

	/**
	 * Builds display text only, never executed SQL. Numbers are left bare and anything else is
	 * wrapped in single quotes without escaping. For example, "a=? AND b=?" with {5, "x"} gives
	 * "a=5 AND b='x'". More ?s than args throws ArrayIndexOutOfBoundsException.
	 */
	static String bindArguments(String parametrizedStr, Object[] args) {
		StringBuilder sb = new StringBuilder();
		int pos = 0, strlen = parametrizedStr.length();
		char c;
		for (int i = 0; i < strlen; i++)
			if ((c = parametrizedStr.charAt(i)) == '?') {
				if (!(args[pos] instanceof Number))
					sb.append('\'');
				sb.append(args[pos]);
				if (!(args[pos] instanceof Number))
					sb.append('\'');
				pos++;
			} else
				sb.append(c);
		return sb.toString();
	}

	/**
	 * Nodes form a singly linked list from firstStatement to lastStatement. Appending a node
	 * overwrites the old tail's nextQuery.
	 */
	private SQLiteTransaction appendStatement(SimplifiedSQLiteStatement q) {
		if (firstStatement == null)
			firstStatement = lastStatement = q;
		else {
			lastStatement.nextQuery = q;
			lastStatement = q;
		}
		return this;
	}

	/**
	 * 
	 * Just a convenience for {@code SQLiteDatabase.insertOrThrow()} or
	 * {@code SQLiteDatabase.replaceOrThrow()}
	 * 
	 * @param table
	 *            the table to insert the row into
	 * @param nullColumnHack
	 *            optional; may be {@code null}.
	 * @param values
	 *            this map contains the initial column values for the row. The
	 *            keys should be the column names and the values the column
	 *            values
	 * @param replaceIfPresent
	 *            If {@code true}, the row(s) to be inserted can potentially
	 *            replace the ones that have the same uniqueness property.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendInsert(String table, String nullColumnHack, ContentValues values, boolean replaceIfPresent) {
		return appendStatement(new Insert(table, nullColumnHack, values, replaceIfPresent));
	}

	/**
	 * 
	 * Appends a delete query to the transaction. Just a convenience for
	 * {@code SQLiteDatabase.delete()}
	 * 
	 * @param table
	 *            the table to delete the rows from
	 * @param whereClause
	 *            the optional WHERE clause to apply when deleting. Passing
	 *            {@code null} will delete all rows.
	 * @param whereArgs
	 *            You may include ?s in the where clause, which will be replaced
	 *            by the values from whereArgs. The values will be bound as
	 *            Strings.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendDelete(String table, String whereClause, String... whereArgs) {
		return appendStatement(new Delete(table, whereClause, whereArgs));
	}

	/**
	 * 
	 * Append update query to the transaction. Just a convenience for
	 * {@code SQLiteDatabase.update()}
	 * 
	 * @param table
	 *            the table name to update
	 * @param values
	 *            the map from column names to new column values. {@code null}
	 *            is a valid value that will be translated to NULL.
	 * @param whereClause
	 *            the optional WHERE clause to apply when updating. Passing
	 *            {@code null} will update all rows.
	 * @param whereArgs
	 *            You may include ?s in the where clause, which will be replaced
	 *            by the values from whereArgs. The values will be bound as
	 *            Strings.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendUpdate(String table, ContentValues values, String whereClause, String... whereArgs) {
		return appendUpdate(false, table, values, null, whereClause, whereArgs);
	}

	/**
	 * 
	 * Same as {@code appendUpdate(table, values, whereClause, whereArgs)} if
	 * {@code orInsert == false}.</p>If {@code orInsert == true} it creates a
	 * query that updates the rows matching the {@code whereClause}, and if no
	 * row was updated it inserts a new one using the same {@code values}.
	 * 
	 * @param orInsert
	 *            set to {@code true} to create an 'INSERT OR UPDATE' ('UPSERT')
	 *            query.
	 * @param table
	 *            the table name to update
	 * @param values
	 *            the map from column names to new column values.
	 * @param nullColumnHack
	 *            optional; may be {@code null}. Used only when
	 *            {@code orInsert == true}
	 * @param whereClause
	 *            the optional WHERE clause to apply when updating.
	 * @param whereArgs
	 *            the values replacing the ?s in the where clause.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendUpdate(boolean orInsert, String table, ContentValues values, String nullColumnHack, String whereClause,
			String... whereArgs) {
		return orInsert ? appendStatement(new UpdateOrInsert(table, nullColumnHack, values, whereClause, whereArgs)) : appendStatement(new Update(table, values,
				whereClause, whereArgs));
	}

	/**
	 * 
	 * Append a raw query to the transaction, just a convenience for
	 * {@code SQLiteDatabase.execSQL()}.</p> You must be careful when escaping
	 * arguments manually.<br>
	 * 
	 * @param sql
	 *            the raw query to be executed.
	 * @param bindObjects
	 *            the optional parameters of type {@code Object}.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendRawSQL(String sql, Object... bindObjects) {
		return appendStatement(new RawSQL(sql, bindObjects));
	}

	/**
	 * 
	 * Append a Delete statement to truncate the specified table. Same as
	 * {@code #appendDelete(String, String, String...)} with whereClause
	 * {@code null}.
	 * 
	 * @param table
	 *            the table name to truncate
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendTruncate(String table) {
		// whereArgs stays null here. It is never read for display because whereClause is null too.
		return appendStatement(new Delete(table, null, null));
	}

	/**
	 * 
	 * Append the queries of the given transaction to this one.
	 * 
	 * @param transaction
	 *            the transaction containing the queries to append.
	 * @return Returns {@code this} object.
	 */
	public final synchronized SQLiteTransaction appendStatements(SQLiteTransaction transaction) {
		if (transaction == null)
			throw new NullPointerException();
		if (transaction.firstStatement == null)
			return this;
		// Appends a copy of each of the other transaction's nodes, up to its tail as it is now, so
		// the two chains share no node and a transaction can be appended to itself.
		for (SimplifiedSQLiteStatement st = transaction.firstStatement, end = transaction.lastStatement;; st = st.nextQuery) {
			appendStatement(st.copy());
			if (st == end)
				return this;
		}
	}

	/**
	 * 
	 * Commit the transaction using the specified flags.
	 * 
	 * @param flags
	 *            any valid combination of the static flag constants <code>FLAG_XXX</code>
	 * @throws SQLiteException
	 *             If and only if it's specified so by the flags.
	 */
	public synchronized final void commit(int flags) throws SQLiteException {
		if ((flags & FLAG_RUN_ON_BACKGROUND) > 0) {
			// XOR clears the background bit, so the worker's call to commit runs inline instead of
			// scheduling another task. This call returns at once, and any exception is thrown on
			// the worker thread, not to this caller.
			new AsyncTaskImpl(flags ^ FLAG_RUN_ON_BACKGROUND).execute(this);
			return;
		}
		// FLAG_ROLLBACK_ON_ERROR is 0x0A, which contains the FLAG_STOP_ON_ERROR bit 0x02. So
		// passing FLAG_ROLLBACK_ON_ERROR, or FLAGS_DEFAULT, also stops at the first failure.
		// Passing FLAG_STOP_ON_ERROR alone stops without rolling back, because rollback_on_err
		// needs both bits.
		final boolean silent = (flags & FLAG_SILENT) > 0, stop_on_err = (flags & FLAG_STOP_ON_ERROR) > 0, rollback_on_err = (flags & FLAG_ROLLBACK_ON_ERROR) == FLAG_ROLLBACK_ON_ERROR;
		int failCount = 0;
		SQLiteException e = null;
		SimplifiedSQLiteStatement last = firstStatement;
		long res;
		// db must have been set first. The default constructor leaves it null.
		db.beginTransaction();
		while (last != null) {
			res = -1;
			RuntimeException sqe = null;
			try {
				res = last.execute(db);
			} catch (RuntimeException ex) {
				sqe = ex;
			}
			// A statement counts as failed only when it returns -1 or throws. An update or delete
			// that matches zero rows returns 0 and counts as success.
			if (res == -1) {
				failCount++;
				String sql = null;
				// getRawSQL can itself throw, for example an Update with empty values. The message
				// then reads "Bad query: null" rather than hiding the original failure.
				try {
					sql = last.getRawSQL();
				} catch (Exception ig) {
				}
				// e is built only when it will be logged or thrown. In silent mode without
				// stop-on-error it stays null, which is fine because silent mode returns before
				// the throw.
				if (!silent || stop_on_err) {
					e = new SQLiteException("Bad query: " + sql);
					if (sqe != null)
						e.initCause(sqe);
					if (!silent)
						Log.e("Transaction execution", "Exception thrown", e);
					if (stop_on_err)
						break;
				}
			}
			last = last.nextQuery;
		}
		// endTransaction commits only if setTransactionSuccessful was called. Otherwise every
		// statement in the batch is rolled back, including the ones that succeeded.
		if (failCount == 0 || !rollback_on_err)
			db.setTransactionSuccessful();
		db.endTransaction();
		if (failCount == 0 || silent)
			return;
		// With exactly one failure the detailed "Bad query" exception and its cause are thrown.
		// With two or more, only a generic exception is thrown.
		if (failCount != 1)
			e = new SQLiteException("Could not execute all queries in the transaction.");
		throw e;
	}

	/**
	 * 
	 * Same as {@code commit(FLAGS_DEFAULT)}
	 * 
	 * @exception SQLiteException
	 *                If a failure occurs.
	 */
	public synchronized final void commit() throws SQLiteException {
		commit(FLAGS_DEFAULT);
	}

	/**
	 * 
	 * @return {@code true} if the transaction is empty.
	 */
	public final boolean isEmpty() {
		return firstStatement == null;
	}

	/**
	 * 
	 * Get the transaction in SQL raw form;
	 * 
	 * @return the SQL String representing the current transaction.
	 */
	public final String getSQL() {
		StringBuilder sb = new StringBuilder();
		SimplifiedSQLiteStatement st = firstStatement;
		while (st != null) {
			sb.append(st.getRawSQL());
			sb.append(";");
			st = st.nextQuery;
			// Statements are joined by ";\n", and the last one ends with ";". An empty transaction
			// gives "".
			if (st != null)
				sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Find out whether the specified table is affected in the current
	 * transaction object.</p><b>WARNING:</b> This method is SLOW for transaction
	 * objects that contain a lot of queries.
	 * 
	 * @param table
	 *            the table name to check
	 * @param lookIntoRawQueries
	 *            the queries are parsed as-is as Strings and looked into for
	 *            the tablename
	 * @return {@code true} if the specified table might be affected after the
	 *         execution of this transaction object.
	 */
	public final boolean affectsTable(String table, boolean lookIntoRawQueries) {
		SimplifiedSQLiteStatement st = firstStatement;
		String tname;
		String sql;
		boolean ret = false;
		// A null or empty table name skips the loop and returns false.
		if (TextUtils.isEmpty(table))
			st = null;
		while (st != null) {
			tname = null;
			if (st instanceof Delete)
				tname = ((Delete) st).table;
			else if (st instanceof Insert)
				tname = ((Insert) st).table;
			else if (st instanceof Update)
				tname = ((Update) st).table;
			else if (st instanceof UpdateOrInsert)
				tname = ((UpdateOrInsert) st).table;
			else if (st instanceof RawSQL && lookIntoRawQueries) {
				sql = ((RawSQL) st).sql;
				// Raw SQL is matched by substring, so a table name that appears inside another
				// identifier or a literal also reports true.
				if (!TextUtils.isEmpty(sql))
					if (sql.contains(table))
						return true;
			}
			// Typed statements match only by exact, case-sensitive equality of the table name.
			if (tname != null && table != null)
				if (tname.equals(table)) {
					ret = true;
					break;
				}
			st = st.nextQuery;
		}
		return ret;
	}

	/**
	 * Node in the statement chain. execute returns -1 only to signal failure to commit; any other
	 * value is treated as success.
	 */
	private static abstract class SimplifiedSQLiteStatement implements Cloneable {

		SimplifiedSQLiteStatement nextQuery = null;

		/** The same statement, unlinked: its fields are final and are shared. */
		SimplifiedSQLiteStatement copy() {
			try {
				SimplifiedSQLiteStatement copy = (SimplifiedSQLiteStatement) clone();
				copy.nextQuery = null;
				return copy;
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}

		abstract String getRawSQL();

		abstract long execute(SQLiteDatabase db) throws SQLiteException;

	}

	private static final class Update extends SimplifiedSQLiteStatement {

		private final ContentValues values;
		final String table, whereClause;
		private final String[] whereArgs;

		Update(String table, ContentValues values, String whereClause, String[] whereArgs) {
			super();
			this.table = table;
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
			this.values = values;
		}

		@Override
		long execute(SQLiteDatabase db) throws SQLiteException {
			return db.update(table, values, whereClause, whereArgs);
		}

		@Override
		String getRawSQL() {
			StringBuilder vals = new StringBuilder();
			Object val;
			for (Map.Entry<String, Object> entry : values.valueSet()) {
				vals.append(entry.getKey()).append("=");
				if (!((val = entry.getValue()) instanceof Number))
					val = "'" + val + "'";
				vals.append(val).append(",");
			}
			// Cuts the trailing comma, so {a=1, b="x"} gives "a=1,b='x'". With empty values
			// lastIndexOf returns -1 and setLength throws.
			vals.setLength(vals.lastIndexOf(","));
			return "UPDATE " + table + " SET " + vals
					+ (whereClause != null ? (" WHERE " + (SQLiteTransaction.bindArguments(whereClause, whereArgs))) : "");
		}

	}

	private static final class UpdateOrInsert extends SimplifiedSQLiteStatement {

		final String table, whereClause;
		private final String[] whereArgs;
		private final ContentValues values;
		private final String nullColumnHack;

		UpdateOrInsert(String table, String nullColumnHack, ContentValues values, String clause, String[] args) {
			super();
			this.table = table;
			this.nullColumnHack = nullColumnHack;
			this.values = values;
			this.whereClause = clause;
			this.whereArgs = args;
		}

		@Override
		long execute(SQLiteDatabase db) throws SQLiteException {
			// update returns the number of affected rows. Only when it is 0 does an insert run,
			// and then its row id is returned instead.
			long ret = db.update(table, values, whereClause, whereArgs);
			if (ret == 0) { // nothing to update, add data
				ret = db.insertOrThrow(table, nullColumnHack, values);
			}
			return ret;
		}

		@Override
		String getRawSQL() {
			LinkedList<String> cols = new LinkedList<String>(), values = new LinkedList<String>();
			Object val;
			for (Map.Entry<String, Object> entry : this.values.valueSet()) {
				cols.add(entry.getKey());
				if (!((val = entry.getValue()) instanceof Number))
					val = "'" + val + "'";
				values.add(val.toString());
			}
			// deepToString gives "[a, b]". Stripping the first and last characters and adding
			// parentheses yields "(a, b)".
			String cols_ = Arrays.deepToString(cols.toArray());
			cols_ = "(" + cols_.substring(1, cols_.length() - 1) + ")";
			val = Arrays.deepToString(values.toArray());
			val = "" + ("(" + ((String) val).substring(1, ((String) val).length() - 1) + ")") + "";
			// "UPDATE OR INSERT ... MATCHING" is descriptive text for getSQL and logs, not what
			// execute runs.
			return "UPDATE OR INSERT INTO " + table + " " + cols_ + " VALUES " + val
					+ (whereClause != null ? " MATCHING (" + (SQLiteTransaction.bindArguments(whereClause, whereArgs)) + ")" : "");
		}

	}

	private static final class Insert extends SimplifiedSQLiteStatement {

		final String table;
		private final ContentValues values;
		private final String nullColumnHack;
		private final boolean replaceIfPresent;

		Insert(String table, String nullColumnHack, ContentValues values, boolean replaceIfPresent) {
			super();
			this.table = table;
			this.nullColumnHack = nullColumnHack;
			this.values = values;
			this.replaceIfPresent = replaceIfPresent;
		}

		@Override
		long execute(SQLiteDatabase db) throws SQLiteException {
			return replaceIfPresent ? db.replaceOrThrow(table, nullColumnHack, values) : db.insertOrThrow(table, nullColumnHack, values);
		}

		@Override
		String getRawSQL() {
			LinkedList<String> cols = new LinkedList<String>(), values = new LinkedList<String>();
			Object val;
			for (Map.Entry<String, Object> entry : this.values.valueSet()) {
				cols.add(entry.getKey());
				if (!((val = entry.getValue()) instanceof Number))
					val = "'" + val + "'";
				values.add(val.toString());
			}
			String cols_ = Arrays.deepToString(cols.toArray());
			cols_ = "(" + cols_.substring(1, cols_.length() - 1) + ")";
			val = Arrays.deepToString(values.toArray());
			val = "" + ("(" + ((String) val).substring(1, ((String) val).length() - 1) + ")") + "";
			return "INSERT INTO " + table + " " + cols_ + " VALUES " + val;
		}

	}

	private static final class Delete extends SimplifiedSQLiteStatement {

		final String table, whereClause;
		private final String[] whereArgs;

		Delete(String table, String whereClause, String[] whereArgs) {
			super();
			this.table = table;
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
		}

		@Override
		long execute(SQLiteDatabase db) throws SQLiteException {
			return db.delete(table, whereClause, whereArgs);
		}

		@Override
		String getRawSQL() {
			return "DELETE FROM " + table + (whereClause != null ? " WHERE " + (SQLiteTransaction.bindArguments(whereClause, whereArgs)) : "");
		}
	}

	private static final class RawSQL extends SimplifiedSQLiteStatement {

		final String sql;
		private final Object[] bindArgs;

		RawSQL(String sql, Object[] bindArgs) {
			this.sql = sql;
			this.bindArgs = bindArgs;
		}

		@Override
		long execute(SQLiteDatabase db) throws SQLiteException {
			// A varargs call with no bind values passes an empty array, so the plain execSQL
			// overload is used.
			if (bindArgs.length == 0)
				db.execSQL(sql);
			else
				db.execSQL(sql, bindArgs);
			// Always 0, so a raw statement fails only by throwing.
			return 0;
		}

		@Override
		String getRawSQL() {
			return SQLiteTransaction.bindArguments(sql, bindArgs);
		}
	}

	private static final class AsyncTaskImpl extends AsyncTask<SQLiteTransaction, Void, Void> {

		final int flags;

		AsyncTaskImpl(int flags) {
			this.flags = flags;
		}

		@Override
		protected Void doInBackground(SQLiteTransaction... transactions) {
			// Runs under the same monitor as the append methods, so appends from other threads
			// wait until this commit finishes.
			transactions[0].commit(flags);
			return null;
		}

	}

}
