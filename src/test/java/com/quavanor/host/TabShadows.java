package com.quavanor.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the Robolectric host: Robolectric's own TabActivity and TabHost shadows fake the tabs, so these
 * empty shadows replace them and MainActivity's real tabs run, each tab a real activity in tabcontent.
 */
public class TabShadows {
	/**
	 * This shadow has no methods, so TabActivity's own code runs. Extending ShadowActivityGroup
	 * keeps the shadow chain in place.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * It has no superclass shadow because TabSpec is not a View.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** An SDK 35 check in LocalActivityManager that throws outside a device. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Returning false means no intent counts as a sandbox activity, so
			// LocalActivityManager takes its usual path.
			return false;
		}
	}
}
