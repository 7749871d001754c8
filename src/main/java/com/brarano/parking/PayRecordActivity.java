/*
 * Shows a paged list of payment records for one plate number and opens a detail screen when a row
 * is tapped. onCreate takes the plate number and an optional preloaded list from the intent. ini
 * then builds a LoadingPager whose success view either shows that list or asks the server for the
 * first page of 10. Replies arrive on the handler, which replaces the list for a first page,
 * appends to it for a later page, and rebuilds the screen on REFRESH. mDataSource is shared by the
 * handler, the scroll listener and ListAdapter, and the loadingMore flag gates the scroll
 * listener's load-more requests.
 */
package com.brarano.parking;

import android.annotation.SuppressLint;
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
import com.brarano.parking.common.PayRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.LoadingPager;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Message codes handed to myHttp.getJson together with this activity's handler; the handler's
     * switch picks its case by them.
     */
    private static final int REFRESH = 0;
    private static final int GET_PARKING_HISTORY = 1;
    private static final int GET_MORE_PARKING_HISTORY = 2;

    public LoadingPager loadingPage;
    private RelativeLayout rlInfo;
    private TextView tvPlatenum;
    private ListAdapter listAdapter;
    /**
     * The records on screen; ListAdapter holds this same list object, so appended records show
     * after notifyDataSetChanged.
     */
    private ArrayList<PayRecord> mDataSource = null;
    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private View loadMoreView;
    private TextView btnLoadMore;
    /**
     * ListView position of the last visible row as set by onScroll; the footer counts as a row, so
     * this can reach mDataSource.size().
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private String platenum;
    /**
     * Last parser result: slot 0 is a Boolean whose true value leads to the empty view or the
     * end-of-list text, and slot 1 is the record list when slot 0 is false.
     */
    private Object[] objects;
    private Handler handler2 = null;
    private TextView tvBack;
    private ImageView back_image;
    private RelativeLayout rlNull;
    private Bundle bundle;
    // True from a load-more request until its page comes, and for good after the last page.
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras carry "platenum" and a serialized "list"; without "list" the first page is fetched.
        // Without extras mDataSource stays null, so load() reports ERROR.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            platenum = bundle.getString("platenum");

            mDataSource = (ArrayList<PayRecord>) bundle.getSerializable("list");
            if (mDataSource == null)
                mDataSource = new ArrayList<PayRecord>();
            // The adapter wraps mDataSource by reference, which the load-more path relies on when
            // it appends.
            listAdapter = new ListAdapter(this, mDataSource);
        }

        ini();
    }

    /**
     * Builds, and on REFRESH rebuilds, the screen; views looked up in createSuccessView are stored
     * in the same fields, replacing those from any earlier build.
     */
    void ini() {
        // 加载网络加载界面的Ui
        loadingPage = new LoadingPager(UIUtils.getContext(),
                R.layout.loadpage_loading, R.layout.loadpage_loading_error,
                R.layout.activity_main, "停车记录") {
            @Override
            protected View createSuccessView() {
                // The footer row doubles as the load-more indicator; its text is changed in
                // onScrollStateChanged and in the handler.
                loadMoreView = LayoutInflater.from(PayRecordActivity.this)
                        .inflate(R.layout.listview_load_more, null);
                btnLoadMore = (TextView) loadMoreView
                        .findViewById(R.id.btnLoadMore);
                View view = LayoutInflater.from(PayRecordActivity.this).inflate(R.layout.activity_parkrecord_list,
                        null);

                try {
                    ((TextView) view.findViewById(R.id.title))
                            .setText("停车记录");

                    tvBack = (TextView) view.findViewById(R.id.tvback);
                    tvPlatenum = (TextView) view.findViewById(R.id.tvPlatenum);
                    back_image = (ImageView) view.findViewById(R.id.back_image);
                    tvBack.setVisibility(View.VISIBLE);
                    back_image.setVisibility(View.VISIBLE);

                    rlInfo = (RelativeLayout) view.findViewById(R.id.rlInfo);
                    rlNull = (RelativeLayout) view.findViewById(R.id.rlNull);

                    tvBack.setOnClickListener(PayRecordActivity.this);
                    back_image.setOnClickListener(PayRecordActivity.this);

                    mListView = (ListView) view.findViewById(R.id.lvList);
                    // The footer is added before any setAdapter call, as older Android versions
                    // require, and it takes list position mDataSource.size().
                    mListView.addFooterView(loadMoreView);
                    mListView.setOnScrollListener(PayRecordActivity.this);
                    mListView
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // A tap on the footer gives position mDataSource.size(),
                                        // so get throws and the empty catch ignores it; record
                                        // rows pass their PayRecord to PayRecordInfoActivity as a
                                        // serializable extra.
                                        PayRecord pr = mDataSource.get(position);
                                        Bundle car = new Bundle();
                                        car.putSerializable("PayRecord", pr);
                                        startActivity(new Intent().setClass(
                                                PayRecordActivity.this,
                                                PayRecordInfoActivity.class)
                                                .putExtras(car));
                                        overridePendingTransition(
                                                R.anim.push_right_in,
                                                R.anim.push_left_out);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                    // An empty list, meaning none was passed in or REFRESH cleared it, makes this
                    // request the first page of 10; the GET_PARKING_HISTORY case fills the list
                    // from the reply.
                    if (mDataSource.size() == 0) {
                        myHttp.getJson(
                                handler,
                                GET_PARKING_HISTORY,
                                "mycar.php?act=historylist&num=10&platenum="
                                        + platenum, 10000, true);
                    } else {
                        // A passed-in list needs no parsing; objects[0] is set false to match the
                        // parser's result shape, so the plate number and list are shown.
                        objects = new Object[2];
                        objects[0] = false;

                        if ((Boolean) objects[0]) {
                            rlNull.setVisibility(View.VISIBLE);
                        } else {

                            tvPlatenum.setVisibility(View.VISIBLE);
                            tvPlatenum.setText(platenum);

                            mListView.setAdapter(listAdapter);
                        }
                    }
                } catch (Exception e) {
                }

                return view;
            }

            @Override
            protected LoadResult load() {
                return mDataSource != null ? LoadResult.SUCCESS
                        : LoadResult.ERROR;
            }
        };
        loadingPage.show();
        setContentView(loadingPage);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = null;
            // msg.obj is cast only when present; otherwise the parser is given null.
            if (msg.obj != null) {
                jsonObject = (JSONObject) msg.obj;
            }
            switch (msg.what) {
                case REFRESH:
                    // REFRESH empties the shared list and clears loadingMore before rebuilding, so
                    // the new success view sees an empty list and load-more can start over.
                    mDataSource.clear();
                    loadingMore = false;

                    ini();

                    myHttp.getJson(
                            handler,
                            GET_PARKING_HISTORY,
                            "mycar.php?act=historylist&num=10&platenum="
                                    + platenum, 10000, true);

                    break;
                case GET_PARKING_HISTORY:
                    // A first page replaces mDataSource and gets a fresh adapter; later load-more
                    // pages append to this same list object, which listAdapter holds.
                    mDataSource = new ArrayList<PayRecord>();
                    objects = myJson.getPayRecord(jsonObject);
                    if (objects != null) {
                        // Slot 0 false means records came back; true shows the rlNull view instead
                        // and no adapter is set.
                        if (!(Boolean) objects[0]) {
                            mDataSource = (ArrayList<PayRecord>) objects[1];

                            tvPlatenum.setVisibility(View.VISIBLE);
                            tvPlatenum.setText(platenum);

                            listAdapter = new ListAdapter(PayRecordActivity.this,
                                    mDataSource);

                            mListView.setAdapter(listAdapter);
                        } else {

                            rlNull.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case GET_MORE_PARKING_HISTORY:

                    objects = myJson.getPayRecord(jsonObject);
                    if (objects != null) {
                        if (!(Boolean) objects[0]) {
                            ArrayList<PayRecord> listData = (ArrayList<PayRecord>) objects[1];
                            // Appending then notifying updates the rows in place and keeps the
                            // scroll position; loadingMore is cleared only once the page is in.
                            mDataSource.addAll(listData);

                            listAdapter.notifyDataSetChanged();
                            loadingMore = false;
                        } else {
                            // The footer gets fixed text in place of the loading message.
                            btnLoadMore.setText("示例泊车 客服电话：0000-00000000");
                        }
                    }

                    break;
                case 99:
                    // A failed request lets the next scroll to the footer ask again.
                    loadingMore = false;
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Posted as a message rather than run directly, so the rebuild runs on the handler's
        // thread in queue order with any pending replies.
        handler.sendEmptyMessageDelayed(REFRESH, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Worked case: with 10 records itemsLastIndex is 9 and lastIndex is 10, the footer's
        // position; if onScroll saw first row 4 with 7 rows visible, visibleLastIndex is 4 + 7 - 1
        // = 10, so the request asks for 10 records after record 9's rid.
        int itemsLastIndex = listAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;

        // Loads more only when scrolling has stopped with the footer as the last visible row, the
        // list holds at least one full page of 10, and no page is loading or left to load.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && mDataSource.size() >= 10 && !loadingMore) {
            // Set before the request goes out, so further idle events cannot send it a second
            // time.
            loadingMore = true;
            btnLoadMore.setText("加载中...");
            myHttp.getJson(
                    handler,
                    GET_MORE_PARKING_HISTORY,
                    "mycar.php?act=historylist&lastid="
                            + mDataSource.get(itemsLastIndex).getrid()
                            + "&num=10&platenum=" + platenum, 10000, true);
            Log.i("LOADMORE", "loading...");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Position of the last visible row, footer included; for example rows 3 to 9 visible gives
        // 3 + 7 - 1 = 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        // Both back controls close the screen with the push_left_in/push_right_out transition.
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
        }
    }

    /**
     * Binds PayRecord rows to item_parkrecord views; it keeps the caller's list rather than a
     * copy, so changes made through mDataSource show after notifyDataSetChanged.
     */
    static class ListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<PayRecord> data = new ArrayList<PayRecord>();

        public ListAdapter(Context context, ArrayList<PayRecord> da) {
            mContext = context;

            data = da;
        }

        public int getCount() {
            // A null list counts as empty.
            return data != null ? data.size() : 0;
        }

        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayRecord payRecord = data.get(position);
            ViewHolder holder = null;
            // Rows are inflated once and reused; the ViewHolder stored in the tag saves repeating
            // the seven findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_parkrecord, null);
                holder.tvParkName = (TextView) convertView
                        .findViewById(R.id.tvParkName);
                holder.tvPlatenum = (TextView) convertView
                        .findViewById(R.id.tvPlatenum);
                holder.tvHour = (TextView) convertView.findViewById(R.id.tvHour);
                holder.tvMinute = (TextView) convertView
                        .findViewById(R.id.tvMinute);
                holder.tvExitTime = (TextView) convertView
                        .findViewById(R.id.tvExitTime);
                holder.tvMoney = (TextView) convertView
                        .findViewById(R.id.tvMoney);
                holder.tvPayType = (TextView) convertView
                        .findViewById(R.id.tvPayType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvParkName.setText(payRecord.getparkName());
            holder.tvPlatenum.setText(payRecord.getplatenum());
            holder.tvHour.setText(payRecord.gethour());
            holder.tvMinute.setText(payRecord.getminute());
            holder.tvExitTime.setText(payRecord.getexitTime());
            holder.tvPayType.setText(payRecord.getpayType());
            holder.tvMoney.setText(payRecord.getactualFee());

            return convertView;
        }

        static class ViewHolder {
            private TextView tvParkName;
            private TextView tvPlatenum;
            private TextView tvHour;
            private TextView tvMinute;
            private TextView tvExitTime;
            private TextView tvMoney;
            private TextView tvPayType;
        }
    }

}
