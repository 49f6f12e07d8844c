/*
 * Paged list of documents with a search header. Paging runs through base-class hooks that call
 * getRequest(page) and deliver results to mCallback: page 1 replaces the list and later pages
 * append to it. Tapping a row opens the detail screen for a result. When that screen returns
 * RESULT_OK, the tapped document is marked read locally and a refresh of the my-zone data is
 * requested.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.ui.myzone.adapter.DocumentAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Document;

import java.util.List;

import okhttp3.Headers;

public class DocumentListActivity extends BaseActivity {
	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private static final int REQUEST_DETAIL = 0;

	private DocumentAdapter mAdapter;
	private ListView mLv;
	/**
	 * Kept from the last tap, so onActivityResult knows which document to mark read.
	 */
	private Document documentClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_document);
		setTitle(R.string.my_document);
		setSupportBack(true);

		mAdapter = new DocumentAdapter(mAct);
		mLv = (ListView) findViewById(R.id.lv);
		// The header is added as non-selectable and shifts every ListView position by one; see the
		// item click.
		mLv.addHeaderView(createAndInitHeaderView(), null, false);
		mLv.addFooterView(createAndInitFooterView(), null, false);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(mItemClick);
		setUseRefreshDelegate();
		requestWithLayoutHappen(1);
	}

	private PagingListCallback<Document> mCallback = new PagingListCallback<Document>(
			Document.class) {
		@Override
		public void onSuccess(Headers headers, List<Document> result, boolean isCache,
				Object... extra) {
			// The page number comes back in extra[0]: page 1 replaces the data, and any other page
			// appends.
			int currentPage = (Integer) extra[0];
			if (currentPage == 1) {
				mAdapter.setData(result);
			} else {
				mAdapter.addData(result);
			}

			// Emptiness is checked after merging, so an empty later page does not show the empty
			// message while earlier rows remain.
			if (mAdapter.isEmpty()) {
				mLayoutHappen.setEmpty(true, "暂无公文");
			} else {
				mLayoutHappen.cancelEmpty();
			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};

	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mAct, DocumentDetailActivity.class);
			// ListView positions include the header, so the header count is subtracted to get the
			// adapter index; position 1 with one header is item 0.
			documentClicked = mAdapter.getItem(position
					- mLv.getHeaderViewsCount());
			intent.putExtra("documentId", documentClicked.documentId);
			// Passing the read flag lets the detail screen serve a cached copy for documents
			// already read.
			intent.putExtra(DocumentDetailActivity.KEY_IS_READ, documentClicked.isRead);
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	};

	@Override
	public PagingListCallback getRequestCallback() {
		return mCallback;
	}

	@Override
	public SimpleRequest getRequest(int page) {
		// The third argument is true only for page 1.
		return new SimpleRequest(URL.getDocumentList(page), mCallback,
				page == 1);
	}

	private View createAndInitHeaderView() {
		ViewGroup view = (ViewGroup) View.inflate(mAct,
				R.layout.layout_document_header_txt, null);
		// The header's first child carries the search hint, and its click opens
		// DocumentSearchActivity.
		TextView input = (TextView) view.getChildAt(0);
		input.setHint("请输入公文名称");
		input.setOnClickListener(mClick);
		return view;
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mAct, DocumentSearchActivity.class));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK comes back only after the detail page loaded cleanly. The remembered item is
		// then flipped to read, the list is redrawn and the my-zone data is asked to refresh if
		// needed.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			if (documentClicked != null) {
				documentClicked.isRead = true;
			}
			mAdapter.notifyDataSetChanged();
			DataRefreshUtils.refreshMyZoneDateIfNeed();
		}
	}
}
