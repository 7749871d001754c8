/*
 * Wraps one AsyncHttpClient per instance to make GET and POST requests whose JSON replies reach a
 * caller's Handler as Messages. Each request method sets the same five device headers on the
 * shared client, and optionally a timeout and a PHPSESSID cookie, then builds the URL, mostly by
 * prefixing Constant.Url. On success the body is parsed into a JSONObject carried as obj under the
 * caller's what code. Parse failures and network failures are reported with 99 or with a
 * caller-supplied error code, and some methods also toast. The methods differ only in verb, URL
 * handling, error code and toasting.
 */
package com.brarano.parking.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brarano.parking.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttp {

    /**
     * Shared by every request method, so the headers and timeout set on it stay in effect for
     * later requests made through the same instance.
     */
    private AsyncHttpClient client;
    private JSONObject result = null;

    /**
     * Set only by the Activity constructor; every toasting method except getJsonMyReceiver passes
     * this field to Toast.makeText, and it is null when the Context constructor was used.
     */
    private Activity con;
    /**
     * Set only by the Context constructor; getJsonMyReceiver is the only method that toasts with
     * it.
     */
    private Context context;

    public MyHttp(Activity con) {
        this.con = con;
        client = new AsyncHttpClient();
    }

    public MyHttp(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
    }

    public void noOp() {
    }

    /**
     * Prefixes suffixUrl with Constant.Url. On success the handler gets handlerMsg with the parsed
     * JSONObject as obj, and a body that is not JSON sends what = 99. Any failure sends what = 99
     * and shows a toast.
     */
    public void getJsonMyReceiver(final Handler handler, final int handlerMsg, String suffixUrl,
                                  int timeOut, boolean isNeedCookie) {
        // A timeout of zero or less leaves the client's current timeout in place, which may be one
        // set by an earlier call on this instance.
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }
        // Each method repeats these same five headers, so a new request method has to set them too
        // if it should send the same device details.
        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        // Unlike getJson, this method has no absolute-URL check: suffixUrl is always appended to
        // Constant.Url.
        String futureUrl = Constant.Url + suffixUrl;
        // Passing false only skips adding the cookie now; it does not remove a cookie header that
        // an earlier call already added to this client.
        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.get(futureUrl, new AsyncHttpResponseHandler() {
            // The status code and headers are ignored here, and only whether the body parses
            // decides between handlerMsg and 99.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    // The body is decoded with the platform default charset; an empty body, or a
                    // body whose top level is a JSON array, is not a JSONObject and so ends in the
                    // catch branch.
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If a caller also uses 99 as its handlerMsg, only a null obj tells this
                    // failure apart from a success.
                    handler.sendEmptyMessage(99);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Both failure statuses and connection errors land here; the body and the error
                // are dropped, so the handler sees what = 99 with a null obj.
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
                Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts to Constant.Url plus suffixUrl. A body that is not JSON toasts the raw body and sends
     * 99. Failure sends 99.
     */
    public void getJsonByPost(final Handler handler, final int handlerMsg, String suffixUrl,
                              RequestParams requestParams, int timeOut, boolean isNeedCookie) {

        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        // The headers are set before the timeout here, the reverse of getJsonMyReceiver; both only
        // change client settings before the request starts, so the order has no effect.
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }

        String futureUrl = Constant.Url + suffixUrl;

        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.post(futureUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(con, new String(responseBody), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(99);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
                Toast.makeText(con, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A GET with the same reply handling as getJsonMyReceiver, except that its failure toast uses
     * con, and suffixUrl may also be a complete URL.
     */
    public void getJson(final Handler handler, final int handlerMsg, String suffixUrl,
                        int timeOut, boolean isNeedCookie) {
        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }
        String futureUrl;
        if (suffixUrl.contains("http://")) {
            futureUrl = suffixUrl;
        } else {
            futureUrl = Constant.Url + suffixUrl;
        }

        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.get(futureUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(99);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
                Toast.makeText(con, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * This GET reports failure with the caller's errHandlerMsg instead of 99 and shows no toast. A
     * success body that is not JSON sends errHandlerMsg too.
     */
    public void getJsonReErr(final Handler handler, final int handlerMsg, final int errHandlerMsg, String suffixUrl,
                             int timeOut, boolean isNeedCookie) {
        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }
        String futureUrl;
        // Same absolute-URL test as getJson.
        if (suffixUrl.contains("http://")) {
            futureUrl = suffixUrl;
        } else {
            futureUrl = Constant.Url + suffixUrl;
        }

        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.get(futureUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(errHandlerMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message message = new Message();
                // This method shows no toast, so errHandlerMsg with a null obj is the only sign of
                // a network failure.
                message.what = errHandlerMsg;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Posts to suffixUrl as a complete URL, with no Constant.Url prefix. The handler gets a
     * message only when the reply is JSON; a body that is not JSON, or a network failure, produces
     * a toast and nothing else, so a caller waiting on the handler hears nothing in those cases.
     */
    public void updatePhotobyPost(final Handler handler, final int handlerMsg, String suffixUrl,
                                  RequestParams requestParams, int timeOut, boolean isNeedCookie) {

        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }

        String futureUrl = suffixUrl;

        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.post(futureUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(con, new String(responseBody), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(con, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts to Constant.Url plus suffixUrl. Failure sends errHandlerMsg without a toast, while a
     * body that is not JSON toasts the raw text and sends errHandlerMsg.
     */
    public void getJsonByPostReErr(final Handler handler, final int handlerMsg,
                                   final int errHandlerMsg, String suffixUrl,
                                   RequestParams requestParams, int timeOut, boolean isNeedCookie) {
        this.client.addHeader("PHONE_NUM", Constant.PHONE_NUM);
        this.client.addHeader("APP_VERSION", Constant.APP_VERSION);
        this.client.addHeader("DEVICE_VERSION", Constant.DEVICE_VERSION);
        this.client.addHeader("DEVICE_TYPE", Constant.DEVICE_TYPE);
        this.client.addHeader("MOBILE_OS", Constant.MOBILE_OS);
        if (timeOut > 0) {
            this.client.setTimeout(timeOut);   // 设置链接超时
        }

        // Always prefixed, as in getJsonByPost; there is no absolute-URL check.
        String futureUrl = Constant.Url + suffixUrl;

        if (isNeedCookie) {
            this.client.addHeader("cookie", "PHPSESSID=" + Constant.Cookie);
        }
        this.client.post(futureUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Message message = new Message();
                    message.what = handlerMsg;
                    String content = new String(responseBody);
                    message.obj = new JSONObject(content);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(con, new String(responseBody), Toast.LENGTH_SHORT).show();
                    // The toast comes before errHandlerMsg is sent, while onFailure below sends
                    // errHandlerMsg with no toast, so only the toast tells a bad body from a
                    // network failure.
                    handler.sendEmptyMessage(errHandlerMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message message = new Message();
                message.what = errHandlerMsg;
                handler.sendMessage(message);
            }
        });
    }

}
