/*
 * Shows a paged list of drivers from "/driver/lists", filtered by a city (dep_id) and a branch
 * (branch_id) picked from drop-down popups, with a search box whose results go to a second
 * adapter. initData builds the city list from the cached "cityBean" string, asks
 * "/system/dep_list" for a fresh one, then requests the first page; every reply arrives in
 * onComplete, chosen by its request code. The paths share state: page is the next page to ask for,
 * isRefresh makes the next successful reply clear the lists, and flag picks how the pull spinner
 * is ended. cityId and branchId join a list or search request only when non-zero. Branches are
 * fetched only when cityId differs from oldCityId.
 */
package cn.oblavan.manager.act;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.DriverQueryAdapter;
import cn.oblavan.manager.adapters.MainAdapter;
import cn.oblavan.manager.adapters.MoreAdapter;
import cn.oblavan.manager.entity.Bean;
import cn.oblavan.manager.entity.BranchBean;
import cn.oblavan.manager.entity.CityBean;
import cn.oblavan.manager.entity.Driver;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.ScreenUtils;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;
import cn.oblavan.manager.wight.RadioButtonPlus;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_driver_query)
public class DriverQueryAct extends RootActivity {
	@ViewInject(R.id.ll_titleBar)
	private LinearLayout llTitleBar;
	@ViewInject(R.id.rg_root)
	private RadioGroup rgRoot;
	@ViewInject(R.id.rbp_city)
	RadioButtonPlus rbpCity;

	@ViewInject(R.id.rbp_branch)
	RadioButtonPlus rbpBranch;
	@ViewInject(R.id.view_line)
	private View viewLine;
	@ViewInject(R.id.ptr_lv)
	private PullToRefreshListView ptr_lv;
	@ViewInject(R.id.cet_input_search)
	private ClearEditText cetInputSearch;
	@ViewInject(R.id.mEmptyLayout)
	private EmptyLayout emptyLayout;
	/**
	 * Trimmed text of the search box; null or empty means plain list mode, and every refresh,
	 * load-more and retry branches on it.
	 */
	private String input_search;
	private String city;
	private PopupWindow cityPopWindow;
	private PopupWindow branchPopWindow;
	/**
	 * Shared by the city and branch popups, so tapping either radio button while one popup is open
	 * closes it instead of opening the other.
	 */
	private boolean isShow = false;
	private DriverQueryAdapter adapter;
	private DriverQueryAdapter searchAdapter;
	/**
	 * Backs adapter and accumulates every page of the plain list; a refresh clears it when its
	 * reply arrives.
	 */
	private List<Driver.DataBean.RowsBean> driverLists = new ArrayList<>();
	private List<Driver.DataBean.RowsBean> searchList = new ArrayList<>();
	private boolean isSearch;
	private MainAdapter mainAdapter;
	private MainAdapter branchAdapter;
	private ListView mListView;
	private PopupWindow popWindow;
	private ListView mainlist;
	private ListView morelist;
	private MoreAdapter moreAdapter;
	/**
	 * Zero means no branch filter, which is also the id of the "unlimited" entry.
	 */
	private int branchId;
	private int mainPosition;
	private int morePosition;
	private int lastMorePos;
	private int midPosition;
	private final int doDriverList = 100;
	private final int doDriverSearch = 101;
	private final int doCity = 103;
	private TextView tvNoBranch;
	private List<Bean.AddressEntity> mainList;
	private List<Bean.AddressEntity> branchList;
	private final int doBranch = 102;
	/**
	 * Reused for every request and cleared first, so no parameter from an earlier request carries
	 * over.
	 */
	private ReParam rp = new ReParam();
	/**
	 * One-based, and raised only after a non-empty page arrives, so an empty reply while it is
	 * still 1 means nothing matched at all.
	 */
	private int page = 1;
	private Thread mThread = new Thread();
	/**
	 * True when the pending reply should end the pull spinner itself; cleared once that reply has
	 * done so.
	 */
	private boolean flag = true;
	/**
	 * When false, pulling the footer only ends the spinner without a request.
	 */
	private boolean isLoadMore = true;
	private boolean isRefresh = true;
	private int branchPosition;
	/**
	 * Starts at -1, which no city id equals, so the first branch tap always requests the branch
	 * list.
	 */
	private int oldCityId = -1;
	/**
	 * The term of the search request in flight, or null. One search is sent at a time, so a reply
	 * is known to be for this term.
	 */
	private String searching;

	/**
	 * Zero means no city filter; set from the city list by name, or by a pick in the city popup.
	 */
	private int cityId;

	@Override
	public void initData() {
		cetInputSearch.setCursorVisible(false);
		city = SharedPreUtil.getCity(this);
		rbpCity.setText(city);
		// The cached list is built first so the city popup works before the dep_list reply; the
		// same building is repeated in onComplete.
		if (!getString("cityBean").isEmpty()) {

			String cityStr = getString("cityBean");
			CityBean cityBean = new Gson().fromJson(cityStr,
					CityBean.class);
			List<CityBean.DataBean> datas = cityBean.getData();
			mainList = new ArrayList<>();
			List<Bean.AddressEntity> list = new ArrayList<>();
			String city = rbpCity.getText().toString();
			// The "unlimited" entry with id 0 is prepended only when at least one city exists;
			// picking it drops dep_id from requests.
			if (datas.size()>0){
				Bean.AddressEntity address = new Bean.AddressEntity();
				address.setCustId(0);
				address.setName(getString(R.string.unlimited));
				list.add(address);
			}
			for (int i = 0; i < datas.size(); i++) {
				Bean.AddressEntity address = new Bean.AddressEntity();
				int id = datas.get(i).getId();
				address.setCustId(id);
				String mcity = datas.get(i).getRegion_name();
				address.setName(mcity);
				list.add(address);
				// The saved city name selects the id, e.g. a saved name matching an entry with id
				// 5 gives cityId 5. The first page below is requested before dep_list answers, so
				// its dep_id comes from this cache or is absent.
				if (mcity.equals(city)) {
					cityId = id;
				}
			}
			mainList.addAll(list);
		}
		doRequest("/system/dep_list", null, doCity);
		adapter = new DriverQueryAdapter(this, driverLists);
		mListView = ptr_lv.getRefreshableView();
		mListView.setDivider(null);
		mListView.setAdapter(adapter);
		getWebData();
		initListeners();

	}

	private void initListeners() {
		// 筛选下拉刷新
		ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header pull reloads from page 1; footer pull asks for the page already stored in
				// page, since each reply advances it.
				if (ptr_lv.isHeaderShown()) {

					doRefresh();

				} else if (ptr_lv.isFooterShown()) {
					if (isLoadMore) {
						// isRefresh false makes the reply append rather than replace.
						isRefresh = false;
						flag = true;
						if (input_search == null || input_search.isEmpty())
							getWebData();
						else
							searchDriver(input_search);
					} else {
						ptr_lv.onRefreshComplete();
					}
				} else {
					ptr_lv.onRefreshComplete();
				}

			}

		});
		// 搜索重试
		emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {

			@Override
			public void onClick() {
				// Retry repeats the search when a term is entered, otherwise reloads the list with
				// its page, city and branch.
				if (!TextUtils.isEmpty(input_search)) {
					searchDriver(input_search);
				} else {
					getWebData();
				}
			}
		}, false);
		// 监听搜索框文字的改变
		cetInputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				input_search = cetInputSearch.getText().toString().trim();
				isSearch = true;
				searchList.clear();
				// An empty term copies the full list into searchList, so the search adapter, if it
				// is the one shown, mirrors the plain list again.
				if (input_search == null || input_search.isEmpty()) {
					searchList.addAll(driverLists);
					if (searchAdapter == null) {
						adapter.notifyDataSetChanged();
					} else {
						searchAdapter.notifyDataSetChanged();
					}
					emptyLayout.complete(ptr_lv);
				} else {
					// A changed search term always starts again from the first page. While a search
					// is in flight, its reply searches again for the term then in the box.
					page = 1;
					// Only one search is sent at a time; a pending one is checked against the box
					// when its reply arrives.
					if (searching == null) {
						searchDriver(input_search);
					}
				}

				// The listener is removed around setText because setText would call onTextChanged
				// again and loop; the selection keeps the cursor at the end.
				cetInputSearch.removeTextChangedListener(this);
				cetInputSearch.setText(s.toString().toUpperCase());//输入的时候改成大写字母
				cetInputSearch.setSelection(s.toString().length());
				cetInputSearch.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Resets page and isRefresh so the reply replaces the shown rows instead of appending, then
	 * routes to search or plain list by the box's term.
	 */
	private void doRefresh() {
		isRefresh = true;
		page = 1;
		flag = true;
		if (input_search == null || input_search.isEmpty()) {
			getWebData();
		} else {
			searchDriver(input_search);
		}
	}

	// 初始获取司机数据
	private void getWebData() {
		if (rp == null){
			rp = new ReParam();
		}else {
			rp.clear();
		}
		rp.put("page",page);
		if (branchId != 0){
			rp.put("branch_id",branchId);
		}
		if (cityId != 0){
			rp.put("dep_id",cityId);
		}
		doRequest("/driver/lists", rp, doDriverList, true);
	}

	// 搜索司机
	private void searchDriver(String input) {
		// Recorded so the reply can be matched against the box's current term.
		searching = input;

		if (rp == null){
			rp = new ReParam();
		}else {
			rp.clear();
		}
		rp.put("search",input);
		rp.put("page",page);

		if (branchId != 0){
			rp.put("branch_id",branchId);
		}
		if (cityId != 0){
			rp.put("dep_id",cityId);
		}
		doRequest("/driver/lists", rp, doDriverSearch, true);
	}

	@Override
	public void onComplete(String result, int requestCode) {
		spm("司机列表/接口返回：请求码type=" + requestCode + "，接口结果=" + result);
		switch (requestCode) {
			case doDriverList:
				if (isSuccess(result)) {
					emptyLayout.complete(ptr_lv);
					List<Driver.DataBean.RowsBean> driverList = new Gson().fromJson(result, Driver.class).getData().getRows();
					if (driverList != null && driverList.size() > 0) {
						// A refresh empties both lists. The page goes to driverLists, and also to
						// searchList once the search adapter is the one the list view shows.
						if (isRefresh) {
							driverLists.clear();
							searchList.clear();
							isRefresh = false;
						}
						// A non-null searchAdapter means the list view shows searchList, so
						// plain-list pages must land there too to be visible.
						if (searchAdapter != null){//搜索判断
							searchList.addAll(driverList);
							searchAdapter.notifyDataSetChanged();
						}
						driverLists.addAll(driverList);

						adapter.notifyDataSetChanged();
						// With flag set the spinner is ended here; otherwise any thread waiting on
						// mThread is woken.
						if (flag) {
							flag = false;
							ptr_lv.onRefreshComplete();
						} else {
							synchronized (mThread) {
								mThread.notify();
							}
						}
						// Example: after page 1 arrives page becomes 2, so the next footer pull
						// asks for page 2.
						page++;
					} else {
						ptr_lv.onRefreshComplete();
						// Page 1 empty shows the empty view; a later empty page only reports the
						// end of the data.
						if (page == 1) {
							emptyLayout.noDatas(ptr_lv, R.mipmap.default_message, getString(R.string.no_data));
							ToastUtil.show(this, getString(R.string.no_data));
						} else {
							ToastUtil.show(this, getString(R.string.no_more_datas));
						}
					}
				} else {
					// A failed list load replaces the list with the error view; a failed search only
					// shows a toast.
					emptyLayout.failure(ptr_lv, R.mipmap.default_network, getMsg(result));

				}
				break;
			case doDriverSearch://搜索司机
				// A reply for a term no longer in the box is dropped, and the box's term is searched.
				String term = searching;
				searching = null;
				if (!TextUtils.equals(term, input_search)) {
					// With an empty box no new search is sent; the text watcher has already
					// restored the full list.
					if (!TextUtils.isEmpty(input_search)) {
						searchDriver(input_search);
					}
					break;
				}
				if (isSuccess(result)) {
					List<Driver.DataBean.RowsBean> driverList = new Gson().fromJson(result, Driver.class).getData().getRows();
					if (driverList != null && driverList.size() > 0) {
						emptyLayout.complete(ptr_lv);

						if (isRefresh) {
							searchList.clear();
							isRefresh = false;
						}

						searchList.addAll(driverList);
						// The search adapter is created on the first non-empty search result and
						// replaces adapter in the list view; it stays in place afterwards.
						if (searchAdapter == null) {

							searchAdapter = new DriverQueryAdapter(this, searchList);
							mListView.setAdapter(searchAdapter);
						}

						searchAdapter.notifyDataSetChanged();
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

						ptr_lv.onRefreshComplete();
						if (page == 1) {
							emptyLayout.noDatas(ptr_lv, R.mipmap.default_message, getString(R.string.no_data));
							ToastUtil.show(this, getString(R.string.no_data));
						} else {
							ToastUtil.show(this, getString(R.string.no_more_datas));
						}
					}
				} else {
					ToastUtil.show(this, getMsg(result));
				}
				break;

			case doBranch:
				if (isSuccess(result)) {
					// Built like the city list: an "unlimited" entry with id 0 first when any
					// branch exists, then one entry per branch.
					List<BranchBean.DataBean> datas = new Gson().fromJson(result, BranchBean.class).getData();
					branchList = new ArrayList<>();
					List<Bean.AddressEntity> list = new ArrayList<>();
					if (datas.size()>0){
						Bean.AddressEntity addressEntity = new Bean.AddressEntity();
						addressEntity.setCustId(0);
						addressEntity.setName(getString(R.string.unlimited));
						list.add(addressEntity);
					}
					for (int i = 0; i < datas.size(); i++) {
						Bean.AddressEntity address = new Bean.AddressEntity();
						address.setCustId( datas.get(i).getId());
						address.setName(  datas.get(i).getName());
						list.add(address);
					}
					branchList.addAll(list);
					// Marks the city this branch list belongs to, so later taps reuse it;
					// branchPosition 0 highlights "unlimited".
					oldCityId = cityId;
					branchPosition = 0;
					downBranchPop("选择分部", branchList);
				} else {
					ToastUtil.show(this, getMsg(result));
				}

				break;
			case doCity:
				if (isSuccess(result)) {
					List<CityBean.DataBean> datas = new Gson().fromJson(result, CityBean.class).getData();
					mainList = new ArrayList<>();
					List<Bean.AddressEntity> list = new ArrayList<>();
					String city = rbpCity.getText().toString();
					if (datas.size()>0){
						Bean.AddressEntity address = new Bean.AddressEntity();
						address.setCustId(0);
						address.setName(getString(R.string.unlimited));
						list.add(address);
					}
					for (int i = 0; i < datas.size(); i++) {
						Bean.AddressEntity address = new Bean.AddressEntity();
						int id = datas.get(i).getId();
						address.setCustId(id);
						String mcity = datas.get(i).getRegion_name();
						address.setName(mcity);
						list.add(address);
						// cityId is re-matched by the city button's current text, which may be a
						// city the user picked.
						if (mcity.equals(city)) {
							cityId = id;
						}
					}
					mainList.addAll(list);
					// The raw reply is stored under "cityBean" so the next initData can build the
					// list before the network answers.
					setString("cityBean", result);
				}
				break;
		}
	}

	@Override
	public void onFailure(String error) {
		// Clearing searching lets the next keystroke send a search after a failed one.
		searching = null;
		ptr_lv.onRefreshComplete();
		ToastUtil.show(this, error);
		// The error view replaces the list only when no rows have been loaded; otherwise the toast
		// alone reports it.
		if (driverLists.size() == 0) {
			emptyLayout.failure(ptr_lv, R.mipmap.default_network, error);
		}
	}

	@Event({R.id.iv_Left_back, R.id.rbp_city, R.id.rbp_branch, R.id.cet_input_search})
	private void onEventClick(View v) {
		switch (v.getId()) {
			case R.id.iv_Left_back:
				finish();
				break;
			case R.id.cet_input_search:
				cetInputSearch.setCursorVisible(true);
				break;
			case R.id.rbp_city://城市
				if (cityPopWindow != null && isShow) {
					rgRoot.clearCheck();
					cityPopWindow.dismiss();
					isShow = false;
				} else {
					isShow = true;
					// The popup opens only once a city list exists, from the cache or the dep_list
					// reply.
					if (rbpCity.isChecked()) {
						if (mainList != null && mainList.size() > 0) {
							downCityPop("选择城市", mainList);
						}
					}
				}
				break;
			case R.id.rbp_branch://分部
				if (branchPopWindow != null && isShow){
					rgRoot.clearCheck();
					branchPopWindow.dismiss();
					isShow = false;
				}else {
					isShow = true;
					// Branches depend on a chosen city; with none, the tap is undone and the user
					// is asked to pick a city first.
					if (cityId != 0 ){
						// A changed city fetches branches, and the doBranch reply opens the popup;
						// an unchanged city reuses branchList.
						if (oldCityId != cityId){
							if (rp == null){
								rp = new ReParam();
							}else {
								rp.clear();
							}
							rp.put("dep_id",cityId);
							doRequest("/system/branch_list",rp,doBranch,true);
						}else {
							if (branchList != null && branchList.size()>0){
								downBranchPop("选择分部",branchList);
							}

						}
					}else {
						isShow = false;
						rgRoot.clearCheck();
						ToastUtil.show(this, "请先选择城市");
					}

				}
				break;

		}

	}

	private void downCityPop(String title, final List<Bean.AddressEntity> mainList) {
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_city_branch, null);
		int screenHeight = ScreenUtils.getScreenHeight(this);
		int statLBarH = ScreenUtils.getStatusHeight(this);
		final int titleBarH = llTitleBar.getHeight();
		int rgRootH = rgRoot.getHeight();
		// Height fills the screen below the filter bar, e.g. 1920 - 60 status - 144 title - 120
		// radio group - 2×2 line = 1592 pixels.
		int viewLineH = viewLine.getHeight() * 2;
		int lvH = screenHeight - statLBarH - titleBarH - rgRootH - viewLineH;

		cityPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, lvH);
		cityPopWindow.setTouchable(true);
		cityPopWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
		cityPopWindow.setOutsideTouchable(true);

		TextView tvCityBranch = (TextView) popView.findViewById(R.id.tv_city_branch);
		ListView lvCity = (ListView) popView.findViewById(R.id.lv_city_branch);
		tvCityBranch.setText(title);
		mainAdapter = new MainAdapter(this, mainList);
		mainAdapter.setSelectItem(mainPosition);
		lvCity.setAdapter(mainAdapter);
		// 城市选择
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				rbpCity.setText(mainList.get(position).getName());
				// The old id is kept so picking the already chosen city neither reloads nor resets
				// the branch.
				int shownCityId = cityId;
				cityId = mainList.get(position).getCustId();
				mainAdapter.setSelectItem(position);
				mainAdapter.notifyDataSetChanged();
				mainPosition = position;
				cityPopWindow.dismiss();
				rgRoot.clearCheck();
				isShow = false;//判断弹窗是否展示
				// 城市选择刷新司机列表
				if (cityId != shownCityId){
					// The branch filter is cleared because branches belong to a city; the next
					// branch tap refetches since oldCityId no longer matches.
					rbpBranch.setText(R.string.select_branch);
					branchId = 0 ;
					doRefresh();
				}
			}
		});

		// 点击空白处PopupWIndow消失
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rgRoot.clearCheck();
				cityPopWindow.dismiss();
				isShow = false;
			}
		});
		cityPopWindow.showAsDropDown(viewLine);
	}

	private void downBranchPop(String title, final List<Bean.AddressEntity> branchList) {
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_city_branch, null);
		int screenHeight = ScreenUtils.getScreenHeight(this);
		int statLBarH = ScreenUtils.getStatusHeight(this);
		final int titleBarH = llTitleBar.getHeight();
		int rgRootH = rgRoot.getHeight();
		// Unlike the city popup, only one line height is subtracted here.
		int viewLineH = viewLine.getHeight();
		int lvH = screenHeight - statLBarH - titleBarH - rgRootH - viewLineH;
		branchPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, lvH);
		branchPopWindow.setTouchable(true);
		branchPopWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
		branchPopWindow.setOutsideTouchable(true);

		TextView tvCityBranch = (TextView) popView.findViewById(R.id.tv_city_branch);
		tvNoBranch = (TextView) popView.findViewById(R.id.tv_no_branch);
		ListView lvBranch = (ListView) popView.findViewById(R.id.lv_city_branch);
		tvCityBranch.setText(title);
		// An empty branch reply yields an empty list, with no "unlimited" entry, so this label is
		// the only content.
		if (branchList.size() <= 0) {
			tvNoBranch.setVisibility(View.VISIBLE);
		}
		branchAdapter = new MainAdapter(this, branchList);
		branchAdapter.setSelectItem(branchPosition);
		lvBranch.setAdapter(branchAdapter);
		// 分部选择
		lvBranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Reads the field, which is the same list doBranch passed in.
				rbpBranch.setText(DriverQueryAct.this.branchList.get(position).getName());
				branchId = DriverQueryAct.this.branchList.get(position).getCustId();
				//刷新司机列表
				doRefresh();
				branchAdapter.setSelectItem(position);
				branchAdapter.notifyDataSetChanged();
				branchPosition = position;
				branchPopWindow.dismiss();
				rgRoot.clearCheck();
				isShow = false;//判断弹窗是否展示
			}
		});

		// 点击空白处PopupWIndow消失
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rgRoot.clearCheck();
				branchPopWindow.dismiss();
				isShow = false;
			}
		});
		branchPopWindow.showAsDropDown(viewLine);
	}

	// 返回键：先关闭弹窗，没有弹窗时退出页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press closes one popup, city first; only with none showing does it leave the
		// page.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (cityPopWindow != null && cityPopWindow.isShowing()) {
				cityPopWindow.dismiss();
			} else if (branchPopWindow != null && branchPopWindow.isShowing()) {
				branchPopWindow.dismiss();
			} else {
				finish();
			}
			rgRoot.clearCheck();
			isShow = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//城市分部区域
	private void downPopwindow() {
		// A two-level picker: the left list holds cities, the right one the areas of the city
		// being browsed.
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_down, null);

		int screenHeight = ScreenUtils.getScreenHeight(this);
		int statLBarH = ScreenUtils.getStatusHeight(this);
		final int titleBarH = llTitleBar.getHeight();
		int rgRootH = rgRoot.getHeight();
		int viewLineH = viewLine.getHeight() * 2;
		int lvH = screenHeight - statLBarH - titleBarH - rgRootH - viewLineH;

		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, lvH);
		popWindow.setTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
		popWindow.setOutsideTouchable(true);

		mainlist = (ListView) popView.findViewById(R.id.classify_mainlist);
		morelist = (ListView) popView.findViewById(R.id.classify_morelist);

		mainAdapter = new MainAdapter(this, mainList);
		mainAdapter.setSelectItem(mainPosition);
		mainlist.setAdapter(mainAdapter);

		mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				List<String> listMore = mainList.get(position).getArea();
				morePosition = 0;
				initAdapter(listMore);

				mainAdapter.setSelectItem(position);
				mainAdapter.notifyDataSetChanged();
				// midPosition is the city being browsed, while mainPosition stays the confirmed
				// one until an area is picked.
				midPosition = position;

			}
		});

		mainlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The right list opens on the areas of the confirmed city.
		initAdapter(mainList.get(mainPosition).getArea());

		morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Picking an area sets both button texts and confirms the city, but leaves cityId
				// and branchId and the list as they are.
				city = mainList.get(midPosition).getName();
				String area = (String) moreAdapter.getItem(position);
				rbpCity.setText(city);
				rbpBranch.setText(area);
				ToastUtil.show(DriverQueryAct.this, city + "->" + area);
				popWindow.dismiss();
				rgRoot.clearCheck();
				moreAdapter.setSelectItem(position);
				moreAdapter.notifyDataSetChanged();
				mainPosition = midPosition;
				morePosition = position;
				lastMorePos = morePosition;
			}
		});

		// 点击空白处PopupWIndow消失
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rgRoot.clearCheck();
				// Closing without a pick restores browsing to the confirmed city.
				midPosition = mainPosition;
				popWindow.dismiss();
				isShow = false;
			}
		});
		popWindow.showAsDropDown(viewLine);
	}

	private void initAdapter(List<String> area) {
		moreAdapter = new MoreAdapter(this, area);

		// Pre-selects the area whose name matches the branch button; with no match morePosition
		// keeps its value, which is 0 after a city tap.
		for (int i = 0; i < area.size(); i++) {
			if (area.get(i).equals(rbpBranch.getText().toString().trim())) {
				morePosition = i;
				break;
			}
		}
		moreAdapter.setSelectItem(morePosition);
		morelist.setAdapter(moreAdapter);
		moreAdapter.notifyDataSetChanged();
		morelist.smoothScrollToPosition(morePosition);
	}

}
