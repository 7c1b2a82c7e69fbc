/*
 * Walks a vote through as a signed-in user. The vote entry in the NewsDetail menu opens
 * SpecialListActivity, a picked vote opens NewsVoteList, and a successful submit opens
 * NewsVoteResultList. next checks the class of each launched screen and returns its intent, so the
 * screen can be started with the same extras.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.NewsTest.count;
import static com.seltatro.nanchuan.ui.NewsTest.item;
import static com.seltatro.nanchuan.ui.NewsTest.menu;
import static com.seltatro.nanchuan.ui.NewsTest.rows;
import static com.seltatro.nanchuan.ui.NewsTest.signIn;
import static com.seltatro.nanchuan.ui.NewsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsVoteTest extends AppTest {

	private static Intent next(Class<?> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void newsVotesListedChosenSubmittedAndCounted() throws Exception {
		signIn();
		News n = item("101", "南川新城区中央公园正式开园", "南川日报");
		// The item is marked with vote "1" before the detail opens, and its menu's vote entry is
		// then clicked.
		n.setVote("1");
		menu(start(NewsDetail.class, with(NewsDetail.class, n)), R.id.vote_linear);
		ListView votes = (ListView) start(SpecialListActivity.class, next(SpecialListActivity.class)).findViewById(R.id.news_listview);
		await(() -> count(votes) == 2);
		assertTrue(rows(votes), rows(votes).contains("|中央公园命名投票\n") && rows(votes).contains("|公园设施意见调查\n"));
		// Position 1 is the first vote after the header.
		votes.performItemClick(null, 1, 0);
		NewsVoteList v = start(NewsVoteList.class, next(NewsVoteList.class));
		ListView lv = (ListView) v.findViewById(R.id.vote_listview);
		await(() -> lv.getChildCount() == 1);
		assertEquals("3人参与投票", ((TextView) v.findViewById(R.id.num)).getText().toString());
		v.findViewById(R.id.enter_btn).performClick();
		// Submitting with no choice shows the toast and starts no screen; after settle,
		// nextStarted returns null.
		assertEquals("每个投票项都必须投!", ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(nextStarted());
		ViewGroup radio = (ViewGroup) lv.getChildAt(0).findViewById(R.id.radio);
		assertEquals("南川公园", ((RadioButton) radio.getChildAt(0)).getText().toString());
		radio.getChildAt(0).performClick();
		// A freshly built row view still shows the choice, so the selection is kept outside the
		// row views.
		View rebuilt = lv.getAdapter().getView(0, null, lv);
		assertTrue(((RadioButton) ((ViewGroup) rebuilt.findViewById(R.id.radio)).getChildAt(0)).isChecked());
		v.findViewById(R.id.enter_btn).performClick();
		await(() -> "投票成功!".equals(ShadowToast.getTextOfLatestToast()));
		NewsVoteResultList r = start(NewsVoteResultList.class, next(NewsVoteResultList.class));
		await(() -> texts(r).contains("4人参与投票"));
		// After this vote, four people have voted, up from three. The percentages are shown with
		// one decimal.
		assertTrue(texts(r), texts(r).contains("南川公园\n50.0%\n金佛公园\n50.0%\n凤凰湖公园\n0.0%\n"));
	}
}
