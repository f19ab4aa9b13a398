/*
 * Static helpers that build and show custom dialogs from layout resources: a two-button confirm, a
 * list with a marked current item, a plain list, and a text input that can also be filled
 * remotely. Each helper creates a new untitled Dialog, inflates its own layout and gives the
 * window a transparent background. Every button or item dismisses the dialog first and then calls
 * its listener. Listeners may be null, in which case the dialog just closes.
 */
package com.garvolix.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.app.R;
import com.garvolix.app.server.RemoteInputServer;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.RemoteInputHelper;

public class ModernDialog {

    /**
     * No-argument callback used for the confirm and cancel buttons.
     */
    public interface OnClickListener {
        void onClick();
    }

    public interface OnInputListener {
        void onInput(String text);
    }

    /**
     * Receives the zero-based index into the items array that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static void showConfirm(Context context, String title, OnClickListener confirmListener,
            OnClickListener cancelListener) {
        // Short form with no message body and fixed confirm and cancel labels.
        showConfirm(context, title, null, "确定", "取消", confirmListener, cancelListener);
    }

    public static void showConfirm(Context context, String title, String content, String confirmText,
            String cancelText, OnClickListener confirmListener, OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_modern_confirm, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the window to its content instead of the default dialog width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView tvTitle = view.findViewById(R.id.dialog_title);
        tvTitle.setText(title);

        TextView tvMessage = view.findViewById(R.id.dialog_message);
        // A null or empty content hides the message view entirely rather than leaving a blank gap.
        if (content != null && !content.isEmpty()) {
            tvMessage.setText(content);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        TextView tvConfirm = view.findViewById(R.id.dialog_btn_positive);
        TextView tvCancel = view.findViewById(R.id.dialog_btn_negative);

        tvConfirm.setText(confirmText);
        tvCancel.setText(cancelText);

        // 焦点高亮样式（文字颜色，TV 端附加缩放）
        final boolean isTV = DeviceUtils.isTV(context);
        // Focused buttons switch to black text. On losing focus, confirm switches to 0xFF00D4FF
        // and cancel to 0xFFCCCCCC. TV devices also scale the focused button to 1.04x.
        tvConfirm.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvConfirm.setTextColor(Color.BLACK);
                if (isTV) {
                    v.setScaleX(1.04f);
                    v.setScaleY(1.04f);
                }
            } else {
                tvConfirm.setTextColor(0xFF00D4FF);
                if (isTV) {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
            }
        });
        tvCancel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvCancel.setTextColor(Color.BLACK);
                if (isTV) {
                    v.setScaleX(1.04f);
                    v.setScaleY(1.04f);
                }
            } else {
                tvCancel.setTextColor(0xFFCCCCCC);
                if (isTV) {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
            }
        });

        // dismiss runs before the callback, so anything the callback opens or finishes happens
        // after this dialog is already closing.
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (confirmListener != null)
                confirmListener.onClick();
        });
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (cancelListener != null)
                cancelListener.onClick();
        });

        // TV 端默认聚焦确认按钮
        if (isTV) {
            // Deferred with post so focus is requested once the dialog's views are attached. The
            // highlight is also applied directly, so the confirm button looks focused from the
            // start.
            tvConfirm.post(() -> {
                tvConfirm.requestFocus();
                // 确保初始状态就是选中态
                tvConfirm.setTextColor(Color.BLACK);
                tvConfirm.setScaleX(1.04f);
                tvConfirm.setScaleY(1.04f);
            });
        }

        dialog.show();
    }

    public static void showSelection(Context context, String title, String[] items, int selectedIndex,
            OnItemClickListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_modern_list, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = view.findViewById(R.id.dialog_list_title);
        tvTitle.setText(title);

        LinearLayout container = view.findViewById(R.id.dialog_list_container);

        for (int i = 0; i < items.length; i++) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_modern_list_item, container,
                    false);

            String text = items[i];
            // Example: items {"A","B"} with selectedIndex 1 show "A" and "▶ B", the second in the
            // primary colour.
            if (i == selectedIndex) {
                text = "▶ " + text;
                tv.setTextColor(context.getResources().getColor(R.color.primary));
            }

            tv.setText(text);

            final int pos = i;
            tv.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null)
                    listener.onItemClick(pos);
            });

            container.addView(tv);

            // Focus goes to the selected item, or to the first item when selectedIndex is -1; any
            // other out-of-range value leaves focus unrequested.
            if (i == selectedIndex || (selectedIndex == -1 && i == 0)) {
                tv.requestFocus();
            }
        }

        dialog.show();
    }

    /**
     * 列表对话框（标题加列表项）
     */
    public static void showList(Context context, String title, String[] items, OnItemClickListener listener) {
        // Same layout and dismiss-then-callback flow as showSelection, but no item is marked and
        // focus starts on the first entry.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_modern_list, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = view.findViewById(R.id.dialog_list_title);
        tvTitle.setText(title);

        LinearLayout container = view.findViewById(R.id.dialog_list_container);

        for (int i = 0; i < items.length; i++) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_modern_list_item, container,
                    false);

            tv.setText(items[i]);

            final int pos = i;
            tv.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null)
                    listener.onItemClick(pos);
            });

            container.addView(tv);

            // 聚焦第一项
            if (i == 0) {
                tv.requestFocus();
            }
        }

        dialog.show();
        dialog.show();
    }

    /**
     * 文本输入对话框
     * @param title 标题
     * @param initialText 初始文本
     * @param listener 回调
     */
    public static void showInput(Context context, String title, String initialText, OnInputListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_modern_input, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = view.findViewById(R.id.dialog_input_title);
        tvTitle.setText(title);

        EditText etInput = view.findViewById(R.id.dialog_input_edit);
        if (initialText != null) {
            etInput.setText(initialText);
            // Puts the cursor after the prefilled text so typing appends to it.
            etInput.setSelection(initialText.length());
        }

        TextView btnConfirm = view.findViewById(R.id.dialog_btn_confirm);
        TextView btnCancel = view.findViewById(R.id.dialog_btn_cancel);

        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // The text is read at click time, so it includes anything filled in through the remote
            // input below.
            if (listener != null)
                listener.onInput(etInput.getText().toString());
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        
        // 扫码输入
        TextView btnQr = view.findViewById(R.id.dialog_btn_qr);
        // The QR button is optional in the layout. When present, it opens the remote input, and
        // received text replaces the field's contents with the cursor moved to the end.
        if (btnQr != null) {
            btnQr.setOnClickListener(v -> {
                RemoteInputHelper.showRemoteInput(context, new RemoteInputServer.OnInputListener() {
                    @Override
                    public void onTextReceived(String text) {
                        etInput.setText(text);
                        etInput.setSelection(etInput.getText().length());
                    }
                    @Override
                    public void onCommand(String command) {
                        if ("ENTER".equals(command)) {
                        }
                    }
                });
            });
        }

        etInput.requestFocus();
        dialog.show();
    }
}
