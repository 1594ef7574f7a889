// Stand-in for Apache Cordova 2.x's PluginManager (org.apache.cordova.api.PluginManager; not on Maven
// Central): the native plugins named in the app's res/xml/config.xml (<plugin name value>), each made on
// its first call, and exec, where the page's cordova.exec(success, fail, service, action, args) arrives.
// Without a web view, each call's answer stays on its CallbackContext, which the host keeps by callback id.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaInterface ctx;

    private final Map<String, String> classes = new HashMap<String, String>();

    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    /** Each call of the page by its callback id. */
    public final Map<String, CallbackContext> calls = new HashMap<String, CallbackContext>();

    public PluginManager(CordovaInterface ctx) {
        this.ctx = ctx;
        loadPlugins();
    }

    /** Reads the plugin names and classes from res/xml/config.xml, as Cordova does. */
    private void loadPlugins() {
        Activity activity = ctx.getActivity();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    // The onload attribute is ignored, so every plugin is made on its first call.
                    classes.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading config.xml", e);
        } finally {
            xml.close();
        }
    }

    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && classes.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(classes.get(service)).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "making plugin " + service, e);
                return null;
            }
            // Cordova calls initialize(ctx, webView) here; this stub only sets cordova.
            plugin.cordova = ctx;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** A call from the page: rawArgs is the JSON text of its argument array. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId);
        calls.put(callbackId, callbackContext);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found");
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.error("Invalid action");
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error");
        }
    }
}
