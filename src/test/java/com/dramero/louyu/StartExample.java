package com.dramero.louyu;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dramero.louyu.activity.MainActivity;

import org.junit.Test;

/**
 * The start: runs the app under Robolectric (its host here) against the in-process service
 * stand-in, launches MainActivity and prints each screen it reaches: the guide on a first launch,
 * then, through the guide's start button, the login screen.
 * Run with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() {
		System.out.println("Service stand-in at " + service.endPoint());
		Activity guide = open(waitForStarted(start(MainActivity.class)));
		print(guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_more_usinghelp_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.id_more_usinghelp_btn_ok).performClick();
		print(open(waitForStarted(guide)));
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		System.out.print(visibleText(screen.getWindow().getDecorView()));
	}
}
