/*
 * Callback through which the permission prompt dialog reports the user's choice.
 */
package com.bratetix.onetwo.module.launcher;

/**
 * 需要一些权限的提示框回调
 */
public interface PermissionTipCallback {
    void onConfirm();//确定

    void onCancel();//取消
}
