/*
 * Loads a cursor by handing the page id to the Loadable's query as its source, with no filter, so
 * the Loadable decides which rows come back.
 */
package com.oa.client.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.oa.client.ui.module.base.Loadable;

public class MiniHappyLoadableLoader extends CursorLoader {

	private String mPageId;
	private Loadable mLoadable;

	public MiniHappyLoadableLoader(Context context, Loadable loadable,
			String pageId) {
		super(context);
		mLoadable = loadable;
		mPageId = pageId;
	}

	@Override
	public Cursor loadInBackground() {
		return mLoadable.performQuery(getContext(), mPageId, null, null);
	}
}
