package com.oa.client.media;

import android.app.Activity;

import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void phone() throws Exception {
		Launcher.server().getBackend().setShippedApp(System.getProperty("probe.app", "2"));
		Activity main = Launcher.start(null);
		System.out.println("TEXTS0 " + Launcher.texts(main));
		MediaUi.open(main, System.getProperty("probe.page", "Photos"), System.getProperty("probe.sub"));
		Launcher.idle(2000);
		System.out.println("TEXTS1 " + Launcher.texts(main));
		Launcher.screenshot(main, new File("/tmp/h10-probe1.png"));
		String actions = System.getProperty("probe.do", "");
		int n = 2;
		for (String a : actions.split(";")) {
			if (a.isEmpty()) continue;
			if (a.equals("up")) MediaUi.pullUp(main);
			else if (a.equals("down")) MediaUi.pullDown(main);
			else if (a.startsWith("row:")) {
				android.view.ViewGroup g = (android.view.ViewGroup) ((com.handmark.pulltorefresh.library.PullToRefreshBase) MediaUi.pullable(main)).getRefreshableView();
				Launcher.tap(main, g.getChildAt(Integer.parseInt(a.substring(4))));
				Launcher.idle(1500);
				android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
				System.out.println("STARTED " + next + " " + (next != null ? next.getExtras() : null));
			}
			else if (a.startsWith("ctl:")) {
				String[] parts = a.split(":");
				android.view.ViewGroup g = (android.view.ViewGroup) ((com.handmark.pulltorefresh.library.PullToRefreshBase) MediaUi.pullable(main)).getRefreshableView();
				int id = main.getResources().getIdentifier(parts[1], "id", main.getPackageName());
				Launcher.tap(main, g.getChildAt(Integer.parseInt(parts[2])).findViewById(id));
				Launcher.idle(1500);
			}
			else Launcher.tap(main, a);
			Launcher.idle(1500);
			System.out.println("TEXTS" + n + " (" + a + ") " + Launcher.texts(main));
			Launcher.screenshot(main, new File("/tmp/h10-probe" + n + ".png"));
			n++;
		}
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tablet() throws Exception {
		phone();
	}
}
