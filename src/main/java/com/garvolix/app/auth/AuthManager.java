/*
 * Keeps this install's activation state and a device identifier in private SharedPreferences, and
 * asks a CMS server to activate with a code or to recheck authorization. The constructor settles
 * the device ID once. activate and checkStatus send that ID to the server asynchronously. On a
 * reply whose JSON has code 1, they store the activated flag that isActivated reads back.
 * checkStatus also clears the flag when the server answers successfully with any other code, while
 * network or HTTP errors leave it as it was. Results reach the caller only through AuthCallback,
 * on OkHttp's background thread.
 */
package com.garvolix.app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.garvolix.app.util.NetworkUtils;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthManager {

    private static final String TAG = "AuthManager";
    private static final String PREF_NAME = "auth_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_ACTIVATED = "is_activated";

    private final SharedPreferences prefs;
    private final Context context;
    private String deviceId;

    public AuthManager(Context context) {
        // The application context is kept so that holding this object does not pin an Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        initDeviceId();
    }

    /**
     * Prefers the platform ANDROID_ID. Only when it is missing, empty or equal to one fixed
     * rejected value does it fall back to a UUID stored under KEY_DEVICE_ID, creating and saving
     * one on first use, so the fallback ID stays the same across launches.
     */
    private void initDeviceId() {
        // 1. Try ANDROID_ID (Standard Android ID)
        try {
            this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "Error getting ANDROID_ID", e);
        }

        // 2. Check if ID is valid (not null, not empty, not the common bug ID)
        if (this.deviceId == null || this.deviceId.isEmpty() || this.deviceId.equals("9774d56d682e549c")) {
            // 3. Try SharedPreferences (Persisted UUID)
            this.deviceId = prefs.getString(KEY_DEVICE_ID, null);

            if (this.deviceId == null) {
                // 4. Generate new UUID
                this.deviceId = UUID.randomUUID().toString();
                // apply() writes to disk asynchronously, but the new value is readable from prefs
                // at once.
                prefs.edit().putString(KEY_DEVICE_ID, this.deviceId).apply();
            }
        }
    }

    public boolean isActivated() {
        return prefs.getBoolean(KEY_ACTIVATED, false);
    }

    public void setActivated(boolean activated) {
        prefs.edit().putBoolean(KEY_ACTIVATED, activated).apply();
    }

    /**
     * Posts code and device_id as a form to cmsUrl plus /api.php/auth/activate and returns at
     * once. cmsUrl is joined as given, so a trailing slash on it gives a double slash in the path.
     */
    public void activate(String code, String cmsUrl, AuthCallback callback) {
        OkHttpClient client = NetworkUtils.getDoHClient();

        FormBody body = new FormBody.Builder()
                .add("code", code)
                .add("device_id", deviceId)
                .build();

        String fullUrl = cmsUrl + "/api.php/auth/activate";

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once here; any exception from reading or parsing it ends in
                    // the catch below and is reported through onError.
                    String responseData = response.body().string();
                    if (response.isSuccessful()) {
                        // Check for "code": 1 in JSON
                        if (isSuccessCode(responseData)) {
                            // The flag is stored before onSuccess so that the callback already
                            // sees isActivated() as true.
                            setActivated(true);
                            callback.onSuccess("Activation Successful");
                        } else {
                            callback.onError("Activation Failed: " + extractMessage(responseData));
                        }
                    } else {
                        callback.onError("Server Error: " + response.code());
                    }
                } catch (Exception e) {
                    callback.onError("Error parsing response: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends device_id as a query parameter; unlike activate, its error messages are fixed strings
     * without details.
     */
    public void checkStatus(String cmsUrl, AuthCallback callback) {
        OkHttpClient client = NetworkUtils.getDoHClient();
        String fullUrl = cmsUrl + "/api.php/auth/check?device_id=" + deviceId;

        Request request = new Request.Builder()
                .url(fullUrl)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("Network error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    if (response.isSuccessful()) {
                        if (isSuccessCode(responseData)) {
                            setActivated(true);
                            callback.onSuccess("Authorized");
                        } else {
                            // Only a well-formed 2xx reply without code 1 revokes activation;
                            // network failures, other statuses and read errors keep the stored
                            // flag.
                            setActivated(false);
                            callback.onError("Unauthorized");
                        }
                    } else {
                        callback.onError("Server error");
                    }
                } catch (Exception e) {
                    callback.onError("Error");
                }
            }
        });
    }

    /**
     * True only when the text parses as a JSON object whose code is 1. A missing code counts as 0
     * and malformed JSON as false, so {"code":1} gives true and {"code":0} false. optInt also
     * coerces a numeric string such as "1".
     */
    private boolean isSuccessCode(String json) {
        try {
            return new JSONObject(json).optInt("code", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the msg field when the raw text contains "msg": written exactly so, with no space
     * before the colon. Otherwise, or on any parse error, it returns "Unknown error"; getString
     * turns a non-string msg into text.
     */
    private String extractMessage(String json) {
        try {
            int msgIndex = json.indexOf("\"msg\":");
            if (msgIndex != -1) {
                int start = msgIndex + 7;
                int end = json.indexOf("\"", start);
                org.json.JSONObject obj = new org.json.JSONObject(json);
                return obj.getString("msg");
            }
        } catch (Exception ignored) {
        }
        return "Unknown error";
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Both methods may run on a background thread, so implementations must switch to the main
     * thread before touching views.
     */
    public interface AuthCallback {
        void onSuccess(String message);

        void onError(String error);
    }
}
