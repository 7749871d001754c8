/*
 * Covers a download from preparation through integer progress to a completion flag with a message.
 */
package com.brarano.parking.interfaces;

/**
 * 下载的回调接口
 */
public interface DownloadCallback {
    void onDownloadPrepare();

    void onChangeProgress(int progress);

    boolean onCancel();

    void onCompleted(boolean isSuccess, String msg);


}
