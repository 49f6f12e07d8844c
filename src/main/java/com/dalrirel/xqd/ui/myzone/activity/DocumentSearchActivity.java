/*
 * Searches the user's documents by name: nothing loads when the screen opens, and each tap on the
 * search button stores the typed text and asks for page 1. getRequest builds each page's request
 * from that stored text, and mCallback replaces the list on page 1, appends on later pages and
 * shows a toast when nothing is found. Tapping a row opens its detail, and an OK result marks that
 * document read in place.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.ui.myzone.adapter.DocumentAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Document;
import com.dalrirel.xqd.utils.Utils;

import java.util.List;

import okhttp3.Headers;

/**
 * 公文搜索：按名称查询我的公文，请求在点击搜索后才发出
 */
public class DocumentSearchActivity extends BaseActivity {
	private static final int REQUEST_DETAIL = 0;

	private DocumentAdapter mAdapter;
	private ListView mLv;
	private EditText mInput;
	private String mSearch;
	/**
	 * The row opened last; onActivityResult changes this same object, so the row redraws as read
	 * without a new search.
	 */
	private Document documentClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_document_search);
		setTitle("公文搜索");
		setSupportBack(true);

		mAdapter = new DocumentAdapter(mAct);
		mLv = (ListView) findViewById(R.id.lv);
		// The footer is not selectable, so taps on it don't reach mItemClick.
		mLv.addFooterView(createAndInitFooterView(), null, false);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(mItemClick);

		mInput = (EditText) findViewById(R.id.search_input);
		findViewById(R.id.search).setOnClickListener(mClick);
		Utils.showKeyboard(mAct, mInput);
		setUseRefreshDelegate();
	}

	private PagingListCallback<Document> mCallback = new PagingListCallback<Document>(Document.class) {
		@Override
		public void onSuccess(Headers headers, List<Document> result, boolean isCache, Object... extra) {
			// extra[0] holds the page number of this response as an Integer; page 1 means a new
			// search, so earlier results are replaced.
			int currentPage = (Integer) extra[0];
			if (currentPage == 1) {
				mAdapter.setData(result);
			} else {
				mAdapter.addData(result);
			}
			if (mAdapter.isEmpty()) {
				Toast.makeText(mAct, "搜索不到相关公文", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};

	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView positions count header views first, so their number is subtracted; e.g.
			// with one header, position 3 is adapter item 2.
			documentClicked = mAdapter.getItem(position - mLv.getHeaderViewsCount());
			Intent intent = new Intent(mAct, DocumentDetailActivity.class);
			intent.putExtra("documentId", documentClicked.documentId);
			intent.putExtra(DocumentDetailActivity.KEY_IS_READ, documentClicked.isRead);
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	};

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.hideSoftKeyboard(mAct);
			// The query is kept in mSearch so every later page of this search asks for the same
			// text, even if the input is edited in the meantime.
			mSearch = mInput.getText().toString();
			doRequest(1);
		}
	};

	@Override
	public PagingListCallback getRequestCallback() {
		return mCallback;
	}

	@Override
	public SimpleRequest getRequest(int page) {
		return new SimpleRequest(URL.getDocumentSearchUrl(page, mSearch), mCallback, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			documentClicked.isRead = true;
			mAdapter.notifyDataSetChanged();
			DataRefreshUtils.refreshMyZoneDateIfNeed();
		}
	}
}
