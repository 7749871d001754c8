/*
 * Shows the user's coupons in a cover-flow carousel, with the selected coupon's HTML description
 * in a web view below it. onCreate builds the views and requests the coupon list. The JSON reply
 * arrives on the handler, which fills mDataSource, binds CouponAdapter to the carousel and shows
 * the first description. The adapter and the selection listener both read mDataSource directly, so
 * every card and description comes from the list the handler fills. Returning from the scan screen
 * fetches the list again under REFRESH, which clears and refills that same list and reuses the
 * adapter.
 */
package com.brarano.parking;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.CouponRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Image;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.fancy.FancyCoverFlow;
import com.brarano.parking.widget.fancy.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon3Activity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Message codes for the handler: GET_COUPON is the first load from onCreate, and REFRESH is a
	 * later reload that keeps any adapter already bound.
	 */
	private static final int GET_COUPON = 0;
	private static final int REFRESH = 1;
	private TextView tvBack;
	private ImageView back_image, scan_image;
	private WebView webview;
	/**
	 * Backing list for the carousel; getCount reports its size, and the adapter and the selection
	 * listener both look up entries in it by position.
	 */
	private ArrayList<CouponRecord> mDataSource = new ArrayList<CouponRecord>();
	private FancyCoverFlow fcf;// 优惠券滚动显示控件
	private CouponAdapter couponAdapter;
	private MyJson myJson = new MyJson(Coupon3Activity.this);
	private MyHttp myHttp = new MyHttp(Coupon3Activity.this);
	/**
	 * Template loaded once in ini from the bundled blue.png; getCoverFlowItem reads its pixels for
	 * every card and builds a separate recolored bitmap from them.
	 */
	Image image;
	private ArrayList<ImageView> imageViews;
	private Object[] objects;
	// 整个空白
	private RelativeLayout rlNull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ini must run before the request, because the handler uses fcf and webview, which ini
		// looks up.
		ini();
		imageViews = new ArrayList<ImageView>();
		// 获取优惠券列表
		myHttp.getJson(handler, GET_COUPON,
				"mycoupon.php?version=2.0&act=list", 10000, true);
	}

	/**
	 * Inflates the layout, finds and wires the views, and only then sets the layout as the content
	 * view; an exception inside the try is ignored, and setContentView still runs.
	 */
	void ini() {
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.activity_coupon2, null);
		try {
			webview = (WebView) inflate.findViewById(R.id.webView);
			((TextView) inflate.findViewById(R.id.title)).setText("优惠券");
			tvBack = (TextView) inflate.findViewById(R.id.tvback);
			back_image = (ImageView) inflate.findViewById(R.id.back_image);
			scan_image = (ImageView) inflate.findViewById(R.id.scan_image);
			fcf = (FancyCoverFlow) inflate.findViewById(R.id.vp);
			tvBack.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			scan_image.setVisibility(View.VISIBLE);
			tvBack.setOnClickListener(this);
			back_image.setOnClickListener(this);
			scan_image.setOnClickListener(this);
			image = new Image(Coupon3Activity.this,"blue.png",1f,1f);

			rlNull = (RelativeLayout) inflate.findViewById(R.id.rlNull);


		} catch (Exception e) {
		}
		setContentView(inflate);
	}

	/**
	 * Runs on the main thread, so it can touch views; msg.obj carries the reply as a JSONObject.
	 * For GET_COUPON, a reply whose act is not 1 leaves no adapter set, while REFRESH shows a
	 * short toast in that case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonBean = null;
			if (msg.obj != null)
				jsonBean = (JSONObject) msg.obj;
			switch (msg.what) {
			case GET_COUPON:
				// 优惠券集合
				mDataSource = new ArrayList<CouponRecord>();
				try {
					if (jsonBean.getInt("act") == 1) {
						String tips = jsonBean.getString("tips");
						String str = jsonBean.getString("list");
						JSONArray ja = jsonBean.getJSONArray("list");
						// Each entry must have all eight string keys, because getString throws
						// JSONException on a missing key. That aborts the loop and goes to the
						// toast below, keeping the entries already added but binding no adapter.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject js = ja.getJSONObject(i);
							// 将每张优惠券集合加入数据源集合
							mDataSource.add(new CouponRecord(js
									.getString("coupon_name"), js
									.getString("coupon_num"), js
									.getString("coupon_amount"), js
									.getString("coupon_deadline"), js
									.getString("coupon_title_img"), js
									.getString("coupon_back_color"), js
									.getString("coupon_text_color"), js
									.getString("coupon_describe")));
						}

						couponAdapter = new CouponAdapter();
						fcf.setAdapter(couponAdapter);

						fcf.setOnItemSelectedListener(new MyItemSelectedListener());

						// Shows the first coupon's description; with an empty list get(0) throws,
						// the exception is dropped and the web view keeps what it showed.
						try {
							webview.loadDataWithBaseURL(null, mDataSource
									.get(0).get_coupon_describe(), "text/html",
									"utf-8", null);
						} catch (Exception e) {
						}
					}
				} catch (JSONException e) {
					Toast.makeText(Coupon3Activity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REFRESH:// 刷新
				// Cleared in place, so the adapter already bound to the carousel shows the new
				// contents after notifyDataSetChanged.
				mDataSource.clear();
				try {
					if (jsonBean.getInt("act") == 1) {
						String tips = jsonBean.getString("tips");
						String str = jsonBean.getString("list");
						JSONArray ja = jsonBean.getJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject js = ja.getJSONObject(i);
							// 将每张优惠券集合加入数据源集合
							mDataSource.add(new CouponRecord(js
									.getString("coupon_name"), js
									.getString("coupon_num"), js
									.getString("coupon_amount"), js
									.getString("coupon_deadline"), js
									.getString("coupon_title_img"), js
									.getString("coupon_back_color"), js
									.getString("coupon_text_color"), js
									.getString("coupon_describe")));
						}

						try {
							// Creates the adapter and listener only if the first load never made
							// them, for example when GET_COUPON got an act other than 1 or failed
							// to parse.
							if (couponAdapter == null) {
								couponAdapter = new CouponAdapter();
								fcf.setAdapter(couponAdapter);
								fcf.setOnItemSelectedListener(new MyItemSelectedListener());
							}
							couponAdapter.notifyDataSetChanged();

							webview.loadDataWithBaseURL(null, mDataSource
									.get(0).get_coupon_describe(),
									"text/html", "utf-8", null);
						} catch (Exception e) {
						}

					} else {
						Toast.makeText(Coupon3Activity.this, "else",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(Coupon3Activity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				// 列表已清空，无论结果如何都通知适配器
				if (couponAdapter != null)
					couponAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 刷新监听事件
	@Override
	public void onRefresh() {
		// A delay of 0 queues REFRESH behind messages already on the main thread, with no JSON
		// payload attached.
		handler.sendEmptyMessageDelayed(REFRESH, 0);
	}

	/**
	 * 优惠券滚动控件适配器
	 * 
	 */
	class CouponAdapter extends FancyCoverFlowAdapter {
		/**
		 * Card size in pixels, set in the constructor from 275 by 200 dp and applied as layout
		 * params to each newly inflated card.
		 */
		private int mItemWidth = 0;
		private int mItemHeight = 0;

		private AnimationDrawable currentAnimDrawable;
		private Drawable defaultDrawable;

		/**
		 * The image options give a stub image while loading, a fallback image for an empty URI or
		 * a failure, disk and memory caching, a 100 ms fade-in and exact scaling.
		 */
		public CouponAdapter() {
			mItemWidth = dp2px(275);
			mItemHeight = dp2px(200);

			imageLoader = ImageLoader.getInstance();
			myoptions = new DisplayImageOptions.Builder().showStubImage(
					R.mipmap.coupon_mobilepay)
					.showImageForEmptyUri(R.mipmap.item_viewflow_coupon)
					.showImageOnFail(R.mipmap.item_viewflow_coupon)
					.cacheOnDisc(true).cacheInMemory(true)
					.displayer(new FadeInBitmapDisplayer(100))
					.imageScaleType(ImageScaleType.EXACTLY).build();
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

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getCoverFlowItem(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses convertView through the ViewHolder kept in its tag; only newly inflated cards
			// get the fixed card size.
			if (convertView == null) {
				convertView = View.inflate(Coupon3Activity.this,
						R.layout.item_viewflow_coupon, null);
				viewHolder = new ViewHolder();
				viewHolder.ivCorner = (ImageView) convertView
						.findViewById(R.id.ivCorner);
				viewHolder.ivBack = (ImageView) convertView
						.findViewById(R.id.ivBack);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tvMoney);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.rtvCouponNum = (TextView) convertView
						.findViewById(R.id.rtvCouponNum);
				viewHolder.tvDateLine = (TextView) convertView
						.findViewById(R.id.tvDateLine);
				final FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams(mItemWidth, mItemHeight);
				convertView.setLayoutParams(lp);
				if (convertView != null) {
					convertView.setTag(viewHolder);
				}
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CouponRecord r = mDataSource.get(position);
			viewHolder.tvName.setText(r.get_coupon_name());
			// coupon_text_color must be a string Color.parseColor accepts, such as #RRGGBB or
			// #AARRGGBB; otherwise it throws IllegalArgumentException here.
			viewHolder.tvName.setTextColor(Color.parseColor(r
					.get_coupon_text_color()));
			// The count and the deadline get fixed suffixes; a coupon_num of 3 shows as 3张.
			viewHolder.rtvCouponNum.setText(r.get_coupon_num() + "张");
			viewHolder.tvDateLine.setText(r.get_coupon_deadline() + "到期");

			viewHolder.tvMoney.setText(r.get_coupon_amount());
			viewHolder.tvMoney.setTextColor(Color.parseColor(r
					.get_coupon_text_color()));

			final ViewHolder finalViewHolder = viewHolder;
			// Loads the title image into ivBack. The failed, complete and cancelled callbacks all
			// make the same five views visible, so the corner and the texts show however the load
			// ends.
			try {
				imageLoader.displayImage(r.get_coupon_title_img(),
						viewHolder.ivBack, myoptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								finalViewHolder.ivCorner
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvName
										.setVisibility(View.VISIBLE);
								finalViewHolder.rtvCouponNum
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvDateLine
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvMoney
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								finalViewHolder.ivCorner
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvName
										.setVisibility(View.VISIBLE);
								finalViewHolder.rtvCouponNum
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvDateLine
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvMoney
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								finalViewHolder.ivCorner
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvName
										.setVisibility(View.VISIBLE);
								finalViewHolder.rtvCouponNum
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvDateLine
										.setVisibility(View.VISIBLE);
								finalViewHolder.tvMoney
										.setVisibility(View.VISIBLE);
							}
						});
			} catch (Exception e) {

			}

			// Turns coupon_back_color into the RGB components in j: the # is dropped, and an
			// 8-digit value loses its first two (alpha) digits. For #CC3366, str is CC3366 and j
			// becomes {204, 51, 102}; #80CC3366 gives the same result.
			String str = r.get_coupon_back_color().replace("#", "");
			if (str.length() == 8) {
				str = str.substring(2);// 去掉透明度
			}
			int i = 0;
			int[] j = new int[3];
			// Each pass parses two hex digits into j[i / 2]. The first failure (an odd length, a
			// non-hex digit, or a fourth pair past j's end) stops parsing, and the unparsed
			// entries of j stay 0.
			try {
				while (i < str.length()) {
					String c = str.substring(i, i + 2);
					j[i / 2] = Integer.parseInt(c, 16);
					i += 2;
				}
			} catch (Exception e) {
			}

			// 修改图片的颜色
			int[] imageARGB = null;// 图像数据
			int[] newimage = null;// 新图
			int alpha = 0;
			int green = 0;
			int blue = 0;
			int red = 0;
			// Both arrays hold width × height pixels, indexed row by row as y × width + x;
			// getPixels fills imageARGB from the template, and newimage receives the recolored
			// copy.
			imageARGB = new int[image.getWidth() * image.getHeight()];
			newimage = new int[image.getWidth() * image.getHeight()];
			image.getPixels(imageARGB, 0, 0);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					// Pixels whose whole ARGB value is 0 are copied unchanged.
					if (imageARGB[y * image.getWidth() + x] == 0) {
						newimage[y * image.getWidth() + x] = imageARGB[y
								* image.getWidth() + x];
					} else {
						// The >> is signed, so alpha is negative for an opaque pixel (0xFF gives
						// -1); shifting it back with << 24 below restores the same top byte.
						alpha = (imageARGB[y * image.getWidth() + x] & 0xFF000000) >> 24;
						red = (imageARGB[y * image.getWidth() + x] & 0x00FF0000) >> 16;
						green = (imageARGB[y * image.getWidth() + x] & 0x0000FF00) >> 8;
						blue = imageARGB[y * image.getWidth() + x] & 0x000000FF;
						// Only pixels with RGB exactly 74, 144, 226 take the coupon's color and
						// keep their own alpha; all other pixels are rebuilt from their own
						// components. With j = {204, 51, 102}, the pixel 0xFF4A90E2 becomes
						// 0xFFCC3366.
						if ((red == 74) & (green == 144) & (blue == 226)) {
							if (j.length == 0) {

							} else {
								red = j[0];
								green = j[1];
								blue = j[2];
							}
							int pix = alpha << 24 | red << 16 | green << 8 | blue;
							newimage[y * image.getWidth() + x] = pix;
						} else {
							int pix = alpha << 24 | red << 16 | green << 8 | blue;
							newimage[y * image.getWidth() + x] = pix;
						}
					}
				}
			}
			// 修改图片的颜色
			viewHolder.ivCorner.setBackground(new BitmapDrawable(
					getResources(), image.CreateImage(newimage,
							image.getWidth(), image.getHeight())));
			return convertView;
		}

		class ViewHolder {
			ImageView ivCorner, ivBack;
			TextView tvName, rtvCouponNum, tvDateLine, tvMoney;
		}

		protected ImageLoader imageLoader;// 图片加载器
		protected DisplayImageOptions myoptions;// 图片选项
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 275 dp gives
	 * 412.5 + 0.5, which truncates to 413 px.
	 */
	public int dp2px(float dipValue) {
		float m = getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	// 优惠券选中监听事件
	private class MyItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		private int oldPosition = 0;

		/**
		 * On each selection it allows mixed content from Lollipop on, blanks the web view, then
		 * loads the chosen coupon's description. The client set afterwards makes the selected
		 * card's corner and texts visible once a page finishes.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int currentPostion, long id) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webview.getSettings().setMixedContentMode(
							WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				webview.loadUrl("about:blank");
				webview.loadDataWithBaseURL(
						null,
						mDataSource.get(currentPostion).get_coupon_describe(),
						"text/html", "utf-8", null);

				webview.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						v.findViewById(R.id.ivCorner).setVisibility(
								View.VISIBLE);
						v.findViewById(R.id.tvName).setVisibility(View.VISIBLE);
						v.findViewById(R.id.rtvCouponNum).setVisibility(
								View.VISIBLE);
						v.findViewById(R.id.tvDateLine).setVisibility(
								View.VISIBLE);
						v.findViewById(R.id.tvMoney).setVisibility(
								View.VISIBLE);

					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);

					}

				});
			} catch (Exception e) {
			}
			oldPosition = currentPostion;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		Intent intent;
		// Both back controls finish with the same slide transition. The scan icon opens
		// CaptureActivity with an empty platenum and request code 0, and onActivityResult answers
		// that code by reloading the list.
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.scan_image:
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("platenum", "");
			intent.putExtras(bundle);
			intent.setClass(Coupon3Activity.this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the scan screen; the list is reloaded whatever resultCode is,
		// through REFRESH, so a bound adapter is reused.
		switch (requestCode) {
		case 0:
			myHttp.getJson(handler, REFRESH,
					"mycoupon.php?version=2.0&act=list", 10000, true);
			break;

		default:
			break;
		}
	}
}
