/*
 * Supplies a fixed on-screen keyboard grid. The constructor builds all key labels once, each cell
 * shows one label, and a tap sends that exact label string to the listener. The listener therefore
 * has to tell the function keys apart from letters and digits by comparing against the same
 * literal strings added here.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置遥控键盘适配器
 * A-Z、0-9 加功能键：␣ 空格、⌫ 退格、CLR 清空、🔍 搜索（10 列共 4 行）
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.ViewHolder> {

    public interface OnKeyClickListener {
        void onKeyClick(String key);
    }

    /**
     * Built once and never changed afterwards. It holds 26 letters, then ten digits, then four
     * function keys: 40 in all, which is exactly four full rows at ten columns, with the function
     * keys in the last four cells.
     */
    private final List<String> keys = new ArrayList<>();
    private OnKeyClickListener listener;

    public KeyboardAdapter() {
        for (char c = 'A'; c <= 'Z'; c++) keys.add(String.valueOf(c));
        for (char c = '1'; c <= '9'; c++) keys.add(String.valueOf(c));
        // Added after the 1 to 9 loop so 0 comes after 9 rather than before 1.
        keys.add("0");
        keys.add("\u2423");
        keys.add("\u232B");
        keys.add("CLR");
        keys.add("\uD83D\uDD0D");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_keyboard_key, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String key = keys.get(position);
        holder.tvKey.setText(key);
        // The click is attached to the key TextView, not to itemView. The listener is read when
        // the tap happens, so setting it after binding still works.
        holder.tvKey.setOnClickListener(v -> {
            if (listener != null) listener.onKeyClick(key);
        });
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvKey;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvKey = itemView.findViewById(R.id.tv_key);
        }
    }
}
