package com.quavanor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SearchActivity;
import com.quavanor.host.AppHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, from the home tab's search field. */
public class SearchTest extends AppSteps {

	@Test
	public void hotTagsAndKeywords() {
		// The search bar is the third child of the home tab's layout.
		View bar = ((ViewGroup) tab(startMain(), 0).findViewById(R.id.layout)).getChildAt(2);
		bar.findViewById(R.id.title_sousuo).performClick();
		SearchActivity search = AppHost.follow(SearchActivity.class);

		// hot tags, a page at a time; 换一批 wraps round after the last page
		List<String> first = Arrays.asList("水果消消乐", "清理大师", "城市酷跑", "轻听音乐", "经典象棋", "影视播放器");
		// The tags arrive from the server, so the first page is waited for.
		AppHost.waitFor(() -> first.equals(tags(search)));
		View next = search.findViewById(R.id.search_huanyipi);
		next.performClick();
		// The second page holds four tags; one more click wraps round to the first page.
		AppHost.waitFor(() -> Arrays.asList("星际射击", "随手记事本", "宝石方块", "应用制作工具").equals(tags(search)));
		next.performClick();
		AppHost.waitFor(() -> first.equals(tags(search)));
		withText(search.findViewById(R.id.search_ll), "城市酷跑").performClick();
		Intent tag = AppHost.started(App_info_Activity.class);
		assertEquals("20004", tag.getStringExtra("appid"));
		// type is read as a String here, while genre is an int.
		assertEquals("2", tag.getStringExtra("type"));
		assertEquals(2, tag.getIntExtra("genre", 0));

		// an empty keyword is refused; a keyword lists the matching apps, each opening its detail
		View go = search.findViewById(R.id.search_sousuobt);
		go.performClick();
		// An empty keyword only shows the toast and starts no screen.
		assertEquals("请输入搜索关键字~！", toast());
		assertNull(AppHost.nextStarted());
		EditText keyword = (EditText) search.findViewById(R.id.search_sousuoet);
		keyword.setText("手");
		go.performClick();
		View found = search.findViewById(R.id.xlist);
		AppHost.waitFor(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("手电筒", "随手记事本"), names(list(found)));
		AppHost.waitFor(() -> withText(list(found), "随手记事本") != null); // the rows laid out on the screen
		tapRow(list(found), 1);
		Intent row = AppHost.started(App_info_Activity.class);
		assertEquals("10003", row.getStringExtra("appid"));
		assertEquals(1, row.getIntExtra("genre", 0));

		// nothing matches: the list gives way to the retry view
		keyword.setText("没有这个");
		go.performClick();
		AppHost.waitFor(() -> search.findViewById(R.id.chongxinjiazai).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
	}

	/** The hot tags shown, row by row. */
	static List<String> tags(SearchActivity search) {
		ViewGroup rows = (ViewGroup) search.findViewById(R.id.search_ll);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			for (int id : new int[] { R.id.mvg_tv1, R.id.mvg_tv2 }) {
				TextView t = (TextView) rows.getChildAt(i).findViewById(id);
				if (t.getVisibility() == View.VISIBLE)
					out.add(t.getText().toString());
			}
		// While the tag scroll view is hidden the result is empty, so rows still held from a page
		// earlier cannot match.
		return search.findViewById(R.id.search_sv).getVisibility() == View.VISIBLE ? out : new ArrayList<String>();
	}
}
