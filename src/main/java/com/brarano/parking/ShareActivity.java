/*
 * Invite screen: onCreate builds one ShareAction carrying text, a title, a target link and the app
 * icon, all built from Constant.InviteCode. It also draws a QR code of the same invite link into
 * ivErweima, sized 110dp by 110dp through dip2px. Each platform button only sets a platform on
 * that prepared action and calls share(). Success and failure come back to uMShareListener as
 * toasts.
 */
package com.brarano.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.utils.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Hashtable;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_image;
    private TextView tvBack;
    private ImageButton imgWeChat;
    private ImageButton imgWeChatCircle;
    private ImageButton imgQQ;
    private ImageButton imgWeiBo;
    private ImageButton imgMail;
    private ImageButton imgSms;
    private ShareAction shareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with a null parent, so its root's layout params are not applied
        // until setContentView attaches it.
        View inflate = inflater.inflate(R.layout.activity_share, null);
        setContentView(inflate);
        ((TextView) findViewById(R.id.title)).setText("推荐有奖");
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);
        imgWeChat = (ImageButton) findViewById(R.id.imgWeChat);
        imgWeChatCircle = (ImageButton) findViewById(R.id.imgWeChatCircle);
        imgQQ = (ImageButton) findViewById(R.id.imgQQ);
        imgWeiBo = (ImageButton) findViewById(R.id.imgWeiBo);
        imgMail = (ImageButton) findViewById(R.id.imgMail);
        imgSms = (ImageButton) findViewById(R.id.imgSms);
        imgWeChat.setOnClickListener(this);
        imgWeChatCircle.setOnClickListener(this);
        imgQQ.setOnClickListener(this);
        imgWeiBo.setOnClickListener(this);
        imgMail.setOnClickListener(this);
        imgSms.setOnClickListener(this);
        // One ShareAction serves every button; later clicks only change its platform.
        shareAction = new ShareAction(this);
        // uMShareListener is a field initializer, so it is already assigned when passed here. Any
        // exception while building is swallowed, and the buttons still share whatever part of the
        // action was set.
        try {
            shareAction
                    .withText(
                            "欢迎使用“一哔停车”！通过我的专属链接http://invite.app-share.example/invite/"
                                    + Constant.InviteCode + " 下载APP并绑定车辆后即可获得一张5元停车抵扣券。\n")
                    .withTitle("一哔送您免费停车券呦")
                    .withTargetUrl("http://invite.app-share.example/invite/" + Constant.InviteCode)
                    .withMedia(
                            new UMImage(ShareActivity.this, BitmapFactory.decodeResource(
                                    getResources(), R.mipmap.icon_about))).setListenerList(uMShareListener);
        } catch (Exception e) {

        }
        ((ImageView) findViewById(R.id.ivErweima)).setImageBitmap(createQRImage(
                "http://invite.app-share.example/invite/" + Constant.InviteCode, dip2px(this, 110), dip2px(this, 110)));
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before the int
     * cast, which rounds to the nearest pixel for positive values. For example, 110dp at density
     * 2.75 gives 302.5 + 0.5 = 303, and at 3.0 gives 330.5, which truncates to 330.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 生成二维码图片
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        // Returns null for a null or empty url or on an encoding error; setImageBitmap(null) then
        // leaves the view without an image.
        try {
            Bitmap bitmap = null;
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The character-set hint makes ZXing encode any non-ASCII characters in the text as
            // UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // BitMatrix cells are copied in row-major order into index y * width + x; with width
            // 330, cell (2, 1) lands at 332. Set cells become opaque black and clear cells opaque
            // white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;

                }
            }
            // ARGB_8888 stores one int per pixel, matching the array; a stride of width means each
            // row follows the previous one with no padding.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgWeChat:
                // setPlatform replaces the platform chosen by any earlier tap, so each tap shares
                // the same content to one target.
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                break;
            case R.id.imgWeChatCircle:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                break;
            case R.id.imgQQ:
                shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                break;
            case R.id.imgWeiBo:
                shareAction.setPlatform(SHARE_MEDIA.SINA).share();
                break;
            case R.id.imgMail:
                shareAction.setPlatform(SHARE_MEDIA.EMAIL).share();
                break;
            case R.id.imgSms:
                shareAction.setPlatform(SHARE_MEDIA.SMS).share();
                break;
            case R.id.back_image:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * 分享回调
     */
    UMShareListener uMShareListener = new UMShareListener() {
        // Success and error toasts prefix the message with the platform enum's name; onCancel does
        // nothing, so a cancelled share shows no toast.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
