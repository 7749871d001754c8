/*
 * Shows the service offerings for one plate inside a LoadingPager and gives access to the user's
 * existing inspection orders. onCreate seeds mDataSource with a single annual-inspection record
 * and builds the adapter only when extras exist. ini() then builds a LoadingPager whose success
 * view wires the header, the list and the order button. Tapping the first row opens
 * XiuManageAnnualActivity. The order button fetches orders, and through handler either opens
 * XiuOrderListActivity or shows the server's message. onRefresh posts REFRESH, which clears the
 * list, rebuilds the pager and requests history; network replies reach handler keyed by the
 * constants below.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.MyXiuOrderRecord;
import com.brarano.parking.common.XiuManageRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.LoadingPager;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.UIUtils;
import com.brarano.parking.widget.DialogLoading;

import java.util.ArrayList;

import org.json.JSONObject;

public class XiuManageListActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    public LoadingPager loadingPage;
    /**
     * Seeded in onCreate with one record. The adapter holds this same list object, so clearing it
     * also empties what the adapter shows.
     */
    private ArrayList<XiuManageRecord> mDataSource = null;//liebiao
    private ListAdapter la;
    private String platenum;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds parser results. After GET_ORDER, index 1 is the order list and index 2 a message text.
     * In the success view, index 0 is a boolean flag.
     */
    private Object[] objects;
    private RelativeLayout rlNull, rlInfo;
    private TextView tvBack, tvMyOrder, tvPlatenum;
    private Bundle bundle;
    private ImageView back_image;
    private DialogLoading loadingDialog;

    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);

    //刷新
    private static final int REFRESH = 0;
    //最初获取
    private static final int GET_PARKING_HISTORY = 1;
    //获取更多
    private static final int GET_MORE_PARKING_HISTORY = 2;
    //订单查询
    private static final int GET_ORDER = 3;

    /**
     * Index of the last visible row. onScroll updates it and onScrollStateChanged compares it with
     * the adapter's last index.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;       // 当前窗口可见项总数

    private ListView mListView;
    private Handler handler2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because one record is added here, mDataSource.size() is 1 when the success view is first
        // built, so that path attaches the adapter instead of requesting history.
        mDataSource = new ArrayList<>();
        mDataSource.add(new XiuManageRecord("年检服务", "代客年检", "68元起", "年检图标"));
        bundle = getIntent().getExtras();
        if (bundle != null) {
            platenum = bundle.getString("platenum");
            // Without extras, platenum and la both stay null.
            la = new ListAdapter(this, mDataSource);
        }
        ini();
    }

    public void onRefresh() {
        // A zero delay still defers the refresh to the handler, so it runs on the main thread
        // after the current callback returns.
        handler.sendEmptyMessageDelayed(REFRESH, 0);
    }

    void ini() {
        loadingPage = new LoadingPager(UIUtils.getContext(),
                R.layout.loadpage_loading,
                R.layout.loadpage_loading_error,
                R.layout.activity_main, "咻管家") {
            @Override
            protected View createSuccessView() {

                View inflate = LayoutInflater.from(XiuManageListActivity.this).inflate(R.layout.activity_xiumanage_list, null);
                try {
                    // The dialog is created only here, so tvMyOrder clicks and GET_ORDER replies
                    // rely on the success view having been built first.
                    loadingDialog = new DialogLoading(XiuManageListActivity.this);
                    ((TextView) inflate.findViewById(R.id.title)).setText("咻管家");
                    tvBack = (TextView) inflate.findViewById(R.id.tvback);
                    tvMyOrder = (TextView) inflate.findViewById(R.id.tvMyOrder);
                    tvPlatenum = (TextView) inflate.findViewById(R.id.tvPlatenum);
                    back_image = (ImageView) inflate.findViewById(R.id.back_image);
                    tvMyOrder.setVisibility(View.VISIBLE);
                    tvBack.setVisibility(View.VISIBLE);
                    back_image.setVisibility(View.VISIBLE);

                    rlInfo = (RelativeLayout) inflate.findViewById(R.id.rlInfo);
                    rlNull = (RelativeLayout) inflate.findViewById(R.id.rlNull);

                    tvMyOrder.setOnClickListener(XiuManageListActivity.this);
                    tvBack.setOnClickListener(XiuManageListActivity.this);
                    back_image.setOnClickListener(XiuManageListActivity.this);

                    mListView = (ListView) inflate.findViewById(R.id.lvList);
                    mListView.setOnScrollListener(XiuManageListActivity.this);
                    // The listener is empty; row taps are handled by each row's llItem listener
                    // set in getView.
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                    // An empty source requests the first ten history records for the plate with a
                    // 10-second timeout. Otherwise the seeded data is shown directly.
                    if (mDataSource.size() == 0) {
                        myHttp.getJson(handler, GET_PARKING_HISTORY, "mycar.php?act=historylist&num=" +
                                "10&platenum=" + platenum, 10000, true);
                    } else {
                        // objects[0] is set to false just before the test, so the else branch
                        // runs: it shows the plate and attaches the adapter, and rlNull stays as
                        // laid out.
                        objects = new Object[2];
                        objects[0] = false;
                        if ((boolean) objects[0]) {
                            rlNull.setVisibility(View.VISIBLE);
                        } else {
                            tvPlatenum.setText(platenum);
                            mListView.setAdapter(la);
                        }
                    }

                } catch (Exception e) {
                }
                return inflate;
            }

            @Override
            protected LoadingPager.LoadResult load() {
                // Reports SUCCESS whenever mDataSource exists, even when it is empty; onCreate
                // always creates it.
                return mDataSource != null ? LoadingPager.LoadResult.SUCCESS
                        : LoadingPager.LoadResult.ERROR;
            }
        };
        loadingPage.show();
        // The pager itself becomes the content view, so each ini() call replaces the whole screen
        // with a freshly built one.
        setContentView(loadingPage);
    }

    // 下拉刷新
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // result stays null for messages without an object, such as REFRESH sent through
            // sendEmptyMessageDelayed.
            JSONObject result = null;
            if (msg.obj != null) {
                result = (JSONObject) msg.obj;
            }
            switch (msg.what) {
                case REFRESH:// 下拉刷新
                    // Clearing first means the rebuilt success view sees size 0 and takes its
                    // request branch when it is built, in addition to the history request sent
                    // below.
                    mDataSource.clear();
                    ini();
                    myHttp.getJson(handler, GET_PARKING_HISTORY, "mycar.php?act=historylist&num=" +
                            "10&platenum=" + platenum, 10000, true);
                    break;
                case GET_ORDER:
                    // A null parse result skips both the navigation and the alert, but the dialog
                    // is still dismissed below.
                    objects = myJson.getXiuOrder(result);
                    if (objects != null) {
                        ArrayList<MyXiuOrderRecord> orders = (ArrayList<MyXiuOrderRecord>) objects[1];
                        // A non-empty list goes to the order list screen as a Serializable extra
                        // with the plate. An empty list shows objects[2] as the server's reason in
                        // an alert.
                        if (orders.size() > 0) {
                            Bundle carinfo = new Bundle();
                            carinfo.putString("platenum", platenum);
                            carinfo.putSerializable("list", orders);
                            startActivity(new Intent().setClass(XiuManageListActivity.this, XiuOrderListActivity.class).putExtras(carinfo));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        } else {
                            new SweetAlertDialog(XiuManageListActivity.this).setTitleText("提  醒").
                                    setContentText(objects[2].toString()).setConfirmText("确  定").show();
                        }
                    }
                    loadingDialog.dismiss();
                    break;
                case 99:// a failed request ends the dialog too
                    loadingDialog.dismiss();
                    break;
            }
        }
    };


    class ListAdapter extends BaseAdapter {

        private ArrayList<XiuManageRecord> data = new ArrayList<>();
        private Context mContext;

        public ListAdapter(Context con, ArrayList<XiuManageRecord> da) {
            mContext = con;
            data = da;
        }

        @Override
        public int getCount() {
            // Null data gives zero rows, and getItem then returns null.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the records carry no key of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final XiuManageRecord r = data.get(position);
            ViewHolder viewHolder = null;
            // Holder pattern: a recycled convertView reuses the holder stored in its tag, so the
            // findViewById lookups run only once per inflated row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xiumanage_list, null);
                viewHolder.tvBigTitle = (TextView) convertView.findViewById(R.id.tvBigTitle);
                viewHolder.tvSmallTitle = (TextView) convertView.findViewById(R.id.tvSmallTitle);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvBigTitle.setText(r.get_big_title());
            viewHolder.tvSmallTitle.setText(r.get_small_title());
            viewHolder.tvMoney.setText(r.get_money());

            if (r.get_icon().equals("年检图标")) {

            }
            // A fresh listener is attached on every bind and captures this row's position. Only
            // position 0, the annual inspection entry, opens a screen, and it passes the plate
            // along.
            viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        //年检服务
                        Bundle carinfo = new Bundle();
                        carinfo.putString("platenum", platenum);
                        startActivity(new Intent().setClass(XiuManageListActivity.this, XiuManageAnnualActivity.class).putExtras(carinfo));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView tvBigTitle;
            private TextView tvSmallTitle;
            private TextView tvMoney;
            private ImageView ivIcon;
            private LinearLayout llItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs. It fires when scrolling stops on the last item and there are at least 10
        // items, the page size of the history request.
        int itemsLastIndex = la.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;
        // Example: with 10 rows, itemsLastIndex is 9. If onScroll reported first item 4 with 6
        // visible, visibleLastIndex is 9, and the log fires once scrolling goes idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex && mDataSource.size() >= 10) {
            Log.i("LOADMORE", "loading...");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, first item 4 with 6 visible gives 4 + 6 - 1 = 9, the index of the bottom
        // row on screen.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_image:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.tvMyOrder:
                // The dialog is shown before the request and is dismissed by the handler in the
                // GET_ORDER or 99 case.
                loadingDialog.show();
                myHttp.getJson(handler, GET_ORDER, "vehicle_inspection.php?act=query&platenum=" + platenum, 10000, true);
                break;
        }
    }
}
