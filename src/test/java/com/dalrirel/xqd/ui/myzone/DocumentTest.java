/*
 * A Robolectric test of the document screens: user 3's document list, a search by a word of a
 * document's name, the detail view, and the read mark on a second search. search types the query
 * and presses the search button, then returns the same activity so calls can be chained. Lists and
 * the detail body fill asynchronously and are polled with await.
 */
package com.dalrirel.xqd.ui.myzone;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.DocumentDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.DocumentListActivity;
import com.dalrirel.xqd.ui.myzone.activity.DocumentSearchActivity;
import com.dalrirel.xqd.ui.myzone.bean.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	private static DocumentSearchActivity search(DocumentSearchActivity act, String txt) {
		((EditText) act.findViewById(R.id.search_input)).setText(txt);
		act.findViewById(R.id.search).performClick();
		return act;
	}

	// J37: found by name, read, and then shown as read
	@Test
	public void documentIsFoundReadAndMarkedRead() throws Exception {
		DocumentListActivity list = follow(home(3), R.id.ll_doc);
		ListView all = (ListView) list.findViewById(R.id.lv);
		// The adapter count includes headers and footers, so exactly two documents are loaded when
		// the count exceeds them by two.
		await(() -> all.getAdapter().getCount() == all.getHeaderViewsCount() + all.getFooterViewsCount() + 2);
		((ViewGroup) all.getChildAt(0)).getChildAt(0).performClick();

		// The search screen that follow picks up is the one opened by the click on the first child
		// of the first row.
		DocumentSearchActivity search = search(follow(list), "报销");
		ListView lv = (ListView) search.findViewById(R.id.lv);
		// One item plus the footer means exactly one document matched, and before being opened it
		// must be unread.
		await(() -> lv.getAdapter().getCount() == lv.getFooterViewsCount() + 1);
		Document found = (Document) lv.getAdapter().getItem(0);
		assertEquals("销售部费用报销规定", found.name);
		assertFalse(found.isRead);
		lv.performItemClick(null, 0, 0);

		DocumentDetailActivity detail = follow(search);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The body is loaded as HTML data with a base URL, so the test waits for that call and
		// then looks for the sentence inside the data.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("差旅费用须在出差结束后五个工作日内提交报销"));

		search(search, "报销");
		// Searching the same word again must now show the first row as read.
		await(() -> ((Document) lv.getAdapter().getItem(0)).isRead);
		search(search, "不存在的公文");
		// A query with no match produces the not-found toast.
		await(() -> "搜索不到相关公文".equals(ShadowToast.getTextOfLatestToast()));
	}
}
