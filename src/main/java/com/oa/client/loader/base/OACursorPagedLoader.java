package com.oa.client.loader.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.DBManager;

/**
 * Base loader to abstract paged loading
 *
 */
public abstract class OACursorPagedLoader extends CursorLoader {

	/**
	 * param to pass the id of the entry to load
	 */
	public static final String ID = "OACursorPagedLoader.id";

	/**
	 * param to pass the next page to retrieve
	 */
	public static final String NEXT_PAGE = "OACursorPagedLoader.next";

	/**
	 * Simple class name, used only to tag error log lines.
	 */
	private String className;

	private NextPageListener mListener;

	/**
	 * Listener for setting the next page to retrieve
	 *
	 */
	public interface NextPageListener {
		public void setNextPage(String page);
	}

	public OACursorPagedLoader(
		Class<? extends OACursorPagedLoader> className,
		Context context,
		NextPageListener l
	) {
		super(context);
		this.className = className.getName();
		mListener = l;
	}

	/**
	 * Fetch errors are logged and swallowed, so queryData still runs and returns whatever rows are
	 * already stored.
	 */
	@Override
	public Cursor loadInBackground() {
		// A new transaction for every load; subclasses queue their inserts on it and commit it
		// themselves.
		SQLiteTransaction qGroup = DBManager
			.getInstance(getContext())
			.newSQLiteTransaction();
		try {
			fetchData(qGroup);
		} catch (Exception e) {
			Log.d(
				"OACursorPagedLoader",
				String.format(
					"(%s) %s: %s",
					className,
					"Error while fetching data",
					e
				)
			);
		}
		return queryData();
	}

	/**
	 * Method that updates the next page to retrieve
	 * @param page the next page
	 */
	protected void updateNextPage(String page) {
		// With no listener the next page value is dropped.
		if(mListener != null) {
			mListener.setNextPage(page);
		}
	}

	public abstract void fetchData(SQLiteTransaction queryGroup)
		throws Exception;

	public abstract Cursor queryData();
}
