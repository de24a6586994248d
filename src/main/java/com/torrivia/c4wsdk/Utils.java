/*
 * Static helpers for SDK requests: a check for a stored captive-portal environment, a builder that
 * merges device, app and stored portal fields into the JSON request body, and a readable
 * device-model string. buildRequestParams relies on CaptivePortalEnv.load, so the portal fields
 * appear only after a bootstrap has saved an environment.
 */
package com.torrivia.c4wsdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Utils extends Application {

    /**
     * Any failure of CaptivePortalEnv.load counts as no environment, not only a missing file.
     */
    public static boolean hasEnvironment(Context context) {
        try {
            CaptivePortalEnv.load(context);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch(Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static JSONObject buildRequestParams(Map fields, Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        fields.put("os", "android");
        fields.put("device_id", deviceId);
        try {
            // add captive portal env, if exist
            try {
                CaptivePortalEnv env = CaptivePortalEnv.load(context);
                fields.put("tenant_id", env.getTenantId());
                fields.put("wifiarea_id", env.getWifiareaId());
                fields.put("hotspot_id", env.getHotspotId());
                fields.put("ap_model", env.getApModel());
                fields.put("ap_url", env.getApUrl());
                fields.put("client_mac", env.getClientMac());
                fields.put("realm", env.getRealm());
            } catch (Exception e) {
                Log.e("C4W_SDK", "c4w env variables NOT FOUND");
            }

            // add application metadata
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // When there is no meta-data bundle, app_key is put as null instead of failing.
            String appKey = ai.metaData != null ? ai.metaData.getString("com.torrivia.c4wsdk.app_key_auth") : null;
            fields.put("app_key", appKey);
            fields.put("sdk_version", "0_1.0.3");
            fields.put("app_bundle", context.getPackageName());

            // add device params
            Map deviceInfo = new HashMap();
            deviceInfo.put("device_model", getDeviceModel());
            deviceInfo.put("device_lang", Locale.getDefault().getDisplayLanguage());
            deviceInfo.put("device_vendor_id", deviceId);
            deviceInfo.put("device_api_version", "" + Build.VERSION.SDK_INT);
            fields.put("device_info", deviceInfo);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logMessageWithTag("C4W_SDK", "meta-data com.torrivia.c4wsdk.app_key_auth NOT FOUND");
        } catch (NullPointerException e) {
            DebugLog.logMessageWithTag("C4W_SDK", e.getMessage());
        }

        DebugLog.logMessageWithTag("C4W_SDK", "[REQUEST PARAMS]: " + new JSONObject(fields).toString());
        return new JSONObject(fields);
    }

    /**
     * For example, manufacturer samsung with model SM-G960F gives "Samsung SM-G960F". When the
     * model already starts with the manufacturer name (a case-sensitive check), only the model is
     * used, so the name is not repeated.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of the string and the first letter after each whitespace, and
     * leaves all other characters as they are. A non-letter does not clear the flag, so "1st gen"
     * becomes "1St Gen". Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String s){
        if(!TextUtils.isEmpty(s)){
            char[] chars = s.toCharArray();
            String output = "";
            boolean capitalizeNext = true;
            for (char c : chars) {
                if (capitalizeNext && Character.isLetter(c)) {
                    output += Character.toUpperCase(c);
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                output += c;
            }
            return output;
        }
        return s;
    }
}
