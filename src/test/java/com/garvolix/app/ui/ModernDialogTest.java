/*
 * Exercises ModernDialog's static helpers on a plain Activity: the input dialog starts with the
 * given text, hands the edited text to its callback on confirm and then closes; the selection
 * dialog marks the current index with a "▶ " prefix and reports the clicked index; the confirm
 * dialog runs its positive callback when its positive button is clicked.
 */
package com.garvolix.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModernDialogTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly built
     * activity to host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void inputReturnsTypedText() {
        AtomicReference<String> result = new AtomicReference<>();
        ModernDialog.showInput(activity, "CMS 地址", "http://", result::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.dialog_input_edit);
        assertEquals("http://", edit.getText().toString());
        edit.setText("http://localhost:8080");
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("http://localhost:8080", result.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectionMarksCurrentItemAndCallsBackChoice() {
        AtomicInteger chosen = new AtomicInteger(-1);
        // Current index 1 is the entry that gets the marker prefix; the callback receives the
        // clicked index, not the current one.
        ModernDialog.showSelection(activity, "选择线路", new String[]{"线路1", "线路2"}, 1, chosen::set);
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        assertEquals("线路1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("▶ 线路2", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(0, chosen.get());

        AtomicInteger confirmed = new AtomicInteger();
        // No callback is passed for the negative button; only the positive one is exercised.
        ModernDialog.showConfirm(activity, "退出应用？", confirmed::incrementAndGet, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(1, confirmed.get());
    }
}
