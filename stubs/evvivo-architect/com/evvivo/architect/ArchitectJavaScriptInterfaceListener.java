// Stand-in for the AR SDK's JavaScript-interface listener (data sent by the AR world's JavaScript).
package com.evvivo.architect;

import org.json.JSONObject;

/**
 * Receives what the AR world's JavaScript sends to the app, as JSON, on the UI thread.
 */
public interface ArchitectJavaScriptInterfaceListener {

    void onJSONObjectReceived(JSONObject jsonObject);
}
