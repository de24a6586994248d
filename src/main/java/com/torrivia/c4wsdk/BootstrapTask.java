/*
 * Runs captive-portal discovery on an AsyncTask. doInBackground probes a fixed URL without
 * following redirects, follows up to ten "url=" links found in the returned pages until a portal
 * host appears, and returns an ApiResponse holding that portal URL or an error. onPostExecute
 * hands the result to handleResult on the main thread, which either reports straight to the
 * caller's ResultCallback or starts ApiTask.startBootstrap with the portal URL. The nested
 * callback writes the portal environment and the login and logout form descriptions through
 * CaptivePortalEnv and FormRequest, and only then reports success to the caller.
 */
package com.torrivia.c4wsdk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to take care of the Bootstrap process (AsyncTask).
 */
public class BootstrapTask extends AsyncTask<String, Integer, ApiResponse> {

    /**
     * Used by handleResult to start the second stage and to persist its results; the callback
     * receives the final outcome of both stages.
     */
    private Context context;
    private ResultCallback callback;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ApiResponse doInBackground(String... apiArgs) {
        return runBootstrap(apiArgs);
    }

    @SuppressWarnings("unchecked")
    private Map fetchUrl(String urlString) throws IOException {

        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod("GET");
        urlConnection.setInstanceFollowRedirects(false);

        StringBuilder res  = new StringBuilder();
        BufferedReader input;
        // getResponseCode connects and reads the status first. HttpURLConnection returns a null
        // error stream when the server sent no error body, so the normal stream is read only in
        // that case, and error pages such as a 404 body are still captured.
        int statusCode = urlConnection.getResponseCode();
        InputStream errorStream = urlConnection.getErrorStream();
        if (errorStream == null) {
            // there's no error
            input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        } else {
            input = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
        }
        String actualUrl = urlConnection.getURL().toString();
        String url_location = (statusCode == 302) ? urlConnection.getHeaderField("Location") : "";
        // a redirect towards the portal wins over the current url
        String redirect_url = isPortalUrl(url_location) ? url_location : actualUrl;
        String inputLine;
        try {
            while ((inputLine = input.readLine()) != null){
                res.append(inputLine);
            }
        } finally {
            input.close();
            urlConnection.disconnect();
        }
        String resultHtml = res.toString();

        Map responseMap = new HashMap();
        responseMap.put("status", statusCode);
        responseMap.put("redirect_url", redirect_url);
        responseMap.put("response", resultHtml);

        return responseMap;
    }

    /**
     * Matches the host exactly, or as a subdomain of either portal domain, ignoring case; null,
     * empty or malformed input returns false. For example, guest.Splash.portal.example matches,
     * but evilsplash.portal.example does not, because the suffix check needs the leading dot.
     */
    private static boolean isPortalUrl(String urlString) {
        if (urlString == null) {
            return false;
        }
        try {
            String host = new URL(urlString).getHost().toLowerCase(Locale.ROOT);
            return host.equals("splash.portal.example") || host.endsWith(".splash.portal.example")
                    || host.equals("splashtest.portal.example") || host.endsWith(".splashtest.portal.example");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public BootstrapTask(Context context, ResultCallback cb) {
        this.context = context;
        this.callback = cb;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(ApiResponse responseObject) {
        handleResult(responseObject);
    }


    protected ApiResponse runBootstrap(String... apiArgs) {

        ApiResponse response = null;
        try {
            Map<String, Object> resultFetchUrl = fetchUrl("http://appsdk.redirect.example");
            int statusCode = (int) resultFetchUrl.get("status");
            String redirect_url = (String) resultFetchUrl.get("redirect_url");
            String resultHtml = (String) resultFetchUrl.get("response");
            if (null != response) {
                // We have an error, return this ApiResponse
                return response;
            } else if (statusCode >= 400) {
                // HTTP error, return ApiResponse
                String errorMessage = "Impossible to perform the bootstrap; status code: " + statusCode;
                // A 4xx or 5xx on the first probe stops here with PORTAL_HTTP_ERROR and carries
                // the HTTP status as the response code, with no further requests.
                ApiError error = new ApiError(ApiError.PORTAL_HTTP_ERROR, errorMessage);
                return new ApiResponse(statusCode, error, null);
            }
            // When the first page contains both marker strings, the task returns a success body
            // under the END_BOOTSTRAP_NO_REDIRECT code, which handleResult reports without a
            // second stage. The thrown exception only jumps to the empty catch, so that the
            // redirect search below runs.
            try {
                //check if it is already connect to wifi
                if (!resultHtml.contains("Splashportal for Guest WiFi") || !resultHtml.contains("article")) {
                    throw new Exception();
                }
                JSONObject noErrorJSON = new JSONObject();
                noErrorJSON.put("status", "success");
                noErrorJSON.put("data", null);
                response = new ApiResponse(ApiError.END_BOOTSTRAP_NO_REDIRECT, noErrorJSON, null);
                return response;
            } catch (Exception E) {

            }
            //check if it won't redirect to portal
            int count = 0;
            while (!isPortalUrl(redirect_url) && count < 10) {
                count++;
                Pattern regex = Pattern.compile("url=(.*?)[' \"]");
                Matcher regexMatcher = regex.matcher(resultHtml);
                if (regexMatcher.find()) {
                    resultFetchUrl = fetchUrl(regexMatcher.group(1));
                    int pageStatusCode = (int) resultFetchUrl.get("status");
                    // A failing page in the chain returns that page's status, not the first
                    // probe's.
                    if (pageStatusCode >= 400) {
                        String errorMessage = "Impossible to perform the bootstrap; status code: " + pageStatusCode;
                        ApiError error = new ApiError(ApiError.PORTAL_HTTP_ERROR, errorMessage);
                        return new ApiResponse(pageStatusCode, error, null);
                    }
                    redirect_url = (String) resultFetchUrl.get("redirect_url");
                    resultHtml = (String) resultFetchUrl.get("response");
                }

            }
            // If ten passes bring no portal host, the bootstrap fails with PORTAL_HTTP_ERROR; the
            // response code is still the first probe's status.
            if (!isPortalUrl(redirect_url)) {
                String errorMessage = "impossible find the info about the network ";
                ApiError error = new ApiError(ApiError.PORTAL_HTTP_ERROR, errorMessage);
                return new ApiResponse(statusCode, error, null);
            }
            JSONObject urlJSON = new JSONObject();
            urlJSON.put("redirect_url", redirect_url);
            // Success carries only the portal URL, under the first probe's status code;
            // handleResult reads it back from the "redirect_url" key.
            response = new ApiResponse(statusCode, urlJSON, null);

        } catch (Exception e) {
            // Error, return ApiResponse
            response = new ApiResponse(1000, e, null);
        }

        return response;
    }

    protected void reportProgress(Integer... args) {
    }

    /**
     * Errors go straight to the callback, and the END_BOOTSTRAP_NO_REDIRECT code means no portal
     * stage is needed. Any other success starts the second stage with the stored portal URL.
     */
    protected void handleResult(ApiResponse response) {
        if (response.hasError()) {
            callback.onError(response.getRequestError());
        } else {
            if (response.getResponseCode() == ApiError.END_BOOTSTRAP_NO_REDIRECT) {
                callback.onSuccess(response);
            } else {
                try {
                    final String redirectUrl = response.getResponseJson().getString("redirect_url");

                    ApiTask.startBootstrap(this.context, redirectUrl, new ResultCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            try {
                                // Absent env keys become empty strings, but a missing data or env
                                // object throws and is reported as REQUEST_EXECUTION_FAILED. The
                                // seventh constructor argument is the portal URL found by this
                                // task, not a value from env.
                                JSONObject env = response.getResponseJson().getJSONObject("data").getJSONObject("env");
                                final CaptivePortalEnv captivePortalEnv =
                                        new CaptivePortalEnv(
                                                env.has("tenant_id") ? env.getString("tenant_id") : "",
                                                env.has("wifiarea_id") ? env.getString("wifiarea_id") : "",
                                                env.has("hotspot_id") ? env.getString("hotspot_id") : "",
                                                env.has("ap_model") ? env.getString("ap_model") : "",
                                                env.has("realm") ? env.getString("realm") : "",
                                                env.has("redirect_url") ? env.getString("redirect_url") : "",
                                                redirectUrl,
                                                env.has("client_mac") ? env.getString("client_mac") : ""
                                        );
                                // The environment is saved before the form objects are parsed. A
                                // missing login or logout object therefore still leaves the
                                // environment stored, while the caller receives onError.
                                CaptivePortalEnv.save(context, captivePortalEnv);

                                JSONObject loginForm = response.getResponseJson().getJSONObject("data").getJSONObject("login");
                                // action_url is required; form, params and hidden_params fall back
                                // to empty JSON when absent. The logout form below follows the
                                // same rules under its own storage key.
                                FormRequest loginFormObj =
                                        new FormRequest(
                                                loginForm.getString("action_url"),
                                                loginForm.has("form") ? loginForm.getJSONObject("form") : new JSONObject(),
                                                loginForm.has("params") ? loginForm.getJSONObject("params") : new JSONObject(),
                                                loginForm.has("hidden_params") ? loginForm.getJSONArray("hidden_params") : new JSONArray()
                                        );
                                FormRequest.save(context, "c4w_form_login_obj", loginFormObj);

                                JSONObject logoutForm = response.getResponseJson().getJSONObject("data").getJSONObject("logout");
                                FormRequest logoutFormObj =
                                        new FormRequest(
                                                logoutForm.getString("action_url"),
                                                logoutForm.has("form") ? logoutForm.getJSONObject("form") : new JSONObject(),
                                                logoutForm.has("params") ? logoutForm.getJSONObject("params") : new JSONObject(),
                                                logoutForm.has("hidden_params") ? logoutForm.getJSONArray("hidden_params") : new JSONArray()
                                        );
                                FormRequest.save(context, "c4w_form_logout_obj", logoutFormObj);

                                callback.onSuccess(response);
                            } catch (Exception e) {
                                ApiError error = new ApiError(ApiError.REQUEST_EXECUTION_FAILED, e.getMessage());
                                callback.onError(error);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            // Errors from the second stage are passed through unchanged.
                            callback.onError(error);
                        }
                    });
                } catch (Exception e) {
                    // Covers a success body without a "redirect_url" string, and any exception
                    // raised while calling ApiTask.startBootstrap.
                    ApiError error = new ApiError(ApiError.REQUEST_EXECUTION_FAILED, e.getMessage());
                    callback.onError(error);
                }

            }
        }
    }
}
