/*
 * Shows the order records for one plate in a list wrapped in a LoadingPager, and opens a detail
 * screen for a tapped row. onCreate reads the plate and the first records from the intent, then
 * ini builds the pager. The pager's success view either shows those records or, when there are
 * none, requests them over HTTP. The reply comes back as a GET_ORDERS message on handler, which
 * refills mDataSource (the same list object ListAdapter holds) and reattaches the adapter. A swipe
 * refresh posts REFRESH, which empties the list, rebuilds the whole pager through ini and requests
 * the orders again.
 */
package com.brarano.parking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.MyXiuOrderRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.LoadingPager;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Order history screen for one plate. Rows come from the "list" extra, and "platenum" is used both
 * for display and for the orders request.
 */
public class XiuOrderListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener {

	private ListAdapter listAdapter ;

	private ListView mListView;
	
	/**
	 * Shared with listAdapter as the same list instance, so clearing and refilling it here changes
	 * the rows shown; it stays null when the intent has no extras.
	 */
	private ArrayList<MyXiuOrderRecord> mDataSource = null;

	private MyJson myJson = new MyJson(this);

	private MyHttp myHttp = new MyHttp(this);

	
	/**
	 * Set by onScroll to the index of the last row on screen, and compared with the data's last
	 * index in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0,visibleItemCount;

	private SwipeRefreshLayout swipeRefreshLayout;
	
	private Handler handler2 = null;
	
	private static final int REFRESH = 0;
	
	private static final int GET_ORDERS = 1;
	
	private static final int GET_MORE_PARKING_HISTORY = 2;
	
	private String platenum;
	
	private Bundle bundle;
	
	private ImageView back_image;
	
	private TextView tvBack,tvPlatenum;

	private RelativeLayout rlInfo,rlNull;

	private Object[] objects;

	public LoadingPager loadingPage = null;
	
	/**
	 * REFRESH reloads the screen; GET_ORDERS puts the fetched orders in the list. Any
	 * other "what" value falls through the switch with no effect.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject obj = null;
			if (msg.obj != null) {
				obj = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			case REFRESH:
				// Emptying the list before ini makes the new success view take its empty branch,
				// which also starts a fetch.
				mDataSource.clear();
				ini();
				// Requests this plate's orders with a 10 * 1000 = 10 000 ms timeout.
				myHttp.getJson(handler, GET_ORDERS,
						"vehicle_inspection.php?act=query&platenum="+platenum, 10* 1000, true);
				break;
			case GET_ORDERS:
				// The orders fetched replace the list (a refresh asks twice) and are shown.
				mDataSource.clear();
				// Element 1 of the parsed array holds the record list; the cast relies on the
				// parser putting an ArrayList there.
				mDataSource.addAll((ArrayList<MyXiuOrderRecord>) myJson.getXiuOrder(obj)[1]);
				tvPlatenum.setText(platenum);
				// Setting the adapter again makes the list redraw from the refilled data.
				mListView.setAdapter(listAdapter);
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, platenum and mDataSource stay null, and load() then reports ERROR.
		bundle = getIntent().getExtras();
		if (bundle != null){
			platenum = bundle.getString("platenum");
			mDataSource = (ArrayList<MyXiuOrderRecord>) bundle.getSerializable("list");
			listAdapter = new ListAdapter(this, mDataSource);
		}
		ini();
	}
	
	/**
	 * Each call builds a fresh LoadingPager and replaces the content view, so every view field is
	 * reassigned from the new layout. It runs from onCreate and again on every REFRESH.
	 */
	void ini(){
		loadingPage = new LoadingPager(UIUtils.getContext(),R.layout.loadpage_loading,R.layout.loadpage_loading_error,R.layout.activity_main,"咻管家") {
			@Override
			protected View createSuccessView() {
				View inflate;
				inflate = View.inflate(XiuOrderListActivity.this, R.layout.activity_xiu_order_list, null);
				try {
					((TextView)inflate.findViewById(R.id.title)).setText("我的订单");
					tvBack = (TextView) inflate.findViewById(R.id.tvback);
					tvPlatenum = (TextView) inflate.findViewById(R.id.tvPlatenum);
					back_image = (ImageView) inflate.findViewById(R.id.back_image);
					tvBack.setVisibility(View.VISIBLE);
					back_image.setVisibility(View.VISIBLE);
					rlInfo = (RelativeLayout)inflate.findViewById(R.id.rlInfo);
					rlNull = (RelativeLayout)inflate.findViewById(R.id.rlNull);
					tvBack.setOnClickListener(XiuOrderListActivity.this);
					back_image.setOnClickListener(XiuOrderListActivity.this);
					mListView = (ListView) inflate.findViewById(R.id.lvList);
					mListView.setOnScrollListener(XiuOrderListActivity.this);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							try {
								// position indexes mDataSource directly because the adapter wraps
								// that same list.
								MyXiuOrderRecord order = mDataSource.get(position);
								Bundle carinfo = new Bundle();
								carinfo.putString("platenum", platenum);
								carinfo.putSerializable("Order", order);
								// The detail screen receives the plate under "platenum" and the
								// tapped record under "Order".
								startActivity(new Intent().setClass(XiuOrderListActivity.this, MyXiuOrderInfoActivity.class).putExtras(carinfo));
								overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							} catch (Exception e) {

							}
						}

					});

					// With no records passed in, fetch them, and the GET_ORDERS reply fills the
					// list later; otherwise the passed records are shown at once.
					if (mDataSource.size() == 0) {
						myHttp.getJson(handler, GET_ORDERS,
								"vehicle_inspection.php?act=query&platenum="+platenum, 10* 1000, true);
					} else {
						objects = new Object[2];
						objects[0] = false;
						if ((Boolean) objects[0]) {
							rlNull.setVisibility(View.VISIBLE);
						} else {
							tvPlatenum.setText(platenum);
							mListView.setAdapter(listAdapter);
						}
					}

				} catch (Exception e) {

				}
				return inflate;
			}
			@Override
			protected LoadingPager.LoadResult load() {
				// Success only needs the record list to exist; an empty list still counts as
				// SUCCESS.
				return mDataSource != null ? LoadingPager.LoadResult.SUCCESS : LoadingPager.LoadResult.ERROR;

			}
		};

		loadingPage.show();
		this.setContentView(loadingPage);
	}
	
	
	@Override
	public void onRefresh () {
		// A zero delay still queues REFRESH on handler, so the reload runs in handleMessage and
		// not inside the refresh callback.
		handler.sendEmptyMessageDelayed(REFRESH, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Example: 10 records give itemsLastIndex = 9, the last row's index.
		int itemsLastIndex = listAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;
		// Logs only when scrolling has stopped on the last row, and at least 10 records (one
		// request page) are loaded.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex && mDataSource.size() >= 10) {
			Log.i("LOADMORE", "loading...");
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible row 5 with 6 rows on screen gives 5 + 6 - 1 = 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_image:
			// Both the arrow image and the back text finish the activity.
			case R.id.tvback:
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				break;
		}
	}

	/**
	 * Row adapter over the order list. It keeps the list reference passed in rather than a copy,
	 * so changes to mDataSource appear once the list redraws.
	 */
	class ListAdapter extends BaseAdapter {

		private Context mContext;
		
		private ArrayList<MyXiuOrderRecord> data = new ArrayList<>();

		public ListAdapter(Context mContext, ArrayList<MyXiuOrderRecord> da) {
			this.mContext = mContext;
			this.data = da;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyXiuOrderRecord r = data.get(position);
			ViewHolder viewHolder = null;
			// A recycled row already carries its holder in the tag, so the child views are looked
			// up only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xiu_myorder_item, null);
				viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvMoney.setText(r.get_orderamount()+"元");
			viewHolder.tvOrderTime.setText(r.get_ordertime());
			// Status code strings map to display labels. Any other code sets no text, so a
			// recycled row keeps its earlier label.
			switch (r.get_orderstatus()){
				case "0":
					viewHolder.tvStatus.setText("已预约");
					break;
				case "1":
					viewHolder.tvStatus.setText("已完成");
					break;
				case "2":
					viewHolder.tvStatus.setText("已退款");
					break;
			}
			return convertView;
		}

		class ViewHolder {
			private RelativeLayout rl;
			private TextView tvMoney,tvStatus,tvOrderTime;
		}
	}

}
