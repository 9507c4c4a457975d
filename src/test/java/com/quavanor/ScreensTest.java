/*
 * Opens every activity that the package manager lists for this package, each through an explicit
 * Intent, and requires each to produce a content view. extras() adds the extras a screen needs,
 * chosen by the simple class name. Failures are gathered rather than thrown, so one run reports
 * every screen that fails, and a last check sets a floor on how many activities were found.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.quavanor.assistant.App;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.App_tuijianinfoBean;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every screen the manifest declares opens from its Intent, with the extras its callers give it. */
public class ScreensTest extends AppTest {

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		PackageManager pm = App.context.getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo(App.context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().setClassName(App.context, info.name);
			// The text after the last dot picks the case in extras(). A name with no case gets an
			// Intent with no extras.
			extras(info.name.substring(info.name.lastIndexOf('.') + 1), intent);
			try {
				Activity a = AppHost.start(intent);
				View content = a.findViewById(android.R.id.content);
				assertNotNull(info.name, content);
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(info.name + ": " + e);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
		// This floor of 37 keeps the test from passing when the list of activities comes back
		// short.
		assertTrue(activities.length >= 37);
	}

	private static void extras(String name, Intent i) {
		switch (name) {
		case "App_info_Activity":
			i.putExtra("appid", "10005").putExtra("genre", 1).putExtra("type", "1");
			break;
		case "AppWorksList":
			i.putExtra("uid", "1");
			break;
		case "ClassificationListActivity":
			App_tuijianinfoBean all = new App_tuijianinfoBean();
			all.setAppid("11");
			all.setImgname("系统工具");
			// The one category entry carries the same id, 11, as the id extra.
			i.putExtra("id", "11").putExtra("appbean", new ArrayList<App_tuijianinfoBean>(List.of(all)));
			break;
		case "FeedbackActivity":
		case "ExchangeActivity":
		case "GoodReceiptActivity":
		case "SubmitCommentActivity":
		case "Tab2Activity":
		case "WageActivity":
		case "SearchActivity2":
			// These screens get type as an int. SearchActivity below gets it as the String "1",
			// and Android's getIntExtra returns its default when the stored value is a String.
			i.putExtra("type", 1);
			break;
		case "SearchActivity":
			i.putExtra("type", "1");
			break;
		case "CollarWagesActivity":
			i.putExtra("index", 1);
			break;
		case "MyMessageInfoActivity":
			DeveloperStateBean.DeveloperState s = new DeveloperStateBean.DeveloperState();
			s.setTotal("0");
			s.setComment_total("0");
			// add_time holds the current epoch milliseconds as text.
			s.setAdd_time(String.valueOf(System.currentTimeMillis()));
			i.putExtra("DeveloperState", s);
			break;
		case "Rec_Activity":
			i.putExtra("type", 1).putExtra("app_brean", new App_brean("10007", 2, "水果消消乐", "", "", "", "", "", null, 0, 0,
					null, "com.example.fruitmatch", "", "", 0, 0, true, true));
			break;
		case "ShareDialog":
			i.putExtra("url", "http://x/").putExtra("title", "t").putExtra("content", "c").putExtra("appid", "10005");
			break;
		}
	}
}
