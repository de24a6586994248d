/*
 * Sends one SDK request per task instance on an AsyncTask worker thread and hands the outcome to a
 * ResultCallback on the main thread. Most static entry points first check Utils.hasEnvironment.
 * Each entry point then builds a params map and an endpoint name and executes a task. runRequest
 * either replays a saved form through FormRequest for the ap_login, ap_logout and force_logout
 * names, or posts JSON to baseUrl/apiauth/endpoint. deliverResult splits the ApiResponse into
 * onSuccess or onError, and login chains four requests, each started from the previous one's
 * onSuccess. Failures found before a task starts reach the callback synchronously, on the calling
 * thread.
 */
package com.torrivia.c4wsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask {
    private String baseUrl;
    private String endpoint;
    private Context context;
    /**
     * Request data: for JSON endpoints it becomes the body via Utils.buildRequestParams, and for
     * form endpoints its keys are matched against the saved form's FormParam keys.
     */
    private Map params;
    /**
     * Called only from deliverResult, so it always runs on the main thread and never on the worker
     * thread.
     */
    private ResultCallback listener;

    /**
     * Every caller passes new String[0], so the varargs array really is a String[] and this cast
     * holds; runRequest ignores its contents.
     */
    protected Object doInBackground(Object[] strings) {
        return runRequest((String[])strings);
    }

    /**
     * Runs on the main thread after doInBackground; the cast holds because runRequest only returns
     * ApiResponse objects.
     */
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse)result);
    }

    protected void onProgressUpdate(Object[] values) {
        handleProgress((Integer[])values);
    }

    /**
     * Start bootstrap
     * @param context                  the application context
     * @param apRedirectUrl            the original captive portal url
     * @param listener                 the callback interface
     */
    public static void startBootstrap(Context context, String apRedirectUrl, ResultCallback listener){
        // Unlike the other entry points, this one runs without the Utils.hasEnvironment check; the
        // redirect URL goes as ap_redirect in a JSON POST to apiauth/bootstrap.
        Map params = new HashMap();
        params.put("ap_redirect", apRedirectUrl);
        final ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "bootstrap", params, context, listener);
        task.execute(new String[0]);
    }

    /**
     * Start login
     * @param context        the application context
     * @param username       the username to validate
     * @param password       the password to validate
     * @param callback       the callback interface
     */
    public static void login(final Context context, final String username, final String password, final ResultCallback callback){
        // Without a saved environment the error is delivered at once on the caller's thread, and
        // no request is made.
        if(!Utils.hasEnvironment(context)){
            ApiError error = new ApiError(701, "Problem with bootstrap");
            callback.onError(error);
        }else {
            try {
                // The return value is not used. A FileNotFoundException from this call is reported
                // as 701 and other failures as 799, all before any request starts.
                CaptivePortalEnv.load(context);

                Map params = new HashMap();
                params.put("username", username);
                params.put("password", password);

                // Step one, prelogin, sends the credentials as typed. The chain is prelogin,
                // ap_login, postauth, postlogin, and an error in any of the first three goes
                // straight to the caller and stops the chain.
                final ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "prelogin", params, context, new ResultCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            // The prelogin reply must carry data.full_username and data.password;
                            // if either is missing, the JSONException below reports 701 and no
                            // further step runs.
                            final String fullUsername = response.getResponseJson().getJSONObject("data").getString("full_username");
                            final String dataPassword = response.getResponseJson().getJSONObject("data").getString("password");

                            Map params = new HashMap();
                            params.put("username", fullUsername);
                            params.put("password", dataPassword);

                            // Step two replays the saved login form with the server-issued full
                            // username and password, not the values the user typed.
                            final ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "ap_login", params, context, new ResultCallback() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    // Step three sends the typed username alongside the full one;
                                    // no password is sent here.
                                    Map params = new HashMap();
                                    params.put("username", username);
                                    params.put("full_username", fullUsername);

                                    final ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "postauth", params, context, new ResultCallback() {
                                        @Override
                                        public void onSuccess(ApiResponse response) {
                                            Map params = new HashMap();
                                            params.put("username", username);
                                            params.put("password", dataPassword);
                                            params.put("full_username", fullUsername);

                                            // Step four passes all three values, but its callback
                                            // does nothing, so its outcome never reaches the
                                            // caller.
                                            final ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "postlogin", params, context, new ResultCallback() {
                                                public void onSuccess(ApiResponse response) {

                                                }

                                                public void onError(ApiError error) {

                                                }

                                            });
                                            task.execute(new String[0]);
                                            // The caller's onSuccess fires with the postauth
                                            // response right after postlogin is queued, without
                                            // waiting for postlogin to finish.
                                            callback.onSuccess(response);
                                        }
                                        @Override
                                        public void onError(ApiError error) {
                                            callback.onError(error);
                                        }
                                    });
                                    task.execute(new String[0]);
                                }
                                @Override
                                public void onError(ApiError error) {
                                    callback.onError(error);
                                }
                            });

                            task.execute(new String[0]);
                        } catch (JSONException e) {
                            // Reached when the prelogin reply lacks the data object or one of its
                            // two fields.
                            ApiError error = new ApiError(701, "Bootstrap NOK");
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        callback.onError(error);
                    }
                });
                task.execute(new String[0]);
            } catch (FileNotFoundException e) {
                ApiError error = new ApiError(701, "Bootstrap NOK");
                callback.onError(error);
            } catch (JSONException e) {
                ApiError error = new ApiError(799, e.getMessage());
                callback.onError(error);
            } catch (Exception e) {
                ApiError error = new ApiError(799, e.getMessage());
                callback.onError(error);
            }
        }
    }

    public static void signUpProduct(Context context, String productId, ResultCallback callback) {
        if(!Utils.hasEnvironment(context)){
            ApiError error = new ApiError(701, "Problem with bootstrap");
            callback.onError(error);
        }else {
            try {
                CaptivePortalEnv env = CaptivePortalEnv.load(context);
                String device_id = env.getDeviceId();
                // An empty or missing id from the environment falls back to the device's
                // Settings.Secure ANDROID_ID.
                if (device_id == null || device_id.isEmpty()) {
                    device_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                }

                Map signup = new HashMap();
                signup.put("productId", productId);
                signup.put("clientDeviceId", device_id);
                
                // The product id and device id sit one level down under "signup", next to the
                // fixed type sdkPassThrough.
                Map params = new HashMap();
                params.put("signup", signup);
                params.put("type", "sdkPassThrough");

                ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "sdkpassthroughsignup", params, context, callback);
                task.execute(new String[0]);
            } catch (FileNotFoundException e) {
                // Raised by CaptivePortalEnv.load when no environment file can be opened.
                ApiError error = new ApiError(701, "Are you under a valid network?");
                callback.onError(error);
            } catch (Exception e) {
                ApiError error = new ApiError(799, e.getMessage());
                callback.onError(error);
            }
        }
    }

    public static void fetchProductApp(Context context, ResultCallback callback) {
        if(!Utils.hasEnvironment(context)){
            ApiError error = new ApiError(701, "Problem with bootstrap");
            callback.onError(error);
        }else {
            Map params = new HashMap();
            // Sent with an empty params map; unlike login and signUpProduct, no environment file
            // is loaded here.
            ApiTask task = new ApiTask(EndpointResolver.getBaseUrl(context), "getproductapp", params, context, callback);
            task.execute(new String[0]);
        }
    }

    /**
     * Only the static entry points create tasks, and each one executes its task immediately, since
     * an AsyncTask instance runs at most once.
     */
    private ApiTask(String baseUrl, String endpoint, Map params, Context context, ResultCallback listener) {
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The endpoint name alone picks the path. Three names replay a saved form from app-private
     * storage, every other name is a JSON POST, and each path returns a non-null ApiResponse.
     */
    protected ApiResponse runRequest(String... strings) {
        DebugLog.logMessageWithTag("C4W_SDK","[REQUEST END POINT]: " + this.endpoint);
        ApiResponse response;

        if(endpoint.equals("ap_login")){
            response = loginRequest();
        } else if(endpoint.equals("ap_logout")){
            response = logoutRequest();
        } else if(endpoint.equals("force_logout")){
            response = forceLogoutRequest();
        } else {
            response = sendRequest();
        }

        return response;
    }

    protected void handleProgress(Integer... integers) {
    }

    /**
     * An error response goes to onError with its ApiError and anything else goes to onSuccess, so
     * exactly one listener method is called per task.
     */
    protected void deliverResult(ApiResponse result) {
        if(result.hasError()){
            listener.onError(result.getRequestError());
        }else{
            listener.onSuccess(result);
        }
    }

    /**
     * Any failure while loading or submitting, such as a form file never saved or one that fails
     * to deserialize, becomes status -1 with code 702. A failed HTTP exchange inside submit comes
     * back as its own ApiResponse instead.
     */
    private ApiResponse loginRequest(){
        ApiResponse response = null;

        try {
            FormRequest form = FormRequest.load(context, "c4w_form_login_obj");
            response = form.submit(params);
        } catch (Exception e) {
            ApiError requestError = new ApiError(702, "Impossible find the login information");
            DebugLog.logMessage(e.toString());

            response = new ApiResponse(-1, requestError, null);
        }

        return response;
    }

    private ApiResponse logoutRequest(){
        ApiResponse response = null;

        try {
            FormRequest form = FormRequest.load(context, "c4w_form_logout_obj");
            response = form.submit(params);
        } catch (Exception e) {
            ApiError requestError = new ApiError(703, "Impossible find the logout information");
            DebugLog.logMessage(e.toString());

            response = new ApiResponse(-1, requestError, null);
        }

        return response;
    }

    private ApiResponse forceLogoutRequest(){
        ApiResponse response = null;

        try {
            FormRequest form = FormRequest.load(context, "c4w_form_force_logout_obj");
            response = form.submit(params);
        } catch (Exception e) {
            // Force logout reports the same code 703 and message as ordinary logout, so the two
            // cannot be told apart by the error alone.
            ApiError requestError = new ApiError(703, "Impossible find the logout information");
            DebugLog.logMessage(e.toString());

            response = new ApiResponse(-1, requestError, null);
        }

        return response;
    }

    private ApiResponse sendRequest() {
        ApiResponse response;
        HttpURLConnection conn = null;

        // This replaces the process-wide default handler with an empty in-memory store before each
        // request. Cookies gathered by earlier requests are therefore not sent, while cookies set
        // during redirects within this request are kept.
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        String rawResponse = null;

        try {
            // For the endpoint "prelogin", the request goes to baseUrl + "/apiauth/prelogin".
            String urlString = baseUrl + "/apiauth/" + endpoint;

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setDoOutput(true);

            // The JSON body is written with the platform default charset through getBytes().
            JSONObject jsonParam = Utils.buildRequestParams(params, context);

            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // getResponseCode sends the request and waits for the status. A non-null error stream
            // marks the reply as an error, and its body is read the same way as a normal one.
            int statusCode = conn.getResponseCode();
            StringBuilder sb = new StringBuilder();
            InputStream errorStream = conn.getErrorStream();
            BufferedReader reader;

            if (errorStream == null) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            String str;

            try {
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
            } finally {
                reader.close();
            }
            rawResponse = sb.toString();

            // Success and error bodies alike must be a single JSON object; anything else raises
            // JSONException and is reported as 799 with the raw text.
            JSONObject jsonResponse = new JSONObject(rawResponse);
            if(errorStream == null ){
                response = new ApiResponse(statusCode, jsonResponse, conn);
            } else {
                // The error keeps the real HTTP status, with the server's JSON text as the
                // exception message.
                Exception e = new Exception(jsonResponse.toString());
                response = new ApiResponse(statusCode, e, conn);
            }
        } catch(JSONException e){
            // rawResponse is still null if the failure happened before the body was read
            ApiError requestError = new ApiError(799, rawResponse);
            response = new ApiResponse(799, requestError, conn);
        } catch(Exception e){
            // A bad URL, an I/O failure or no network ends here with status 799; conn is null if
            // the failure came before openConnection.
            response = new ApiResponse(799, e, conn);
        }

        DebugLog.logMessage("[RESPONSE]: " + response.toString());

        return response;
    }
}
