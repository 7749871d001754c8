/*
 * Fetches the user's coupon list from the server and shows each coupon as a page in a ViewPager,
 * with the selected coupon's HTML description in a WebView below it. MyHttp posts the JSON reply
 * to the handler, which rebuilds mDataSource and installs a new MyAdapter. Each page inflates a
 * card, loads its title image with the image loader and recolours a corner template image to the
 * coupon's background colour. The scan button opens CaptureActivity, and on return the list is
 * requested again under REFRESH.
 */
package com.brarano.parking;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.CouponRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Image;
import com.brarano.parking.utils.MyJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon2Activity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Backs the pager, since MyAdapter reads its size and items live; GET_COUPON swaps in a new
     * list while REFRESH clears and refills this same one.
     */
    private ArrayList<CouponRecord> mDataSource=new ArrayList<CouponRecord>();
    private MyAdapter  myAdapter;

    private ImageView back_image,scan_image;
    private TextView tvBack ;
    private MyJson myJson;
    private MyHttp myHttp;

    private RelativeLayout rlNull;

    /**
     * Message codes for handler: GET_COUPON is the first load from onCreate, while REFRESH is used
     * by onRefresh and by the refetch after scanning.
     */
    final static private int GET_COUPON = 0;
    final static private int REFRESH = 1;
    private WebView webview;
    /**
     * Template bitmap whose blue pixels each page recolours for its corner image.
     */
    Image image;
    private ViewPager vp;
    private ArrayList<ImageView> imageViews;
    private Object[] objects ;
    public Coupon2Activity() {
        // Built at construction, so myHttp exists before onCreate sends its first request.
        myJson = new MyJson(this);
        myHttp = new MyHttp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ini();
        imageViews = new ArrayList<ImageView>();
        // options is set before the request so it is ready when pages are built from the reply.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.item_viewflow_coupon) // resource or
                        // drawable
                .showImageOnFail(R.mipmap.item_viewflow_coupon) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The reply reaches handler as a message whose what is GET_COUPON and whose obj is the
        // parsed JSONObject.
        myHttp.getJson(handler, GET_COUPON, "mycoupon.php?version=2.0&act=list", 10000, true);
    }

    void ini(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        View v = mInflater.inflate(R.layout.activity_coupon, null);

        // A failed lookup is swallowed here; setContentView still runs afterwards, so the screen
        // shows even if some views stay unset.
        try {
            webview = (WebView) v.findViewById(R.id.webView);
            TextView tvTitle = (TextView) v.findViewById(R.id.title);
            tvTitle.setText("优惠券");

            tvBack = (TextView) v.findViewById(R.id.tvback);
            back_image = (ImageView) v.findViewById(R.id.back_image);
            scan_image = (ImageView) v.findViewById(R.id.scan_image);
            vp = (ViewPager) v.findViewById(R.id.vp);

            tvBack.setVisibility(View.VISIBLE);
            back_image.setVisibility(View.VISIBLE);
            scan_image.setVisibility(View.VISIBLE);

            tvBack.setOnClickListener(this);
            back_image.setOnClickListener(this);
            scan_image.setOnClickListener(this);

            // Loaded once and shared by all pages; instantiateItem reads its pixels for every
            // card.
            image = new Image(this, "blue.png", 1.0F, 1.0F);

            rlNull = (RelativeLayout) v.findViewById(R.id.rlNull);

        } catch (Exception e) {
        }

        setContentView(v);
    }

    /**
     * GET_COUPON builds a new list. REFRESH clears the existing one, which is the empty list of the
     * field while GET_COUPON has not come.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = null;
            // A message with no obj, as onRefresh sends, leaves result null.
            if (msg.obj != null)
                result = (JSONObject) msg.obj;
            switch (msg.what) {
                case GET_COUPON:
                    mDataSource = new ArrayList<CouponRecord>();
                    try {
                        // Only act == 1 fills the list. Otherwise GET_COUPON leaves an empty list
                        // and no adapter; a parse error is shown in a toast.
                        if (result.getInt("act") == 1) {
                            String tips = result.getString("tips");
                            String coupons = result.getString("list");
                            JSONArray coupGroup = result.getJSONArray("list");
                            JSONObject coup;
                            for (int i = 0; i < coupGroup.length(); i++) {
                                coup = coupGroup.getJSONObject(i);

                                mDataSource.add(new CouponRecord(coup.getString("coupon_name"),
                                        coup.getString("coupon_num"),
                                        coup.getString("coupon_amount"),
                                        coup.getString("coupon_deadline"),
                                        coup.getString("coupon_title_img"),
                                        coup.getString("coupon_back_color"),
                                        coup.getString("coupon_text_color"),
                                        coup.getString("coupon_describe")
                                ));
                            }

                            // A fresh adapter is set rather than notifying the old one, so the
                            // pager rebuilds every page from the new list.
                            myAdapter = new MyAdapter();
                            vp.setAdapter(myAdapter);

                            vp.setOnPageChangeListener(new MyPageChangeListener());
                            try {
                                // ViewPager does not call onPageSelected for the initial page, so
                                // the first coupon's description is loaded here; an empty list
                                // throws and the catch leaves the WebView as it was.
                                webview.loadDataWithBaseURL(null, mDataSource.get(0).get_coupon_describe(), "text/html", "utf-8", null);

                            } catch (Exception e) {
                            }

                        }
                    } catch (JSONException e1) {
                        Toast.makeText(Coupon2Activity.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REFRESH:
                    mDataSource.clear();
                    try {
                        if (result.getInt("act") == 1) {
                            String tips = result.getString("tips");
                            String coupons = result.getString("list");
                            JSONArray coupGroup = result.getJSONArray("list");
                            JSONObject coup;
                            for (int i = 0; i < coupGroup.length(); i++) {
                                coup = coupGroup.getJSONObject(i);

                                mDataSource.add(new CouponRecord(coup.getString("coupon_name"),
                                        coup.getString("coupon_num"),
                                        coup.getString("coupon_amount"),
                                        coup.getString("coupon_deadline"),
                                        coup.getString("coupon_title_img"),
                                        coup.getString("coupon_back_color"),
                                        coup.getString("coupon_text_color"),
                                        coup.getString("coupon_describe")
                                ));
                            }

                            // The old adapter is told of the refilled list before being replaced
                            // by a new one that the pager rebuilds from.
                            if (myAdapter != null)
                                myAdapter.notifyDataSetChanged();
                            myAdapter = new MyAdapter();
                            vp.setAdapter(myAdapter);

                            vp.setOnPageChangeListener(new MyPageChangeListener());
                            try {
                                webview.loadDataWithBaseURL(null, mDataSource.get(0).get_coupon_describe(), "text/html", "utf-8", null);

                            } catch (Exception e) {
                            }

                        } else {
                            Toast.makeText(Coupon2Activity.this, "else", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(Coupon2Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // The list was cleared whatever the reply, so the pager must hear of it.
                    if (myAdapter != null)
                        myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {//下拉刷新
        // Posts REFRESH at once without a reply object, so handleMessage sees msg.obj as null.
        handler.sendEmptyMessageDelayed(REFRESH, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_image://扫一扫
                // An empty platenum goes with the scan, and request code 0 is what
                // onActivityResult matches to refetch.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("platenum", "");
                intent.putExtras(mBundle);
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.tvback://返回
                // overridePendingTransition after finish plays the slide-out animation for leaving
                // this screen.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.back_image://返回
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 0:
                // Refetches under REFRESH for any result code and ignores the returned data, so
                // the list is reloaded even if the scan was cancelled.
                myHttp.getJson(handler, REFRESH, "mycoupon.php?version=2.0&act=list", 10000, true);
                break;
        }
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts mDataSource at call time, so the page count follows whichever list the
            // handler last built or cleared.
            return mDataSource.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches page to key.
            return view == object;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (mDataSource.size()<position){

            }else {


                // Each call inflates a new card; nothing is recycled between pages.
                LayoutInflater mInflater = LayoutInflater.from(Coupon2Activity.this);
                v = mInflater.inflate(R.layout.item_viewflow_coupon, null);


                final ImageView ivCorner=(ImageView)v.findViewById(R.id.ivCorner);
                ImageView ivBack=(ImageView)v.findViewById(R.id.ivBack);
                final TextView tvMoney=(TextView)v.findViewById(R.id.tvMoney);
                final TextView tvName=(TextView)v.findViewById(R.id.tvName);
                final TextView rtvCouponNum=(TextView)v.findViewById(R.id.rtvCouponNum);
                final TextView tvDateLine=(TextView)v.findViewById(R.id.tvDateLine);

                // Text and amount take the coupon's text colour, which Color.parseColor reads as a
                // hex colour string.
                final CouponRecord r =  mDataSource.get(position);

                tvName.setText(r.get_coupon_name());
                tvName.setTextColor(Color.parseColor(r.get_coupon_text_color()));

                // The count gets the suffix 张 and the deadline gets 到期.
                rtvCouponNum.setText(r.get_coupon_num()+"张");
                tvDateLine.setText(r.get_coupon_deadline()+"到期");

                tvMoney.setText(r.get_coupon_amount());
                tvMoney.setTextColor(Color.parseColor(r.get_coupon_text_color()));

                try {

                    // Corner and texts are made visible whether the title image loads or fails; a
                    // started or cancelled load leaves them unchanged.
                    mImageLoader.displayImage(r.get_coupon_title_img(), ivBack, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            ivCorner.setVisibility(View.VISIBLE);
                            tvName.setVisibility(View.VISIBLE);
                            rtvCouponNum.setVisibility(View.VISIBLE);
                            tvDateLine.setVisibility(View.VISIBLE);
                            tvMoney.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            ivCorner.setVisibility(View.VISIBLE);
                            tvName.setVisibility(View.VISIBLE);
                            rtvCouponNum.setVisibility(View.VISIBLE);
                            tvDateLine.setVisibility(View.VISIBLE);
                            tvMoney.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });

                } catch (Exception e) {
                }
                int len=0;
                int[] RGB=new int[3];
                String RGBstr=r.get_coupon_back_color();
                // Splits the hex into byte pairs, e.g. "#FF8000" gives {255, 128, 0}. Shorter
                // strings leave trailing channels at 0. "#80FF0000" drops its alpha pair first and
                // gives {255, 0, 0}.
                RGBstr=RGBstr.replace("#","");
                if (RGBstr.length()==8) RGBstr=RGBstr.substring(2);

                // A non-hex pair throws inside the loop and the catch keeps the channels parsed so
                // far, so "FF80Z0" gives {255, 128, 0} with the last channel left at 0.
                try{
                    for(int i=0;i<RGBstr.length();i+=2){
                        RGB[i/2]=Integer.parseInt(RGBstr.substring(i,i+2),16);
                    }
                }catch (Exception e){
                }

                // Pixels are stored row by row, so pixel (row i, column j) sits at index i*width+j
                // in both arrays.
                len=image.getWidth()*image.getHeight();

                int imageARGB[]= new int[len];
                int newimage[]=new int[len];
                int alpha,red,green,blue,pix;
                image.getPixels(imageARGB, 0, 0);

                // Recolour the template's blue (74,144,226) pixels with the coupon's background colour
                for(int i = 0; i < image.getHeight(); i++){
                    for(int j = 0; j < image.getWidth(); j++){
                        // A pixel equal to 0 (fully transparent black) is copied unchanged without
                        // being split into channels.
                        if(imageARGB[i*image.getWidth()+j]!=0){
                            // The signed shift gives -1 for alpha 255, but alpha<<24 when the
                            // pixel is rebuilt turns that back into 0xFF000000, so the top byte
                            // survives.
                            alpha=(imageARGB[i*image.getWidth()+j]&0xff000000)>>24;
                            red=(imageARGB[i*image.getWidth()+j]&0xff0000)>>16;
                            green=(imageARGB[i*image.getWidth()+j]&0xff00)>>8;
                            blue=(imageARGB[i*image.getWidth()+j]&0xff);
                            if(red==74&&green==144&&blue==226 ){
                                // RGB always has three entries, so a matching pixel takes the
                                // parsed colour, or black channels where parsing left zeros.
                                if(RGB .length!=0){
                                    red=RGB[0];
                                    green=RGB[1];
                                    blue=RGB[2];

                                }
                                pix = (alpha<<24) | (red<<16) | (green<<8) | blue;
                                newimage[i*image.getWidth()+j]=pix;
                            }else{
                                // Pixels not in the template blue are rebuilt from their own
                                // channels, giving the same value they had.
                                pix = (alpha<<24) | (red<<16) | (green<<8) | blue;
                                newimage[i*image.getWidth()+j]=pix;
                            }

                        }else{
                            newimage[i*image.getWidth()+j]=imageARGB[i*image.getWidth()+j];
                        }
                    }
                }
                // setBackground needs API 16, which the @TargetApi(JELLY_BEAN) on this method
                // declares.
                ivCorner.setBackground(new BitmapDrawable(getResources(), image.CreateImage(newimage, image.getWidth(), image.getHeight())));



                // The view is added to the container and also returned as the page key that
                // isViewFromObject compares against.
                container.addView(v, 0);
            }
            return v;
        }

        /**
         * Removes the same view that instantiateItem added, since that view is the key object.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it is given, so pages are rebuilt
         * from mDataSource.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }


    }

    // ViewPager改变监听
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        // 记录上一次分页的索引位置
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Shows the HTML description of the newly selected coupon; an index outside the
                // list throws and the catch leaves the WebView as it was.
                webview.loadDataWithBaseURL(null, mDataSource.get(position).get_coupon_describe(), "text/html", "utf-8", null);

            } catch (Exception e) {
            }

            oldPosition = position;

        }
    }
}
