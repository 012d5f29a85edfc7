/*
 * Base fragment for modules that show a pull-to-refresh list or grid, load rows from mSource off
 * the UI thread and hand the resulting Cursor to subclasses. Pulling down runs loadData, a full
 * reload through getData; pulling up runs loadNextData, the next page through getNextData. Only
 * the newest task of each kind is kept, and a new request cancels the previous one of that kind.
 * Results are posted to the content view, and stopTasks cancels pending work in onStop and
 * onDestroyView. createView and viewCreated fix the set-up order: the subclass inflates, the
 * tablet header stub is filled, the subclass finds its views, then orientation layout and header
 * styling run.
 */
package com.oa.client.ui.module.base;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.hardware.Device;
import com.fenrofen.utils.task.AsyncTask;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.menu.madonna.Madonnable;
import com.oa.client.widget.picasso.RemovableDrawable;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * setAdapter, getItemAtPositionFromAdapter and the orientation handlers use mPullableView without
 * a null check, so the subclass must set it before they run.
 */
public abstract class OAPullableViewFragment extends OAModuleFragment implements Loadable {
    public static final int MAX_ITEMS_PER_PAGE = 20;
    /**
     * Created in viewCreated only when isRtmActivity() is true, and cancelled in onDestroyView.
     */
    private Timer mRtmTimer;
    protected PullToRefreshBase mPullableView;
    /**
     * Page counter that starts at 1. In this class only loadNextData and stopTasks change it,
     * incrementing before the task starts (so the first getNextData call sees 2) and taking the
     * increment back when a next-page load is cancelled.
     */
    protected int index = 1;
    protected View mHeaderView;
    private View mTabletHeaderView;
    /**
     * Both loads do nothing while this is null or empty; otherwise it is passed unchanged to
     * getData and getNextData.
     */
    protected String mSource;
    /**
     * One field per load kind, so loadData and loadNextData cancel only their own previous task.
     */
    private AsyncTask<Boolean, Void, Cursor> mRefreshDataTask;
    private AsyncTask<Boolean, Void, Cursor> mLoadNextDataTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When there is no pullable view, no click or refresh listeners are installed, but the
        // super call still runs.
        if (mPullableView != null) {
            View refreshableView = mPullableView.getRefreshableView();
            // The two widget kinds take different listener interfaces, and both forward to
            // onListElementClick, whose ViewGroup parameter accepts either parent type.
            if (refreshableView instanceof TwoWayAdapterView) {
                ((TwoWayAdapterView) refreshableView).setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(TwoWayAdapterView parent, View view, int position, long id) {
                        onListElementClick(parent, view, position, id);
                    }
                });
            } else {
                ((AdapterView) refreshableView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListElementClick(parent, view, position, id);
                    }
                });
            }
            ((TextView) mPullableView.findViewById(R.id.pull_to_refresh_text)).setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
            // OnRefreshListener2 reports the two pull directions separately. Both pass true, so
            // the online branch of onPostExecute ends the refreshing indicator.
            mPullableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<AdapterView<Adapter>>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<AdapterView<Adapter>> refreshView) {
                    loadData(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<AdapterView<Adapter>> refreshView) {
                    loadNextData(true);
                }
            });
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        // Madonnable modules keep their layout as inflated, with no width or column changes.
        if (!(this instanceof Madonnable)) {
            if (isTablet()) {
                manageTabletOrientation(orientation);
            } else {
                manageSmartphoneOrientation(orientation);
            }
        }
    }

    protected abstract void onListElementClick(final ViewGroup parent, final View view, final int position, final long id);

    /**
     * Routes the adapter to whichever widget type the pullable view wraps.
     */
    public void setAdapter(final ListAdapter adapter) {
        View refreshableView = mPullableView.getRefreshableView();
        if (refreshableView instanceof TwoWayAdapterView) {
            ((TwoWayGridView) refreshableView).setAdapter(adapter);
        } else {
            ((AdapterView) refreshableView).setAdapter(adapter);
        }
    }

    public Object getItemAtPositionFromAdapter(int position) {
        View refreshableView = mPullableView.getRefreshableView();
        if (refreshableView instanceof TwoWayAdapterView) {
            return ((TwoWayAdapterView) refreshableView).getItemAtPosition(position);
        } else {
            return ((AdapterView) refreshableView).getItemAtPosition(position);
        }
    }

    /**
     * Only a previous refresh is cancelled; a running next-page load keeps going, and index is
     * left unchanged by a refresh.
     */
    protected void loadData(boolean onlineMode) {
        if (!TextUtils.isEmpty(mSource)) {
            if (mRefreshDataTask != null)
                mRefreshDataTask.cancel(true);
            mRefreshDataTask = new RefreshDataTask(RefreshDataTask.REFRESH_DATA);
            mRefreshDataTask.execute(onlineMode);
        }
    }

    protected void loadNextData(boolean onlineMode) {
        if (!TextUtils.isEmpty(mSource)) {
            // Incremented before the task runs, so getNextData reads the new page from index. A
            // cancelled load takes back its increment, since its page is never delivered.
            if (mLoadNextDataTask != null && mLoadNextDataTask.cancel(true))
                index--;
            // Example: from index 1, a pull-up makes it 2. A second pull-up while that load is
            // still pending cancels it, so index goes 2 to 1 and back to 2, and page 2 is
            // requested again. If cancel returns false because the task has already ended, index
            // goes to 3.
            index++;
            mLoadNextDataTask = new RefreshDataTask(RefreshDataTask.NEXT_DATA);
            mLoadNextDataTask.execute(onlineMode);
        }
    }

    /**
     * Called on the task's background thread, so it must not touch views.
     */
    protected abstract Cursor getData(String source, boolean onlineMode);

    /**
     * Runs through a post on the content view, after onRefreshComplete has already run. The task
     * does not close the cursor once it has been delivered, and the cursor may be null if getData
     * returned null.
     */
    protected abstract void onFinishLoadData(Cursor result);

    protected abstract Cursor getNextData(String source, boolean onlineMode);

    protected abstract void onFinishLoadNextData(Cursor result);

    /**
     * One task class serves both kinds of load, and mode picks which pair of abstract methods it
     * calls. The constructor runs on the caller's thread, so the indicator appears before execute.
     */
    private class RefreshDataTask extends AsyncTask<Boolean, Void, Cursor> {
        public static final int REFRESH_DATA = 0x1;
        public static final int NEXT_DATA = 0x2;

        boolean onlineMode;
        int mode;

        public RefreshDataTask(int mode) {
            this.mode = mode;
            if (mPullableView != null) {
                // Set here, so loads started from code, not only from a pull gesture, also show
                // the indicator.
                mPullableView.setRefreshing(true);
            }
        }

        @Override
        protected Cursor doInBackground(Boolean... params) {
            // Stored so onPostExecute knows whether to end the indicator.
            onlineMode = params[0];
            Cursor cursor = null;
            // Any other mode returns a null cursor.
            switch (mode) {
                case REFRESH_DATA:
                    cursor = getData(mSource, onlineMode);
                    break;
                case NEXT_DATA:
                    cursor = getNextData(mSource, onlineMode);
                    break;
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(final Cursor result) {
            // A cancelled task delivers nothing; onCancelled closes its cursor instead.
            if (!isCancelled()) {
                switch (mode) {
                    case REFRESH_DATA:
                        // With no content view, neither callback runs and the result is not passed
                        // on.
                        if (getContentView() != null) {
                            // post queues the callback behind the current message, so it runs
                            // after onPostExecute has returned.
                            getContentView().post(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishLoadData(result);
                                }
                            });
                        }
                        break;
                    case NEXT_DATA:
                        if (getContentView() != null) {
                            getContentView().post(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishLoadNextData(result);
                                }
                            });
                        }
                        break;
                }
                // Only online loads end the indicator here. An offline load leaves it showing
                // until an online load finishes or onStop runs.
                if (onlineMode && mPullableView != null) {
                    mPullableView.onRefreshComplete();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            super.onCancelled(cursor);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Cancelling first keeps late results out, and stopTasks also restores index for an
        // undelivered page.
        stopTasks();
        if (mPullableView != null) {
            mPullableView.onRefreshComplete();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // stopTasks finds both fields already nulled if onStop ran first, so index is not
        // decremented twice. Cancelling the timer keeps notifyModuleLoaded from firing once the
        // view is gone.
        super.onDestroyView();
        stopTasks();
        if (mRtmTimer != null)
            mRtmTimer.cancel();
        mPullableView = null;
    }

    private void stopTasks() {
        if (mRefreshDataTask != null) {
            mRefreshDataTask.cancel(true);
            mRefreshDataTask = null;
        }
        if (mLoadNextDataTask != null) {
            // cancel returns false when the task has already finished, so index is reduced only
            // for a page that was never delivered.
            if (mLoadNextDataTask.cancel(true))
                index--;
            mLoadNextDataTask = null;
        }
    }

    /**
     * Inflate the module's layout, just like Fragment.
     * Override moduleViewCreated(...) to get the View's references.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     *
     * @return Inflated View
     */
    public abstract View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Like onViewCreated(...); onOrientationChanged is called right after it
     *
     * @param inflatedView
     * @param savedInstanceState
     */
    public abstract void moduleViewCreated(View inflatedView, Bundle savedInstanceState);

    /**
     * Inflates the module view and adds the tablet header if needed
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Being final, this method always runs the header step after the subclass inflates its
        // view.
        View inflatedView = createModuleView(inflater, container, savedInstanceState);
        createTabletHeaderView(inflatedView);
        return inflatedView;
    }

    @Override
    public final void viewCreated(View view, final Bundle savedInstanceState) {
        moduleViewCreated(view, savedInstanceState);
        // Must follow moduleViewCreated, because the orientation handlers read mPullableView,
        // which the subclass sets up there.
        onOrientationChanged(getOrientation());
        manageTabletHeaderView();
        // notifyModuleLoaded runs 10 000 ms later on the Timer's own thread, whether or not any
        // data has arrived.
        if (isRtmActivity()) {
            mRtmTimer = new Timer();
            mRtmTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    notifyModuleLoaded();
                }
            }, 10000);
        }
    }

    /**
     * Check if the module has a tablet header (now only for List1)
     * If it has, create it
     *
     * @param view
     */
    private void createTabletHeaderView(View view) {
        // Only the LIST1 tablet theme has a header. Without the stub in the layout,
        // mTabletHeaderView stays null.
        if (!(this instanceof Madonnable)) {
            if (isTablet()) {
                switch (mTabletTheme) {
                    case LIST1:
                        ViewStub stub = (ViewStub) view.findViewById(R.id.tablet_header_view);
                        if (stub != null) {
                            stub.setLayoutResource(R.layout.tablet1_pager_header);
                            mTabletHeaderView = stub.inflate();
                        }
                        break;
                }
            }
        }
    }

    /**
     * If the module has a tablet header, manage its style and content
     */
    private void manageTabletHeaderView() {
        if (!(this instanceof Madonnable)) {
            if (isTablet()) {
                switch (mTabletTheme) {
                    case LIST1:
                        final ImageView icon = (ImageView) mTabletHeaderView.findViewById(R.id.main_pager_tablet_header_icon);
                        final int color = OAConfig.getColor(OAConfig.Color.HEADING);
                        String image = getModuleIcon();
                        // The icon is tinted with the HEADING colour, using MULTIPLY, only after
                        // Picasso loads it successfully. An empty icon address hides the icon
                        // instead.
                        if (!TextUtils.isEmpty(image)) {
                            Picasso.with(icon.getContext()).load(image).error(new RemovableDrawable(icon)).
                                    into(icon, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                                        }

                                        @Override
                                        public void onError() {
                                            // do nothing
                                        }
                                    });
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                        // Title text, icon tint and separator all share the HEADING colour.
                        TextView title = (TextView) mTabletHeaderView.findViewById(R.id.main_pager_tablet_header_title);
                        title.setTextColor(color);
                        title.setText(getSourceTitle());
                        // Color separator
                        mTabletHeaderView.findViewById(R.id.main_pager_tablet_separator).setBackgroundColor(color);
                        break;
                }
            }
        }
    }

    /**
     * The orientation argument is not used; grids take their column count from mTheme, and other
     * widgets are left alone.
     */
    private void manageSmartphoneOrientation(int orientation) {
        View refreshableView = mPullableView.getRefreshableView();
        if (refreshableView instanceof TwoWayGridView) {
            TwoWayGridView gridView = ((TwoWayGridView) refreshableView);
            gridView.setNumColumns(mTheme.getNumColumns());
        }
    }

    private void manageTabletOrientation(int orientation) {
        final DisplayMetrics metrics = Device.getDisplayMetrics(getOActivity());
        TwoWayGridView gridView = null;
        View refreshableView = mPullableView.getRefreshableView();
        if (refreshableView instanceof TwoWayGridView) {
            gridView = (TwoWayGridView) refreshableView;
        }
        switch (mTabletTheme) {
            case LIST1:
                // Example: a 1280 px wide screen in landscape gives 0.4 × 1280 = 512 px, and an
                // 800 px portrait width gives 480 px; the cast drops any fraction. The same width
                // goes to the list, the header and the tablet header container, so all three line
                // up.
                int width = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? .4F : .6F) * metrics.widthPixels);
                // Resize pull to refresh view/list view
                mPullableView.getLayoutParams().width = width;
                // Resize header view
                if (mHeaderView != null) {
                    mHeaderView.getLayoutParams().width = width;
                }
                // Resize tablet view
                if (mTabletHeaderView != null) {
                    View container = mTabletHeaderView.findViewById(R.id.main_pager_container);
                    container.getLayoutParams().width = width;
                }
                break;
            case LIST2:
                // Column counts by tab: audio uses 4 in landscape and 3 in portrait, photos and
                // videos use 3 and 2, and other tabs use the theme's count.
                switch (getTab()) {
                    case AUDIO:
                        if (gridView != null) {
                            gridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3);
                        }
                        break;
                    case PHOTOS:
                    case VIDEOS:
                        if (gridView != null) {
                            gridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
                        }
                        break;
                    default:
                        if (gridView != null) {
                            gridView.setNumColumns(mTabletTheme.getNumColumns());
                        }
                        break;
                }
                break;
            // BOX1 sets separate scroll direction values for landscape and portrait and leaves the
            // column count unchanged.
            case BOX1:
                if (gridView != null) {
                    gridView.setScrollDirectionLandscape(0);
                    gridView.setScrollDirectionPortrait(1);
                }
                break;
            // Every other theme uses the same column count whatever the orientation.
            default:
                if (gridView != null) {
                    gridView.setNumColumns(mTabletTheme.getNumColumns());
                }
                break;
        }
    }
}
