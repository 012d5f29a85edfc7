/*
 * Loads the cursor for one tab. The menu tab yields the tab list, plain or full, and any other tab
 * yields rows of its referenced table for a page. Options come from the construction Bundle, and
 * onReset clears them, so a reset loader returns null.
 */
package com.oa.client.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;

public final class TabCursorLoader extends CursorLoader {
    public static final String GROUP_SOURCES_KEY = "com.oa.client.TabCursorLoader.group_sources_key";
    public static final String FULL_TAB_QUERY = "com.oa.client.TabCursorLoader.full_tab_query_key";

    private DBManager db;
    private OATab mTab;
    private boolean mGroupModule;
    private boolean mFullQuery;
    private String pageId;

    public TabCursorLoader(Context context, OATab tab, Bundle data) {
        super(context);
        db = DBManager.getInstance(context);
        mTab = tab;
        // Group mode defaults from the tab and is overridden only when the bundle holds
        // GROUP_SOURCES_KEY; a missing FULL_TAB_QUERY reads as false.
        mGroupModule = OATab.isGroup(tab);
        if (data != null) {
            pageId = data.getString("page");
            if (data.containsKey(GROUP_SOURCES_KEY)) {
                mGroupModule = data.getBoolean(GROUP_SOURCES_KEY);
            }
            mFullQuery = data.getBoolean(FULL_TAB_QUERY);
        }
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = null;
        OATab tab = mTab;
        if (tab == null) {
            return null;
        }
        if (tab == OATab.MENU) {
            if (mFullQuery) {
                c = db.getFullTabs();
            } else {
                c = db.getTabs();
            }
        } else {
            String table = Table.tableName(tab.getReferencedTable());
            if (table != null) {
                // Group mode passes 1 as the third argument, otherwise null. A table name that
                // resolves to null gives a null cursor.
                c = db.getDataFromPage(table, pageId, mGroupModule ? 1 : null);
            }
        }
        return c;
    }

    @Override
    protected void onReset() {
        super.onReset();
        mTab = null;
        pageId = null;
        mGroupModule = false;
        mFullQuery = false;
    }
}
