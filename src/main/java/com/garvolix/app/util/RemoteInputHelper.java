/*
 * Opens RemoteKeyboardDialog, which shows the QR code, runs the RemoteInputServer and passes what
 * the phone sends to the given listener.
 */
package com.garvolix.app.util;

import android.content.Context;

import com.garvolix.app.server.RemoteInputServer;
import com.garvolix.app.ui.dialog.RemoteKeyboardDialog;

/**
 * 手机遥控输入：弹出二维码对话框，手机网页输入的文字和命令交给 listener
 */
public class RemoteInputHelper {

    /**
     * The dialog starts the local server when shown and stops it when dismissed.
     */
    public static void showRemoteInput(Context context, RemoteInputServer.OnInputListener listener) {
        new RemoteKeyboardDialog(context, listener).show();
    }
}
