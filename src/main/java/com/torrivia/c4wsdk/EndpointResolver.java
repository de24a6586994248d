/*
 * Chooses the base URL on which every ApiTask JSON request and its apiauth path are built, and
 * logs which environment was picked.
 */
package com.torrivia.c4wsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class EndpointResolver {

	/**
	 * Reads the manifest meta-data com.torrivia.c4wsdk.api_test_env. Only the exact value "yes"
	 * selects the plain-HTTP test host. An absent or different value, or NameNotFoundException,
	 * gives the HTTPS production host.
	 */
	public static String getBaseUrl( Context context ){
        String baseUrl;
        try {
            // GET_META_DATA is needed for metaData to be filled; without it, the bundle is null
            // and production is always chosen.
            ApplicationInfo ap = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ap.metaData;
            // A null bundle, when the app declares no meta-data at all, is handled the same as an
            // absent flag.
            String apiTest = bundle == null ? null : bundle.getString("com.torrivia.c4wsdk.api_test_env");

                if (apiTest == null) {
                    DebugLog.logMessageWithTag("C4W_SDK", "Production Environment");
                    baseUrl = "https://api.portal-service.example";
                } else {
                    if (apiTest.equals("yes")) {
                        DebugLog.logMessageWithTag("C4W_SDK", "Test01 Environment");
                        baseUrl = "http://apitest01.portal-service.example";
                    } else {
                        DebugLog.logMessageWithTag("C4W_SDK", "Production Environment");
                        baseUrl = "https://api.portal-service.example";
                    }
                }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logMessageWithTag("C4W_SDK", "Production Environment");
            baseUrl = "https://api.portal-service.example";
        }

			
		return baseUrl;
	}
}
