package com.quavanor;

import static org.junit.Assert.*;

import com.quavanor.assistant.App;
import com.quavanor.bean.App_Search_list_bean;
import com.quavanor.bean.Classification_Bean;
import com.quavanor.bean.User_Bean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.host.AppHost;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.zip.ZipInputStream;

/** What sits under the screens: HttpManager against the server, DownloadManager's records, the saved user. */
public class BuildTest extends AppSteps {

	@Test
	public void httpManagerGetsPostsAndFails() {
		Reply<String> get = new Reply<String>();
		HttpManager.get(null, UrlUtils.getClassification("2"), get);
		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword", "音乐");
		params.addBodyParameter("type", "1");
		params.addBodyParameter("action", "new");
		params.addBodyParameter("userid", "t1");
		Reply<String> post = new Reply<String>();
		HttpManager.post(params, UrlUtils.getSearch(), post);
		Reply<String> missing = new Reply<String>();
		HttpManager.get(null, UrlUtils.URL + "/v3/user/nosuchcall", missing);
		AppHost.waitFor(() -> get.done() && post.done() && missing.done());

		Classification_Bean games = JsonUtils.getObject(get.result, Classification_Bean.class);
		assertEquals("200", games.getStatus());
		assertFalse(games.getData().isEmpty());
		App_Search_list_bean found = JsonUtils.getObject(post.result, App_Search_list_bean.class);
		assertFalse(found.getData().isEmpty());
		found.getData().forEach(a -> assertTrue(a.getAppname(), a.getAppname().contains("音乐")));
		assertNull(missing.result);
		assertEquals("Not Found", missing.failure);
	}

	@Test
	public void httpManagerDownloadsAnApk() throws Exception {
		File target = new File(File_Utils.get_apk(), "music.apk");
		Reply<File> reply = new Reply<File>();
		HttpHandler<File> handler = HttpManager.download(SERVER + "/download?appid=10005", target.getPath(), reply);
		AppHost.waitFor(reply::done);
		assertNull(reply.failure);
		assertEquals(HttpHandler.State.SUCCESS, handler.getState());
		assertEquals(target.length(), reply.total);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(reply.result))) {
			boolean manifest = false;
			for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;)
				manifest |= e.getName().equals("AndroidManifest.xml");
			assertTrue(manifest);
		}
	}

	@Test
	public void downloadManagerKeepsAndRestoresItsRecords() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(app());
		manager.addNewDownload(App.context, SERVER + "/download?appid=10001", "10001", "com.example.cleaner", null,
				"清理大师", true, false, null);
		AppHost.waitFor(() -> manager.getDownloadInfo2("10001") != null);
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			manager.addNewDownload(App.context, "http://127.0.0.1:" + silent.getLocalPort() + "/download?appid=10003",
					"10003", "com.example.notepad", null, "随手记事本", true, false, null);
			manager.stopDownload(manager.getDownloadInfo1("10003"));
			AppHost.waitFor(() -> manager.getDownloadInfo1("10003").getState() == HttpHandler.State.CANCELLED);
		}

		freshProcess();
		DownloadManager restored = DownloadService.getDownloadManager(app());
		assertNotSame(manager, restored);
		assertEquals(1, restored.getDownloadInfoListCount1());
		assertEquals(1, restored.getDownloadInfoListCount2());
		DownloadInfo done = restored.getDownloadInfo2("10001");
		assertEquals(HttpHandler.State.SUCCESS, done.getState());
		assertEquals(new File(done.getFileSavePath()).length(), done.getFileLength());
		assertTrue(done.getFileSavePath().contains("/Assistant/apk/com.example.cleaner_"));
		assertEquals(HttpHandler.State.CANCELLED, restored.getDownloadInfo1("10003").getState());

		restored.removeDownload("10001", false);
		freshProcess();
		assertNull(DownloadService.getDownloadManager(app()).getDownloadInfo3("10001"));
	}

	@Test
	public void savedUserIsLoggedInAfterARestart() throws Exception {
		assertFalse(App.islog(false));
		assertFalse(App.islog(true));
		AppHost.started(UserlogoutActivity.class);

		String json = "{\"status\":\"200\",\"info\":\"ok\",\"data\":{\"u_id\":\"7\",\"nickname\":\"小明\"}}";
		App.setUserinfo_Bean(JsonUtils.getObject(json, User_Bean.class), json);
		freshProcess();
		assertFalse(App.islog(false));
		app().onCreate();
		assertTrue(App.islog(false));
		assertEquals("小明", App.getUserinfo_Bean().getNickname());
	}
}
