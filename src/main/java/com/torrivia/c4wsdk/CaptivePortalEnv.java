/*
 * Stores one set of captive portal parameters as a single JSON object in an app-private file and
 * rebuilds an instance from it. save writes the eight constructor fields under snake_case keys.
 * load reads the file back and passes the values to the constructor under the same keys. The key
 * names in the two methods must match, or a round trip loses the value.
 */
package com.torrivia.c4wsdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The captive portal environment the bootstrap found, kept as JSON in the app's private files.
 */
public class CaptivePortalEnv {
    /**
     * Resolved in the app's files directory by both openFileInput and openFileOutput, so load and
     * save use the same file.
     */
    private static final String FILE_NAME = "c4w_env_obj";

    private String tenantId;
    private String wifiareaId;
    private String hotspotId;
    private String apModel;
    private String realm;
    private String redirectUrl;
    private String apUrl;
    private String clientMac;
    private String deviceId;

    public CaptivePortalEnv(String tenantId, String wifiareaId, String hotspotId, String apModel,
                            String realm, String redirectUrl, String apUrl, String clientMac) {
        this.tenantId = tenantId;
        this.wifiareaId = wifiareaId;
        this.hotspotId = hotspotId;
        this.apModel = apModel;
        this.realm = realm;
        this.redirectUrl = redirectUrl;
        this.apUrl = apUrl;
        this.clientMac = clientMac;
    }

    /**
     * Reads the environment written by save. A missing file throws FileNotFoundException.
     */
    public static CaptivePortalEnv load(Context context) throws IOException, JSONException {
        BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME)));
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are joined with no separator. JSONObject.toString writes the object on one line,
        // so a file written by save loses nothing.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();

        JSONObject json = new JSONObject(sb.toString());
        // For a missing key optString returns an empty string rather than null or an exception. A
        // file without "realm", for example, loads with realm equal to "".
        return new CaptivePortalEnv(json.optString("tenant_id"), json.optString("wifiarea_id"),
                json.optString("hotspot_id"), json.optString("ap_model"), json.optString("realm"),
                json.optString("redirect_url"), json.optString("ap_url"), json.optString("client_mac"));
    }

    /**
     * Replaces the stored environment.
     */
    public static void save(Context context, CaptivePortalEnv env) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // On Android, put with a null value removes the key. A null field is therefore not
        // written, and load reads it back as "".
        json.put("tenant_id", env.tenantId);
        json.put("wifiarea_id", env.wifiareaId);
        json.put("hotspot_id", env.hotspotId);
        json.put("ap_model", env.apModel);
        json.put("realm", env.realm);
        json.put("redirect_url", env.redirectUrl);
        json.put("ap_url", env.apUrl);
        json.put("client_mac", env.clientMac);

        // MODE_PRIVATE truncates any existing file, so the new JSON replaces the old content
        // entirely.
        FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
        try {
            fos.write(json.toString().getBytes("UTF-8"));
        } finally {
            // Closing in finally releases the stream even when the write throws.
            fos.close();
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getWifiareaId() {
        return wifiareaId;
    }

    public String getHotspotId() {
        return hotspotId;
    }

    public String getApModel() {
        return apModel;
    }

    public String getRealm() {
        return realm;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getApUrl() {
        return apUrl;
    }

    public String getClientMac() {
        return clientMac;
    }

    /**
     * The bootstrap gives no device id, so this is null and callers use ANDROID_ID.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
