/*
 * Tests the community posting screens against the test backend. It covers paging through all posts
 * with a load-more that first fails offline, and viewing one's own posts and a post's detail and
 * image. It also checks the required fields of the write screen and camera state surviving
 * recreation. Finally it submits a post with a category, an album image and a camera image, which
 * the server stores resized. http() seeds or reads the backend directly. ScanningMedia answers the
 * media provider's call with the given path, so camera shots resolve to their own file.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.HuDong;
import com.seltatro.nanchuan.common.URLS;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HudongTest extends AppTest {

	private static InputStream http(String path, String form) throws Exception {
		// Setting doOutput turns the request into a POST with the form as its body; with no form
		// the request is a plain GET. The caller must close the returned stream.
		HttpURLConnection c = (HttpURLConnection) new URL(URLS.HOST + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			// The output stream is closed before the response is requested, so the full form is
			// sent first.
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes("UTF-8"));
			}
		}
		return c.getInputStream();
	}

	private static ListView list(Activity a, int id) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		await(() -> ServicesTest.rows(l).contains("没有更多数据了"));
		return l;
	}

	private static File image(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Every test image is a blank 1600×1200 PNG, larger than the 800-pixel longest side the
		// upload test expects after compression.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The media scanner that Robolectric's media provider lacks: a file handed to the camera is scanned to itself. */
	public static class ScanningMedia extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The method name is ignored; the path argument comes back as a file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps "load more" once offline and once online: the page that failed is the one asked for again. */
	static void loadMoreOfflineThenOnline(ListView l) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the offline tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		View more = NewsTest.footer(l);
		// With no active network, the first tap only produces the connection-failure toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		assertEquals("连接网络失败!", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// This helper does not wait; each caller awaits the rows it expects from the second tap.
		more.performClick();
	}

	@Test
	public void allPostsPageToTheEnd() throws Exception {
		// Ten new posts fill a first page of 10, which pushes the seeded posts onto a later page.
		for (int i = 1; i <= 10; i++)
			http("/api/post/add", "userid=9&username=lisi&categoryId=931&content=c&title=" + URLEncoder.encode("分页帖子" + i, "UTF-8")).close();
		Hudong h = start(Hudong.class);
		ListView all = (ListView) h.findViewById(R.id.all_ts_listview);
		await(() -> ServicesTest.rows(all).contains("查看更多"));
		// The adapter count includes two rows that are not posts, so 12 here means exactly 10
		// posts before any load-more.
		assertEquals(10, all.getAdapter().getCount() - 2);
		assertFalse(ServicesTest.rows(all).contains("东街路灯不亮"));
		loadMoreOfflineThenOnline(all);
		list(h, R.id.all_ts_listview);
		String rows = ServicesTest.rows(all);
		// The trailing newline in 分页帖子1\n keeps a match on post 10 from passing for post 1.
		assertTrue(rows, rows.contains("分页帖子1\n") && rows.contains("如何办理居住证") && rows.contains("已回复") && rows.contains("等待回复"));
	}

	@Test
	public void myPostsNeedLoginAndAPostShowsItsImagesAndReply() throws Exception {
		Hudong h = start(Hudong.class);
		h.findViewById(R.id.my_ts_relat).performClick();
		// Viewing one's own posts while logged out opens a dialog whose right button leads to
		// Login.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("只有登录后才能查看!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_right).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

		login();
		h.findViewById(R.id.my_ts_relat).performClick();
		ListView mine = list(h, R.id.my_ts_listview);
		String rows = ServicesTest.rows(mine);
		// The list holds only the logged-in user's posts, so another user's question must be
		// absent.
		assertTrue(rows, rows.contains("东街路灯不亮") && rows.contains("建议增开夜间公交") && !rows.contains("如何办理居住证"));
		Intent post;
		int p = 0;
		// Rows are clicked in turn until the started intent carries post 601, so the test does not
		// depend on where that post sits in the list.
		do {
			mine.performItemClick(null, ++p, 0);
			post = nextStarted();
		} while (!"601".equals(((HuDong) post.getSerializableExtra("hudong")).getHid()));
		HuDongDetail d = ServicesTest.open(post);
		await(() -> ServicesTest.loaded(d));
		String shown = texts(d);
		for (String s : new String[] { "东街路灯不亮", "东街中段路灯已经坏了一周", "投诉 | 2015-06-18", "已通知市政部门，三日内修复。", "回复时间: 2015-06-19" })
			assertTrue(s, shown.contains(s));
		ViewGroup images = (ViewGroup) d.findViewById(R.id.wt_img_linear);
		// Post 601 has one image; tapping it passes the full image URL in a list to a viewer that
		// shows 1/1.
		assertEquals(1, images.getChildCount());
		images.getChildAt(0).performClick();
		Intent i = nextStarted();
		assertEquals(Arrays.asList(URLS.HOST + "/img/post601a.png"), i.getSerializableExtra("imagelist"));
		assertTrue(texts(ServicesTest.open(i)).contains("1/1"));
	}

	@Test
	public void writePostChecksItsFields() throws Exception {
		login();
		WriteHuDong w = start(WriteHuDong.class);
		// Each submit reports the first missing field in order: title, then content, then type.
		// After each toast the matching text field is filled with x, and the type entry 0 fills
		// nothing.
		String[] expected = { "请输入简要描述!", "请输入具体内容!", "请选择类型!" };
		int[] fields = { R.id.title_edit, R.id.content_edit, 0 };
		for (int i = 0; i < 3; i++) {
			w.findViewById(R.id.submit_btn).performClick();
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			if (fields[i] != 0) ((EditText) w.findViewById(fields[i])).setText("x");
		}
		w.findViewById(R.id.type_linear).performClick();
		// The type chooser's result is delivered by hand with id 999, so no chooser screen has to
		// run.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("id", "999").putExtra("title", "旧分类"));
		View submit = w.findViewById(R.id.submit_btn);
		submit.performClick();
		// The button is disabled while the post is in flight, and the test waits for it to come
		// back enabled with the failure text.
		assertFalse(submit.isEnabled());
		await(submit::isEnabled);
		assertEquals("提交失败,请重新提交!", ((android.widget.Button) submit).getText().toString());
	}

	@Test
	public void cameraShotSurvivesTheScreenBeingRecreated() throws Exception {
		login();
		// External storage is reported as mounted before an image slot is used.
		ShadowEnvironment.setExternalStorageState("mounted");
		Robolectric.setupContentProvider(ScanningMedia.class, MediaStore.AUTHORITY);
		// The controller is kept so that the same activity can be recreated later.
		ActivityController<WriteHuDong> c = Robolectric.buildActivity(WriteHuDong.class).setup();
		c.get().findViewById(R.id.img1).performClick();
		// Dialog item 1 starts the camera; item 0 opens the album, as the later test's intents
		// show.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The shot is written to the path that the camera intent names as EXTRA_OUTPUT.
		File shot = image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		WriteHuDong w = c.recreate().get();
		// onActivityResult is invoked by reflection on the recreated instance, with request code 1
		// and a null intent, which is how a camera that wrote to EXTRA_OUTPUT replies.
		java.lang.reflect.Method result = WriteHuDong.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(w, 1, Activity.RESULT_OK, null);
		// img1_path must equal the shot's path, so the pending camera path has to survive
		// recreation.
		assertEquals(shot.getPath(), GovTest.field(w, "img1_path"));
	}

	@Test
	public void postWithCategoryAlbumAndCameraImagesIsUploadedCompressedAndListed() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState("mounted");
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting a media row yields a DATA path, and a real image is then written there so the
		// album grid has a file to show.
		Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File picture = image(new File(c.getString(0)));

		WriteHuDong w = start(WriteHuDong.class);
		((EditText) w.findViewById(R.id.title_edit)).setText("带图片的帖子");
		((EditText) w.findViewById(R.id.content_edit)).setText("附两张照片");
		w.findViewById(R.id.type_linear).performClick();
		IntentForResult category = shadowOf(w).getNextStartedActivityForResult();
		// The category chooser is started for result with request code 4.
		assertEquals(4, category.requestCode);
		ChooseInfo choose = ServicesTest.open(category.intent);
		ListView types = (ListView) choose.findViewById(R.id.choose_listview);
		// The chooser fills its list from the backend, so the test waits for all three rows before
		// tapping position 2.
		await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
		types.performItemClick(null, 2, 0);
		assertTrue(choose.isFinishing());
		// The chooser's result code and intent are passed back to the writer by hand.
		shadowOf(w).receiveResult(category.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertTrue(texts(w).contains("建议"));

		w.findViewById(R.id.img2).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(w).getNextStartedActivityForResult();
		// The album is opened with a choosenum of 3.
		assertEquals(3, pick.intent.getIntExtra("choosenum", 0));
		WriteHuDongAlbum a = ServicesTest.open(pick.intent);
		((GridView) a.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		a.findViewById(R.id.right_btn).performClick();
		a.findViewById(R.id.right_btn).performClick();
		// After the grid pick and two right-button taps, the result holds one entry prefixed img1,
		// even though the img2 slot was tapped.
		assertEquals(Arrays.asList("img1," + picture.getPath()), shadowOf(a).getResultIntent().getSerializableExtra("pathlist"));
		shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());

		// The scanning provider is registered only for the camera step; the album pick above used
		// the default media provider.
		Robolectric.setupContentProvider(ScanningMedia.class, MediaStore.AUTHORITY);
		w.findViewById(R.id.img3).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		image(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera reply has no data; the file already written at EXTRA_OUTPUT is the photo.
		shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Slots 1 and 3 are filled, matching the img1 album entry and the img3 camera shot.
		assertEquals(View.VISIBLE, w.findViewById(R.id.img1_cancel).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.img3_cancel).getVisibility());

		w.findViewById(R.id.submit_btn).performClick();
		await(w::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());

		ListView all = (ListView) start(Hudong.class).findViewById(R.id.all_ts_listview);
		// The new post appears at position 1, the first row opened below.
		await(() -> ServicesTest.rows(all).contains("带图片的帖子"));
		all.performItemClick(null, 1, 0);
		Intent next = nextStarted();
		HuDongDetail d = ServicesTest.open(next);
		await(() -> ServicesTest.loaded(d));
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.wt_img_linear)).getChildCount());
		String hid = ((HuDong) next.getSerializableExtra("hudong")).getHid();
		for (int i = 1; i <= 3; i += 2) {
			// Uploads are fetched as /upload/<hid>_1 and _3, for the two filled slots; each
			// 1600×1200 source must come back with its longest side halved to 800.
			BufferedImage up = ImageIO.read(http("/upload/" + hid + "_" + i, null));
			assertEquals(800, Math.max(up.getWidth(), up.getHeight()));
		}
	}
}
