/*
 * Opens the remote-input dialog on a bare Activity, then plays the phone side with OkHttp: it
 * fetches the page from port 8888 and sends a TEXT: and a CMD: message on /ws. The listener
 * collects both into CopyOnWriteArrayLists so they can be filled from another thread. The test
 * ends by checking that ENTER closed the dialog.
 */
package com.garvolix.app.util;

import android.app.Activity;
import android.app.Dialog;

import com.garvolix.app.TestEnv;
import com.garvolix.app.server.RemoteInputServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 手机遥控输入：8888 端口的网页与 /ws 上的 TEXT:/CMD: 消息 */
@RunWith(RobolectricTestRunner.class)
public class RemoteInputHelperTest {

    @Test
    public void phonePageAndWebSocketReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> texts = new CopyOnWriteArrayList<>();
        List<String> commands = new CopyOnWriteArrayList<>();
        // The page request follows at once, so the server must already be listening when
        // showRemoteInput returns.
        RemoteInputHelper.showRemoteInput(activity, new RemoteInputServer.OnInputListener() {
            @Override public void onTextReceived(String text) { texts.add(text); }
            @Override public void onCommand(String command) { commands.add(command); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        OkHttpClient client = new OkHttpClient();
        try (Response page = client.newCall(new Request.Builder().url("http://localhost:8888/").build()).execute()) {
            // The page only has to mention /ws, the socket path the phone side connects to.
            assertTrue(page.body().string().contains("/ws"));
        }
        client.newWebSocket(new Request.Builder().url("ws://localhost:8888/ws").build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                ws.send("TEXT:流浪地球");
                ws.send("CMD:ENTER");
            }
        });
        // ENTER is sent after the text on the same socket, so once it arrives the text is expected
        // to be there already.
        TestEnv.waitFor(() -> commands.contains("ENTER"));
        assertEquals(List.of("流浪地球"), texts);
        // ENTER 之后对话框关闭，服务随之停止
        assertFalse(dialog.isShowing());
    }
}
