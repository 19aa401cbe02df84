package com.minetix.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Runs the app, printing each screen and toast as it changes. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		new AppTest().setUp();
		Activity activity = AppTest.open(LoginActivity.class);
		for (String shown = ""; ; AppTest.run(100)) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component, such as the installer's ACTION_VIEW, are skipped.
			if (started != null && started.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			}
			String now = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()) + "toast: " + ShadowToast.getTextOfLatestToast();
			if (!now.equals(shown)) {
				System.out.println(shown = now);
			}
		}
	}

	static String texts(View view) {
		// Depth-first: a view's own text, in brackets, comes before its children's texts.
		String text = view instanceof TextView ? "[" + ((TextView) view).getText() + "] " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
