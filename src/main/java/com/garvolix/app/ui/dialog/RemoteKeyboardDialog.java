/*
 * Shows a dialog that starts a local input server on port 8888, shows its URL as text and as a QR
 * code, and passes received text and commands on to the caller's listener. onCreate builds the
 * layout and binds the views, then calls startServer, which writes into those views. Server
 * callbacks are posted to the main looper before the listener runs. An "ENTER" command is passed
 * on and then closes the dialog. The server lives from startServer until onStop, which stops it
 * and clears the reference.
 */
package com.garvolix.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.app.R;
import com.garvolix.app.server.RemoteInputServer;
import com.garvolix.app.util.QRCodeUtil;

import java.io.IOException;

public class RemoteKeyboardDialog extends Dialog {

    private ImageView ivQrCode;
    private TextView tvAddress;
    private Button btnClose;
    private RemoteInputServer server;
    /**
     * The one port used both in the displayed URL and by the server, so the two always agree.
     */
    private final int port = 8888;
    /**
     * Caller-supplied listener; it may be null, and each relayed callback checks it before use.
     */
    private final RemoteInputServer.OnInputListener inputListener;

    public RemoteKeyboardDialog(Context context, RemoteInputServer.OnInputListener listener) {
        super(context);
        this.inputListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_remote_keyboard);

        ivQrCode = findViewById(R.id.iv_qr_code);
        tvAddress = findViewById(R.id.tv_server_address);
        btnClose = findViewById(R.id.btn_close);

        btnClose.setOnClickListener(v -> dismiss());

        // Called after findViewById so tvAddress and ivQrCode are set when startServer writes the
        // address and QR image.
        startServer();
    }

    private void startServer() {
        try {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

            if (ipAddress.equals("0.0.0.0")) {
                // No WiFi address (e.g. emulator): fall back to loopback
                tvAddress.setText("可能无 WiFi (如模拟器)\n请尝试 http://127.0.0.1:" + port);
                // Reassigned so the QR code below encodes the loopback URL rather than 0.0.0.0.
                ipAddress = "127.0.0.1";
            } else {
                String url = "http://" + ipAddress + ":" + port;
                tvAddress.setText("请使用手机扫描二维码\n" + url);
            }

            // Generate QR
            String text = "http://" + ipAddress + ":" + port;
            // A 400 by 400 pixel image; if the util returns null, the image view keeps whatever it
            // showed before.
            Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(text, 400, 400);
            if (qrBitmap != null) {
                ivQrCode.setImageBitmap(qrBitmap);
            }

            // Start Server
            server = new RemoteInputServer(port, new RemoteInputServer.OnInputListener() {
                @Override
                public void onTextReceived(String text) {
                    // Posting to the main looper means the listener always runs on the UI thread,
                    // whatever thread the server calls from.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (inputListener != null) inputListener.onTextReceived(text);
                    });
                }

                @Override
                public void onCommand(String command) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (inputListener != null) inputListener.onCommand(command);
                        // The command is forwarded first, then dismiss runs; dismissing calls
                        // onStop, which shuts the server down.
                        if ("ENTER".equals(command)) {
                            dismiss();
                        }
                    });
                }
            });
            server.start();

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from creating or starting the server replaces the URL text with the
            // error message; a QR image already set stays visible.
            tvAddress.setText("启动服务失败: " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (server != null) {
            // Set to null after stopping so a repeated onStop does nothing.
            server.stop();
            server = null;
        }
    }
}
