/*
 * Shows a list of violation records for one vehicle, handed in through the launching intent's
 * extras, inside a LoadingPager that chooses between a loading, an error and a success layout.
 * onCreate must read the extras before ini() builds the pager, because load() and
 * createSuccessView() both read mDataSource. Tapping a row sends that record to
 * QueryViolationRecordInfoActivity. The handler can swap in a freshly parsed list when it receives
 * GET_QUERY_VIOLATION.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.QueryViolationInfoRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.LoadingPager;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class QueryViolationRecordActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Built in onCreate over the same list object as mDataSource, so an adapter position indexes
	 * mDataSource directly; the handler replaces both together.
	 */
	private ListAdapter listAdapter;
	/**
	 * Stays null when the intent had no extras or no "list" entry, and load() then reports ERROR.
	 */
	private ArrayList<QueryViolationInfoRecord> mDataSource = null;
	private ListView mListView;
	private TextView tvBack;
	private ImageView back_image;
	private RelativeLayout rlNull;
	private TextView tvPlatenum;

	private final static int GET_QUERY_VIOLATION = 1;

	private static final int REFRESH = 0;

	public LoadingPager loadingPage;
	private String platenum;
	private String carvin;
	private MyJson myJson = new MyJson(QueryViolationRecordActivity.this);
	private MyHttp myHttp = new MyHttp(QueryViolationRecordActivity.this);
	private Object[] objects;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			platenum = bundle.getString("platenum");
			carvin = bundle.getString("carvin");
			// The unchecked cast relies on the sender storing an ArrayList of
			// QueryViolationInfoRecord under "list"; any other serializable type fails here with
			// ClassCastException.
			mDataSource = (ArrayList<QueryViolationInfoRecord>) bundle
					.getSerializable("list");
			listAdapter = new ListAdapter(QueryViolationRecordActivity.this,
					mDataSource);
		}
		// Called last so that the pager's callbacks see the list read above.
		ini();
	}

	void ini() {
		// The pager gets loading, error and success layouts plus a title; which view it finally
		// shows depends on the LoadResult returned by load().
		loadingPage = new LoadingPager(UIUtils.getContext(),
				R.layout.loadpage_loading, R.layout.loadpage_loading_error,
				R.layout.activity_main, "违章查询") {

			@Override
			protected View createSuccessView() {
				// Inflated with no parent, so the view has default layout params until the pager
				// attaches it.
				View convertView = LayoutInflater.from(
						QueryViolationRecordActivity.this).inflate(
						R.layout.activity_query_violation, null);
				// Any exception while wiring the views is swallowed and the partly wired view is
				// still returned, so a missing view id shows as an inactive screen rather than a
				// crash.
				try {
					TextView title = (TextView) convertView
							.findViewById(R.id.title);
					title.setText("违章查询");
					tvBack = (TextView) convertView.findViewById(R.id.tvback);
					tvPlatenum = (TextView) convertView
							.findViewById(R.id.tvPlatenum);
					back_image = (ImageView) convertView
							.findViewById(R.id.back_image);
					tvBack.setVisibility(View.VISIBLE);
					back_image.setVisibility(View.VISIBLE);
					rlNull = (RelativeLayout) convertView
							.findViewById(R.id.rlNull);
					tvBack.setOnClickListener(QueryViolationRecordActivity.this);
					back_image.setOnClickListener(QueryViolationRecordActivity.this);
					mListView = (ListView) convertView
							.findViewById(R.id.lvList);
					// An empty list shows the rlNull placeholder and leaves the ListView with no
					// adapter and no click listener.
					if (mDataSource.size() == 0) {
						rlNull.setVisibility(View.VISIBLE);
					} else {
						mListView.setAdapter(listAdapter);
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@TargetApi(Build.VERSION_CODES.HONEYCOMB)
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position, long id) {
										try {
											// position maps straight into mDataSource because the
											// adapter wraps that same list.
											QueryViolationInfoRecord gvRecord = mDataSource
													.get(position);
											Bundle carinfo = new Bundle();
											carinfo.putSerializable("info",
													gvRecord);
											startActivity(new Intent()
													.setClass(
															QueryViolationRecordActivity.this,
															QueryViolationRecordInfoActivity.class)
													.putExtras(carinfo));
											// Slides the detail screen in from the right; onClick
											// uses the mirrored pair when leaving.
											overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_left_out);
										} catch (Exception e) {
										}
									}

								});
					}
				} catch (Exception e) {
				}
				return convertView;
			}

			@Override
			protected LoadResult load() {
				// Only a null list counts as failure; an empty list still succeeds and takes the
				// placeholder branch in createSuccessView.
				return mDataSource != null ? LoadResult.SUCCESS
						: LoadResult.ERROR;
			}
		};
		loadingPage.show();
		setContentView(loadingPage);
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(REFRESH, 0);
	}

	/**
	 * Static, so it keeps no hidden reference to the activity beyond the Context it is given.
	 */
	static class ListAdapter extends BaseAdapter {
		private ArrayList<QueryViolationInfoRecord> data = new ArrayList<QueryViolationInfoRecord>();
		private Context mContext;

		public ListAdapter(Context mContext,
				ArrayList<QueryViolationInfoRecord> da) {
			this.mContext = mContext;
			this.data = da;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows, so the ListView shows nothing instead of failing.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since records carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			QueryViolationInfoRecord r = this.data.get(position);
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// four TextViews are cached in a ViewHolder tag; recycled rows reuse the tag and skip
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_queryviolationrecord, null);
				viewHolder.tvBehavior = (TextView) convertView
						.findViewById(R.id.tvBehavior);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tvMoney);
				viewHolder.tvScore = (TextView) convertView
						.findViewById(R.id.tvScore);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String behavior = r.get_behavior();
			String time = r.get_time();
			// Behavior text longer than 10 characters is cut to its first 10 plus "...", so a
			// 14-character string becomes 13 characters; time is cut to 10 characters with no
			// marker, so a 19-character timestamp keeps only its first 10.
			if (behavior.length() > 10) {
				behavior = behavior.substring(0, 10) + "...";
			}
			if (time.length()>10) {
				time=time.substring(0, 10);
			}
			viewHolder.tvBehavior.setText(behavior);
			viewHolder.tvTime.setText(time);
			viewHolder.tvMoney.setText(r.get_money());
			viewHolder.tvScore.setText(r.get_score());
			return convertView;
		}

		static class ViewHolder {
			private TextView tvBehavior;
			private TextView tvTime;
			private TextView tvMoney;
			private TextView tvScore;
		}
	}

	@Override
	public void onClick(View v) {
		// Both back controls close the screen with the same reverse slide.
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

	/**
	 * Created while the activity is constructed, so its messages run on that thread and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject result = null;
			if (msg.obj != null) { 
				result = (JSONObject) msg.obj; 
			}
			switch (msg.what) {
			case GET_QUERY_VIOLATION:
				// mDataSource is reset before parsing, so a null result from
				// getQueryViolationRecord leaves it as an empty list.
				mDataSource = new ArrayList<QueryViolationInfoRecord>();
				objects = myJson.getQueryViolationRecord(result);
				if (objects != null) {
					// objects[0] is a Boolean that is true when the reply held no records;
					// objects[1] holds the parsed list when it is false.
					Boolean isNull = (Boolean) objects[0];
					if (!isNull) {
						mDataSource = (ArrayList<QueryViolationInfoRecord>) objects[1];
						listAdapter = new ListAdapter(
								QueryViolationRecordActivity.this, mDataSource);
						// mListView is only assigned once createSuccessView has run, so this
						// branch needs the success view to exist.
						mListView.setAdapter(listAdapter);
					} else {
						rlNull.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				break;
			}

		}
	};
}
