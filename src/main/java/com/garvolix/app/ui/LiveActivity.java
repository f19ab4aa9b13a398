/*
 * Acts only as a forwarding entry point: onCreate starts LiveTVActivity and then finishes itself,
 * so it does not stay on the back stack.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.app.ui.live.LiveTVActivity;

public class LiveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Redirect to LiveTVActivity
        startActivity(new Intent(this, LiveTVActivity.class));
        finish();
    }
}
