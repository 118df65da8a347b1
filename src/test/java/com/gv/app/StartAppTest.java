package com.gv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.gv.djc.ui.FragmentMine;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.MainUI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1, J3: the manifest's launcher starts StartApp, which opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends LocalServerTest {

	@Test
	public void launcherOpensMainScreenWithFiveTabs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.gv.app");
		assertNotNull(launch);
		Activity splash = launch(launch);
		assertEquals(StartApp.class, splash.getClass());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), next.getComponent().getClassName());

		MainUI main = (MainUI) launch(next);
		assertSame(main, MainUI.instance);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(4);
		assertEquals(main.getString(R.string.main_tab_mine), tabs.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_mine) instanceof FragmentMine);
	}

	@Test
	public void firstRunAsksForTheLanguageFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage("com.gv.app"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LanguageActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
