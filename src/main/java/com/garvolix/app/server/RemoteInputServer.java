/*
 * Runs a small HTTP and WebSocket server that lets a browser on another device act as a remote
 * keyboard. Plain HTTP requests get an embedded page whose script opens a WebSocket back to the
 * same host. Frames sent from that page are parsed into either text or commands and passed to the
 * listener given at construction. The listener is the only state shared between the server and its
 * sockets.
 */
package com.garvolix.app.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.logging.Logger;

public class RemoteInputServer extends NanoWSD {
    private static final Logger LOG = Logger.getLogger(RemoteInputServer.class.getName());
    /**
     * Set once in the constructor and read by every open socket. It may be null, in which case
     * incoming frames are parsed and then dropped.
     */
    private final OnInputListener listener;

    /**
     * Callbacks that receive the payload of incoming frames, with the routing prefix removed.
     */
    public interface OnInputListener {
        /**
         * Receives the whole current contents of the page's text area on every edit, not only the
         * changed characters. An empty field arrives as an empty string.
         */
        void onTextReceived(String text);
        /**
         * The page only ever sends ENTER, from its button, but any text after the prefix is passed
         * through unchanged.
         */
        void onCommand(String command);
    }

    public RemoteInputServer(int port, OnInputListener listener) {
        super(port);
        this.listener = listener;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        // Each handshake gets its own socket instance, and all of them report to the shared
        // listener.
        return new RemoteInputWebSocket(handshake);
    }

    @Override
    public Response serveHttp(IHTTPSession session) {
        // Every non-WebSocket request gets the same page, whatever its path or method. The page's
        // script connects to "/ws" on the same host and reconnects two seconds after each close.
        return NanoHTTPD.newFixedLengthResponse(HTML_PAGE);
    }

    /**
     * Inner rather than static so that it can reach the outer listener.
     */
    private class RemoteInputWebSocket extends WebSocket {
        public RemoteInputWebSocket(IHTTPSession handshakeRequest) {
            super(handshakeRequest);
        }

        @Override
        protected void onOpen() {
            LOG.info("WebSocket Opened");
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            // The close code and reason are not recorded, and closing does not notify the
            // listener.
            LOG.info("WebSocket Closed");
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            // The page only sends text frames, so the payload is read as a string.
            String text = message.getTextPayload();
            // Frames without either prefix are silently ignored.
            if (text.startsWith("TEXT:")) {
                // Skips the five characters of "TEXT:". For example, "TEXT:hello" becomes "hello",
                // and "TEXT:" alone becomes "".
                String content = text.substring(5);
                if (listener != null) {
                    listener.onTextReceived(content);
                }
            } else if (text.startsWith("CMD:")) {
                // Skips the four characters of "CMD:", so "CMD:ENTER" becomes "ENTER".
                String cmd = text.substring(4);
                if (listener != null) {
                    listener.onCommand(cmd);
                }
            }
        }

        /**
         * Pong frames need no handling, because this server never sends pings of its own.
         */
        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        /**
         * Socket I/O errors are neither logged nor forwarded to the listener.
         */
        @Override
        protected void onException(IOException exception) {
        }
    }

    // Page with input field and send button
    private static final String HTML_PAGE = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
            "    <title>GarvoLix 遥控键盘</title>\n" +
            "    <style>\n" +
            "        body { font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif; background-color: #121212; color: #fff; display: flex; flex-direction: column; align-items: center; justify-content: center; height: 100vh; margin: 0; padding: 20px; box-sizing: border-box; }\n" +
            "        h2 { margin-bottom: 20px; color: #00D4FF; }\n" +
            "        textarea { width: 100%; height: 150px; background: #1E1E1E; border: 2px solid #333; border-radius: 12px; color: #fff; font-size: 18px; padding: 15px; box-sizing: border-box; resize: none; outline: none; transition: border-color 0.3s; }\n" +
            "        textarea:focus { border-color: #00D4FF; }\n" +
            "        .status { margin-top: 15px; font-size: 14px; color: #888; }\n" +
            "        .btn-send { margin-top: 20px; background: #00D4FF; color: #000; border: none; padding: 12px 30px; font-size: 16px; font-weight: bold; border-radius: 25px; cursor: pointer; width: 100%; max-width: 300px; }\n" +
            "        .btn-send:active { transform: scale(0.98); opacity: 0.9; }\n" +
            "    </style>\n" +
            "</head>\n" +
            "<body>\n" +
            "    <h2>📺 TV 遥控输入</h2>\n" +
            "    <textarea id=\"input\" placeholder=\"在此处输入文字...\"></textarea>\n" +
            "    <button class=\"btn-send\" onclick=\"sendSearch()\">Go / 搜索</button>\n" +
            "    <div class=\"status\" id=\"status\">正在连接...</div>\n" +
            "\n" +
            "    <script>\n" +
            "        const input = document.getElementById('input');\n" +
            "        const status = document.getElementById('status');\n" +
            "        let ws;\n" +
            "\n" +
            "        function connect() {\n" +
            "            ws = new WebSocket('ws://' + window.location.host + '/ws');\n" +
            "            \n" +
            "            ws.onopen = () => {\n" +
            "                status.textContent = '✅ 已连接';\n" +
            "                status.style.color = '#4CAF50';\n" +
            "                input.focus();\n" +
            "            };\n" +
            "            \n" +
            "            ws.onclose = () => {\n" +
            "                status.textContent = '❌ 连接断开';\n" +
            "                status.style.color = '#F44336';\n" +
            "                setTimeout(connect, 2000);\n" +
            "            };\n" +
            "\n" +
            "            ws.onerror = (e) => {\n" +
            "                console.error(e);\n" +
            "            };\n" +
            "        }\n" +
            "\n" +
            "        input.addEventListener('input', () => {\n" +
            "            if (ws && ws.readyState === WebSocket.OPEN) {\n" +
            "                ws.send('TEXT:' + input.value);\n" +
            "            }\n" +
            "        });\n" +
            "\n" +
            "        function sendSearch() {\n" +
            "            if (ws && ws.readyState === WebSocket.OPEN) {\n" +
            "                ws.send('CMD:ENTER');\n" +
            "                // input.value = ''; // Optional: clear after send\n" +
            "            }\n" +
            "        }\n" +
            "\n" +
            "        connect();\n" +
            "    </script>\n" +
            "</body>\n" +
            "</html>";
}
