package com.oa.client.social;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.oa.launcher.Launcher;
import com.oa.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchH11Test {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	private Activity page(String name) throws Exception {
		StubServer server = Launcher.server();
		server.getBackend().setShippedApp("3");
		Activity main = Launcher.start(null);
		Launcher.tap(main, name);
		Launcher.idle(2000);
		return main;
	}

	static PullToRefreshBase<?> pullable(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof PullToRefreshBase) return (PullToRefreshBase<?>) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				PullToRefreshBase<?> p = pullable(g.getChildAt(i));
				if (p != null) return p;
			}
		}
		return null;
	}

	static void drag(Activity a, View v, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		int n = (int) Math.abs(dy) / 20;
		for (int i = 1; i <= n; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / n, 0));
		}
		PullToRefreshBase<?> p = (PullToRefreshBase<?>) v;
		System.out.println("DRAG before up: state=" + p.getState() + " scrollY=" + p.getScrollY() + " at " + x + "," + y);
		a.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		System.out.println("DRAG after up: state=" + p.getState() + " mode=" + p.getCurrentMode());
		Launcher.idle(3000);
	}

	static void dragX(Activity a, View v, float dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		int n = (int) Math.abs(dx) / 20;
		for (int i = 1; i <= n; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / n, y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * n + 10, MotionEvent.ACTION_UP, x + dx, y, 0));
		Launcher.idle(1500);
	}

	static int count(PullToRefreshBase<?> p) {
		View r = p.getRefreshableView();
		if (r instanceof AdapterView) return ((AdapterView<?>) r).getAdapter().getCount();
		return ((com.oa.client.widget.view.twowaygridview.TwoWayAdapterView<?>) r).getAdapter().getCount();
	}

	@Test
	public void facebook() throws Exception {
		Activity main = page("Facebook");
		PullToRefreshBase<?> p = pullable(main.getWindow().getDecorView());
		System.out.println("FB count " + count(p) + " " + p.getRefreshableView());
		View r = p.getRefreshableView();
		if (r instanceof com.oa.client.widget.view.twowaygridview.TwoWayGridView) {
			((com.oa.client.widget.view.twowaygridview.TwoWayGridView) r).setSelection(count(p) - 1);
		}
		Launcher.idle(500);
		com.oa.client.widget.view.twowaygridview.TwoWayGridView g = (com.oa.client.widget.view.twowaygridview.TwoWayGridView) r;
		System.out.println("FB state refreshing=" + p.isRefreshing() + " childs=" + g.getChildCount() + " mode=" + p.getMode() + " h=" + p.getHeight());
		drag(main, p, -5000);
		drag(main, p, -600);
		System.out.println("FB after up " + count(p));
		r = p.getRefreshableView();
		((com.oa.client.widget.view.twowaygridview.TwoWayGridView) r).setSelection(0);
		Launcher.idle(500);
		drag(main, p, 500);
		System.out.println("FB after down " + count(p) + " " + Launcher.texts(main).subList(0, 12));
		((com.oa.client.widget.view.twowaygridview.TwoWayGridView) r).setSelection(0);
		Launcher.idle(500);
		System.out.println("FB top " + count(p) + " " + Launcher.texts(main).subList(0, 12));
		android.database.Cursor c = com.oa.client.model.DBManager.getInstance(main).getFacebookDataFromId("201948373215", 40);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("id"))).append(' ');
		System.out.println("FB order " + sb);
		Launcher.tap(main, "The summer comp wall is ready. Qualifiers start on Saturday at 10:00.");
		Launcher.idle(2000);
		System.out.println("FB detail " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/fbd.png"));
	}

	@Test
	public void fbcomments() throws Exception {
		Activity main = page("Facebook");
		Launcher.tap(main, "New problems in the cave: twelve fresh boulders from V0 to V7, set by Mei and Jonas. Come and flash them!");
		Launcher.idle(2000);
		System.out.println("FBC detail " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/fbc.png"));
	}

	@Test
	public void gplus() throws Exception {
		Activity main = page("Google+");
		Launcher.tap(main, "Twelve new boulders in the cave, V0 to V7. Who flashes the pink one first?");
		Launcher.idle(2000);
		System.out.println("GPD detail " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/gpd.png"));
	}

	@Test
	public void twitter() throws Exception {
		Activity main = page("Twitter");
		Launcher.tap(main, "Comp wall is ready! Qualifiers Saturday 10:00. #kestrelcomp");
		Launcher.idle(2000);
		System.out.println("TWD detail " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/twd.png"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tablet() throws Exception {
		StubServer server = Launcher.server();
		server.getBackend().setShippedApp("3");
		Activity main = Launcher.start(null);
		Launcher.idle(2000);
		System.out.println("TAB " + Launcher.texts(main));
		View pager = main.findViewById(com.oa.client.R.id.menu_maddona_list);



		Launcher.tap(main, "Twitter");
		Launcher.idle(2000);
		System.out.println("TAB tw " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/tabtw.png"));
		View row = Launcher.find(main, "Lead wall closed Tuesday morning for the rope check. Bouldering open as usual.");
		android.graphics.Rect rect = new android.graphics.Rect();
		System.out.println("TAB row shown=" + row.getGlobalVisibleRect(rect) + " " + rect);
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			System.out.println("TAB frag " + f + " visible=" + (f != null && f.isVisible()));
		}
		Launcher.tap(main, row);
		Launcher.idle(2000);
		System.out.println("TAB twd " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/tabtwd.png"));
	}

	@Test
	public void tweetActions() throws Exception {
		Activity main = page("Twitter");
		Launcher.tap(main, "Best setting I've seen in years at the #kestrelcomp qualifiers. Thanks @kestrelwall!");
		System.out.println("TWR " + Launcher.texts(main));
		View images = main.findViewById(com.oa.client.R.id.twitter_images);
		System.out.println("TWR images " + ((android.view.ViewGroup) images).getChildCount());
		View reply = main.findViewById(com.oa.client.R.id.twitter_reply);
		Launcher.tap(main, reply);
		android.content.Intent in = shadowOf(main).getNextStartedActivity();
		System.out.println("TWR reply " + in);
		android.widget.TextView text = (android.widget.TextView) Launcher.find(main, "Best setting I've seen in years at the #kestrelcomp qualifiers. Thanks @kestrelwall!");
		android.text.Spanned sp = (android.text.Spanned) text.getText();
		for (Object o : sp.getSpans(0, sp.length(), android.text.style.ClickableSpan.class)) {
			System.out.println("TWR span " + sp.subSequence(sp.getSpanStart(o), sp.getSpanEnd(o)) + " " + o);
		}
		Launcher.screenshot(main, new File("/tmp/h11/twr.png"));
	}

	@Test
	public void topicDetail() throws Exception {
		Activity main = page("Competition");
		Launcher.tap(main, "Training for the #kestrelcomp, fingers crossed.");
		System.out.println("TPD " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h11/tpd.png"));
	}
}
