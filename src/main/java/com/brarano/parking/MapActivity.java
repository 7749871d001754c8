/*
 * Lists parking lots, each with its name and space number. onCreate and each pull-to-refresh
 * request parking.php?act=info through MyHttp, which answers on handler with a GET_PARKING_LIST
 * message. The handler turns the reply's records into ParkingList rows in mDataSource and sets a
 * fresh adapter on the list. The adapter reads mDataSource directly, so the handler and the
 * adapter share that list on the main thread, where the handler was created.
 */
package com.brarano.parking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.MapRecord;
import com.brarano.parking.common.ParkingList;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	private ListView mListView;
	private ArrayList<ParkingList> mDataSource = null;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);
	private TextView tvBack;
	private ImageView back_image;
	/**
	 * Message codes: REFRESH restarts the load, and GET_PARKING_LIST carries the server reply in
	 * msg.obj.
	 */
	private static final int REFRESH = 0;
	private static final int GET_PARKING_LIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_list);
		ini();
		// The reply arrives later on handler as a GET_PARKING_LIST message, and the list stays
		// empty until then.
		myHttp.getJson(handler, GET_PARKING_LIST, "parking.php?act=info", 3000,
				true);
	}

	// 初始化
	void ini() {
		((TextView) findViewById(R.id.title)).setText("停车场列表");
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lvParking);
		// Created in onCreate before any request can be answered, since the handler adds to it.
		mDataSource = new ArrayList<ParkingList>();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlSwipeParking);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	// 下拉刷新列表
	@Override
	public void onRefresh() {
		// Loads nothing here, but posts REFRESH so the handler clears the list and sends the
		// request again.
		handler.sendEmptyMessageDelayed(REFRESH, 0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject result = null;
			// A message without obj leaves result null and hands it to the parser as is; any
			// exception from parsing or filling is caught and logged below.
			if (msg.obj != null) {
				result = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			case REFRESH:
				// Clearing first keeps the reloaded rows from being added after the old ones.
				mDataSource.clear();
				myHttp.getJson(handler, GET_PARKING_LIST,
						"parking.php?act=info", 3000, true);
				Toast.makeText(MapActivity.this,"正在刷新",Toast.LENGTH_SHORT).show();
				// The spinner stops at once, not when the reply arrives.
				swipeRefreshLayout.setRefreshing(false);
				break;
			case GET_PARKING_LIST:
				try {
					for (MapRecord record : myJson.getParkingList(result)) {
						mDataSource.add(new ParkingList(record.get_name(), record.get_spacenum()));
					}
					// A new adapter on each reply makes the list redraw from the current
					// mDataSource.
					mListView.setAdapter(new ListAdapter(getBaseContext()));
				} catch (Exception e) {
					Log.i("err",e.getMessage());
				}
				break;
			}
		}
	};

	// 自定义ListAdapter
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mDataSource != null ? mDataSource.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataSource != null ? mDataSource.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// A row is inflated only when no recycled view is given; the ViewHolder stored as its
			// tag spares the findViewById lookups on reuse.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_parking, null);
				h.tvName = (TextView) convertView.findViewById(R.id.tvName);
				h.tvSpaceNum = (TextView) convertView
						.findViewById(R.id.tvSpaceNum);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			ParkingList parking = mDataSource.get(position);
			h.tvName.setText(parking.getName());
			h.tvSpaceNum.setText(parking.getSpaceNum());
			return convertView;
		}

		private class ViewHolder {
			private TextView tvName;
			private TextView tvSpaceNum;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both back controls close the screen with the same slide-out animation.
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;	
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;	
		}
	}
}
