/*
 * Tests commenting on one news item. NewsCommentList loads comments, write_linear opens
 * WriteNewsComment, and write fills in and submits one comment per call. After nine posts, the
 * list is paused and resumed so it reloads: it must show ten rows with a "see more" footer, and
 * the footer then loads the eleventh. The second test checks the login dialog shown to a
 * signed-out user and the toast for empty content.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.NewsTest.count;
import static com.seltatro.nanchuan.ui.NewsTest.footer;
import static com.seltatro.nanchuan.ui.NewsTest.rows;
import static com.seltatro.nanchuan.ui.NewsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsCommentTest extends AppTest {
	private static final News NEWS = NewsTest.item("101", "南川新城区中央公园正式开园", "南川日报");

	/**
	 * Starts a fresh WriteNewsComment from the given intent each time, so reusing one intent posts
	 * several comments.
	 */
	private static WriteNewsComment write(Intent intent, String text) {
		WriteNewsComment w = start(WriteNewsComment.class, intent);
		((EditText) w.findViewById(R.id.comment_edit)).setText(text);
		w.findViewById(R.id.submit_btn).performClick();
		return w;
	}

	@Test
	public void commentsListThenPostedOnesListedAndPaged() throws Exception {
		login();
		// The controller is kept so the test can later pause and resume the same activity.
		ActivityController<NewsCommentList> c = Robolectric.buildActivity(NewsCommentList.class, with(NewsCommentList.class, NEWS)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.comment_listview);
		await(() -> count(lv) == 2);
		assertTrue(rows(lv), rows(lv).contains("test\n") && rows(lv).contains("公园很漂亮，周末带孩子去玩了。\n"));
		assertEquals("没有更多数据了\n", texts(footer(lv)));
		c.get().findViewById(R.id.write_linear).performClick();
		Intent intent = nextStarted();
		assertEquals(WriteNewsComment.class.getName(), intent.getComponent().getClassName());
		// Two existing comments plus nine posted make eleven. That is one more than the ten rows
		// loaded at first, so the footer offers more.
		for (int i = 1; i <= 9; i++) {
			WriteNewsComment w = write(intent, "评论" + i);
			await(w::isFinishing);
		}
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		c.pause().resume();
		await(() -> count(lv) == 10 && texts(footer(lv)).equals("查看更多\n"));
		// rows ends each row with '|', so element 1 is the first row after the header. It must end
		// with the last posted comment, 评论9, which means the newest is listed first.
		assertTrue(rows(lv), rows(lv).split("\\|")[1].matches("test\n.*\n评论9\n"));
		footer(lv).performClick();
		await(() -> count(lv) == 11);
		// Loading more adds the eleventh comment at the end, followed by the footer, which now
		// says there is no more data.
		assertTrue(rows(lv), rows(lv).endsWith("希望多建几个停车位。\n|没有更多数据了\n|"));
	}

	@Test
	public void writingNeedsLoginAndContent() throws Exception {
		NewsCommentList a = start(NewsCommentList.class, with(NewsCommentList.class, NEWS));
		a.findViewById(R.id.write_linear).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示\n登录后才能评论!\n取消\n去登录\n", texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.widget_dialog_right).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		// Choosing to log in both starts Login and dismisses the dialog.
		assertFalse(d.isShowing());
		login();
		WriteNewsComment w = write(with(WriteNewsComment.class, NEWS), "");
		assertEquals("请输入内容后提交!", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(w.isFinishing());
		// The submit button still shows its original label, so the empty submission changed
		// nothing on screen.
		assertEquals("发表", texts(w.findViewById(R.id.submit_btn)).trim());
	}
}
