/*
 * Shows a paged list of annual verification records from "/car/annual_verification/list", filtered
 * by search text and a status code. initData attaches the adapter to the pull-to-refresh list,
 * makes the first request and wires the listeners. getWebData rebuilds the request from the shared
 * page, status and search fields. onComplete appends the returned rows to lists, clearing it first
 * when a refresh is pending, and advances page. Enter-key search, pull-down and the filter choices
 * all go through doRefresh, which resets to page 1; pull-up requests the current page and appends.
 */
package cn.oblavan.manager.act;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.AnnualAdapter;
import cn.oblavan.manager.dialogs.ThreeOneDialog;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_annual_list)
public class AnnualListActivity extends RootActivity {

	@ViewInject(R.id.ptr_lv)
	private PullToRefreshListView ptr_lv;
	private AnnualAdapter adapter;
	private ListView mListView;
	private ReParam rp = new ReParam();

	/**
	 * Page number sent with each request, starting at 1; it advances only after a response that
	 * returned rows, so after page 1 loads the next pull-up asks for page 2.
	 */
	private int page = 1;
	private List<Map> lists = new ArrayList<>();
	private List<Map> rows = new ArrayList<>();
	@ViewInject(R.id.cet_input_search)
	private ClearEditText cetInputSearch;

	/**
	 * Set by doRefresh so that the next non-empty response replaces the list instead of appending;
	 * onComplete clears it once used.
	 */
	protected boolean isRefresh;
	/**
	 * While true, a non-empty response closes the pull-to-refresh indicator; otherwise onComplete
	 * notifies mThread.
	 */
	protected boolean flag = true;
	protected boolean isLoadMore = true;

	private Thread mThread = new Thread();

	@ViewInject(R.id.mEmptyLayout)
	private EmptyLayout emptyLayout;

	@Override
	public void initData() {

		//头部导航条没有焦点
		cetInputSearch.setCursorVisible(false);

		adapter = new AnnualAdapter(this, lists);
		mListView = ptr_lv.getRefreshableView();
		mListView.setDivider(null);
		mListView.setAdapter(adapter);

		getWebData();
		initListener();
	}

	private String search;
	private int status;

	/**
	 * The parameters are cleared and rebuilt on every call, so an emptied search box drops the
	 * "search" key instead of resending an old value.
	 */
	private void getWebData() {
		if (rp == null)
			rp = new ReParam();
		else rp.clear();

		rp.put("page", page);
		rp.put("status",status);

		if (!TextUtil.isEmpty(search)) {
			rp.put("search", search);
		}

		// onComplete does not check the request code, so 0 is not read back.
		doRequest("/car/annual_verification/list", rp, 0, true);
	}

	private void doRefresh() {
		isRefresh = true;
		page = 1;
		flag = true;
		getWebData();
	}

	@Override
	public void onComplete(String result, int type) {
		if (isSuccess(result)) {

			emptyLayout.complete(ptr_lv);
			rows = getRowsList(result);
			// An empty or null row list on page 1 shows the empty layout and a no-data toast; on a
			// later page it only reports that there is no more data.
			if (rows != null && rows.size() > 0) {
				if (isRefresh) {
					lists.clear();
					isRefresh = false;
				}
				lists.addAll(rows);
				adapter.notifyDataSetChanged();

				if (flag) {
					flag = false;
					ptr_lv.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}
				page++;
			} else {
				this.ptr_lv.onRefreshComplete();
				if (page == 1) {
					emptyLayout.noDatas(ptr_lv,  R.mipmap.default_message,
							getString(R.string.no_data));
					ToastUtil.show(this, getString(R.string.no_data));
				} else {
					ToastUtil.show(this, getString(R.string.no_more_datas));
				}
			}
		} else {
			// A failed result is reported the same way as an empty one, depending on whether page
			// is still 1.
			this.ptr_lv.onRefreshComplete();
			if (page == 1) {
				emptyLayout.noDatas(ptr_lv,  R.mipmap.default_message,
						getString(R.string.no_data));
				ToastUtil.show(this, getString(R.string.no_data));

			} else {
				ToastUtil.show(this, getString(R.string.no_more_datas));
			}
		}
	}

	@Override
	public void onFailure(String failure) {
		this.ptr_lv.onRefreshComplete();
		ToastUtil.show(this, failure);
	}

	private void initListener() {

		/**
		 * 搜索
		 */
		cetInputSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search = cetInputSearch.getText().toString().trim();
					doRefresh(); // 搜索
				}
				// Returning false lets the key event continue to its default handling after the
				// search starts.
				return false;
			}
		});

		cetInputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is removed before setText, because setText would call onTextChanged
				// again and loop; the cursor then goes to the end, so typing "ab" shows "AB" with
				// the cursor after it.
				cetInputSearch.removeTextChangedListener(this);
				cetInputSearch.setText(s.toString().toUpperCase());
				cetInputSearch.setSelection(s.toString().length());

				cetInputSearch.addTextChangedListener(this);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-down restarts from page 1; pull-up keeps page, clears isRefresh so rows are
				// appended, and sets flag so the indicator closes.
				if (ptr_lv.isHeaderShown()) {
					//下拉刷新
					doRefresh();
				} else if (ptr_lv.isFooterShown()) {
					//加载更多
					if (isLoadMore) {
						isRefresh = false;
						flag = true;
						getWebData();
					} else {
						ptr_lv.onRefreshComplete();
					}
				} else {
					ptr_lv.onRefreshComplete();
				}
			}
		});

		emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
			@Override
			public void onClick() {
				// Retrying from the empty layout re-requests the current page with the current
				// status and search.
				getWebData();
			}
		}, false);
	}

	private ThreeOneDialog mFilterDialog;

	@Event({R.id.iv_Left_back, R.id.cet_input_search, R.id.iv_filter})
	private void onEventClick(View view) {
		switch (view.getId()) {
			case R.id.iv_Left_back: //返回
				finish();
				break;

			case R.id.cet_input_search:
				cetInputSearch.setCursorVisible(true);
				break;
			case R.id.iv_filter:
				showSelectDialog();
				break;
		}
	}

	/**
	 * The dialog is built once and reused; its listener is set again on each show. The four
	 * options set status to 0, 1, 2 or 3 in order and restart from page 1.
	 */
	private void showSelectDialog() {
		if (mFilterDialog == null) {
			mFilterDialog = new ThreeOneDialog(this, "不限","在审", "即将到期", "脱审");
			mFilterDialog.setTitle("筛选车辆保险状态",true);
		}

		final String msg = cetInputSearch.getText().toString().trim();

		mFilterDialog.setOnItemListeners(new ThreeOneDialog.OnItemListeners() {
			@Override
			public void tvUp() {
				status = 0;
				doRefresh();
			}

			@Override
			public void tvTwo() {
				status = 1;
				doRefresh();
			}

			@Override
			public void tvThree() {
				status = 2;
				doRefresh();
			}

			@Override
			public void tvDown() {
				status = 3;
				doRefresh();
			}
		});
		mFilterDialog.showAtLocation(cetInputSearch);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open filter dialog instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFilterDialog != null && mFilterDialog.isShow()) {
			mFilterDialog.disMiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
