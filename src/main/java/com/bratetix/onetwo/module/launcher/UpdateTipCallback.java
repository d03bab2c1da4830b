/*
 * Callback for the update prompt's three actions: open, download or skip.
 */
package com.bratetix.onetwo.module.launcher;

/**
 * 有更新的提示框回调
 */
public interface UpdateTipCallback {
    void onGoClick();

    void onDownloadClick();//下载apk

    void onCancel();//跳过
}
