/*
 * Base for the pages or frames hosted by a navigable module. A cursor given to setDataCursor is
 * copied at once into a list of Bundles, one per row. onDataChanged then runs right away if the
 * view exists, or later from onViewCreated, so subclasses see the data whichever comes first. When
 * a Navigable listener is set, topbar button calls go to the host fragment instead of this one.
 */
package com.oa.client.ui.module.base.navigable;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fenrofen.utils.Misc;
import com.oa.client.ui.base.OAFragment;

import java.util.ArrayList;

public abstract class OANavigableItemBaseFragment extends OAFragment {
    protected Navigable mNavigableListener;
    protected Cursor mCursor;
    protected ArrayList<Bundle> mData;

    /**
     * Lets setDataCursor know whether onDataChanged can run yet or must wait for onViewCreated.
     */
    private boolean mViewCreated;

    public void setNavigableListener(Navigable listener) {
        mNavigableListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;

        // An empty list still counts, so a cursor with no rows still triggers onDataChanged.
        if (isCursorAvailable() || mData != null)
            onDataChanged();
    }

    /**
     * called when the {@link Cursor} with the data is ready
     */
    public void setDataCursor(Cursor cursor) {
        synchronized (this) {
            // The same cursor passed again is ignored. A different one closes the old cursor if it
            // is still open and replaces it; the new cursor is read at once, so it must not be
            // null.
            if (mCursor != cursor) {
                if (isCursorAvailable())
                    mCursor.close();

                mCursor = cursor;
                mData = getDataFromCursor(cursor);
                if (mViewCreated)
                    onDataChanged();
            }
        }
    }

    public Cursor getDataCursor() {
        return mCursor;
    }

    public abstract void onDataChanged();

    /**
     * 
     * @return true if the cursor is not null and not closed
     */
    public final boolean isCursorAvailable() {
        return mCursor != null && !mCursor.isClosed();
    }

    private static ArrayList<Bundle> getDataFromCursor(Cursor c) {
        // The cursor's position is restored after copying; a fresh cursor at -1 goes back to -1.
        int initPos = c.getPosition();
        ArrayList<Bundle> data = new ArrayList<Bundle>(c.getCount());
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                data.add(Misc.getBundleFromCursor(c));
                c.moveToNext();
            }
        }
        c.moveToPosition(initPos);
        return data;
    }
    
    @Override
    public void addTopbarButton(View.OnClickListener clickListener, String tag, int iconRes) {
        // With a host listener set, the button goes to the hosting module's topbar instead of this
        // fragment's.
        if (mNavigableListener != null)
            mNavigableListener.getInstance().addTopbarButton(clickListener, tag, iconRes);
        else
            super.addTopbarButton(clickListener, tag, iconRes);
    }
    
    @Override
    public void addTopbarButton(View v, String tag) {
        if (mNavigableListener != null)
            mNavigableListener.getInstance().addTopbarButton(v, tag);
        else
            super.addTopbarButton(v, tag);
    }
    
    @Override
    public void removeTopbarButton(String tag) {
        if (mNavigableListener != null)
            mNavigableListener.getInstance().removeTopbarButton(tag);
        else
            super.removeTopbarButton(tag);
    }

    /**
     * method called when the {@link OANavigableItemBaseFragment} is added as a fragment inside a {@link Navigable}
     */
    protected void onFrameAdded() {
    }

    /**
     * method called when the {@link OANavigableItemBaseFragment} was hidden as a fragment inside a {@link Navigable}
     */
    protected void onFrameRelieved() {
    }
}
