/*
 * Checks that QrCodeActivity shows the title extra and renders a square QR bitmap for the URL
 * extra. It also checks that, when built with no extras, the image view gets no BitmapDrawable, so
 * whatever the layout put there stays.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    @Test
    public void showsQrForUrlAndKeepsLayoutImageWithout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra(QrCodeActivity.EXTRA_URL, "http://localhost:8888")
                .putExtra(QrCodeActivity.EXTRA_TITLE, "手机扫码");
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        assertEquals("手机扫码", ((TextView) activity.findViewById(R.id.ad_tv_title)).getText().toString());
        ImageView qr = activity.findViewById(R.id.ad_iv_qrcode);
        // A BitmapDrawable is only present when a QR bitmap was generated for the URL extra.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        BitmapDrawable drawable = (BitmapDrawable) qr.getDrawable();
        // The test does not fix the side length; it only requires the bitmap to be square, so
        // width must equal height.
        int side = drawable.getBitmap().getWidth();
        assertEquals(side, drawable.getBitmap().getHeight());

        // This activity is built without an intent, so there is no URL and no bitmap is set.
        QrCodeActivity empty = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        assertFalse(((ImageView) empty.findViewById(R.id.ad_iv_qrcode)).getDrawable() instanceof BitmapDrawable);
    }
}
