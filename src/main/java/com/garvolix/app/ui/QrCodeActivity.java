/*
 * Shows a title and a QR code built from a URL, both passed in as intent extras; if an extra is
 * missing, the matching view keeps its layout default.
 */
package com.garvolix.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.app.R;
import com.garvolix.app.util.QRCodeUtil;

public class QrCodeActivity extends AppCompatActivity {

    /**
     * Keys that callers use to put the URL and title into the starting intent.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        TextView tvTitle = findViewById(R.id.ad_tv_title);
        ImageView ivQrcode = findViewById(R.id.ad_iv_qrcode);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        
        if (title != null) {
            tvTitle.setText(title);
        }

        if (url != null) {
            // Generate QR Code
            int size = (int) (200 * getResources().getDisplayMetrics().density); // 200dp
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, size, size);
            // If no bitmap is produced, the image view is left unchanged.
            if (bitmap != null) {
                ivQrcode.setImageBitmap(bitmap);
            }
        }
    }
}
