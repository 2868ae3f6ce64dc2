/*
 * Callback receiving the CommonDialog whose OK action was taken.
 */
package com.example.interfaces;

import com.example.view.CommonDialog;

/**
 * @Description: 对话框通用监听器
 */
public interface OnOkCommonDialogListener {

    public void onOk(CommonDialog dialog);

}
