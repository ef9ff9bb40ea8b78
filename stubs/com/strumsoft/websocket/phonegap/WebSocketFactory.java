// Stand-in for the page's WebSocket bridge (com.strumsoft.websocket.phonegap.WebSocketFactory).
// Only the constructor is used from Java; the page's WebSocket calls find no methods here.
package com.strumsoft.websocket.phonegap;

import android.os.Handler;
import android.webkit.WebView;

public class WebSocketFactory {

    public WebSocketFactory(Handler handler, WebView appView) {
    }
}
