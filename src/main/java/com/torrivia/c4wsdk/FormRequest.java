/*
 * Holds a saved description of an HTML-style form and replays it over HTTP. A form is built from
 * JSON, written to an app-private file by save using Java serialization, and read back by load, as
 * ApiTask does before each form request. submit encodes the fixed hidden fields first, then the
 * caller's values, each mapped from a caller key to a field name. It sends them as a GET query or
 * a POST body and returns the reply as text wrapped in JSON. The inner classes are not static, so
 * each one is serialized together with its enclosing FormRequest.
 */
package com.torrivia.c4wsdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormRequest implements Serializable {
    /**
     * Target URL; for GET, the encoded fields are appended after "?".
     */
    private String actionUrl;
    private FormInfo form;
    /**
     * Maps each caller key to the field name it is sent under, in the order the JSON keys were
     * iterated.
     */
    private ArrayList<FormParam> params;
    /**
     * Fixed name/value pairs sent ahead of the caller's fields on every submission.
     */
    private ArrayList<HiddenParam> hiddenParams;

    /**
     * Reads from the app's private files directory. A name never saved throws
     * FileNotFoundException, a stored object of another class throws ClassCastException, and
     * ApiTask turns either into an error response.
     */
    public static FormRequest load(Context context, String file_name) throws IOException, ClassNotFoundException{
        FileInputStream fis = context.openFileInput(file_name);
        FormRequest form;
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            form = (FormRequest) ois.readObject();
            ois.close();
            ois.close();
        } finally {
            fis.close();
        }

        return form;
    }

    /**
     * MODE_PRIVATE replaces any earlier file with the same name; the method returns true or throws
     * IOException.
     */
    public static Boolean save(Context context, String file_name, FormRequest form) throws IOException{
        FileOutputStream fos = context.openFileOutput(file_name, context.MODE_PRIVATE);
        try {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(form);
            os.close();
        } finally {
            fos.close();
        }

        return true;
    }

    /**
     * Each of the three sections has its own try, so a malformed section is logged and only that
     * field is left incomplete. form stays null, while the two lists keep the entries added before
     * the failure.
     */
    public FormRequest(String actionUrl, JSONObject form, JSONObject params, JSONArray hiddenParams){
        this.actionUrl = actionUrl;

        try {
            String fType = null;
            String fBody = null;
            String fContentType = null;

            if(form.has("type") ){
                fType = form.getString("type");
            }

            if(form.has("body")){
                fBody = form.getString("body");
            }

            if(form.has("content-type")){
                fContentType = form.getString("content-type");
            }

            this.form = new FormInfo(fType, fBody, fContentType);
        }catch(Exception e){
            DebugLog.logMessageWithTag("C4W_SDK","Error form json");
        }

        try {
            this.params = new ArrayList<FormParam>();

            // Each params entry must be an object with a "name"; for {"user": {"name": "login"}},
            // the caller's "user" value is sent as login.
            Iterator x = params.keys();
            while (x.hasNext()){
                String key = (String) x.next();
                this.params.add( new FormParam(key, params.getJSONObject(key).getString("name")) );
            }

        }catch(Exception e){
            DebugLog.logMessageWithTag("C4W_SDK","Error params json");
        }

        try {
            this.hiddenParams = new ArrayList<HiddenParam>();

            // Each array item needs both name and value; for example,
            // [{"name":"lang","value":"en"}] sends lang=en on every submission.
            for(int i=0; i < hiddenParams.length(); i++ ) {
                String hName = hiddenParams.getJSONObject(i).getString("name");
                String hValue = hiddenParams.getJSONObject(i).getString("value");

                this.hiddenParams.add( new HiddenParam(hName, hValue) );
            }

        }catch(Exception e){
            DebugLog.logMessageWithTag("C4W_SDK","Error params json");
        }

    }

    /**
     * Only the exact type "GET" builds a query string; any other type posts, and the body type
     * decides how. Both POST variants send the same url-encoded string, but only
     * x-www-form-urlencoded sets Content-Type and Content-Length.
     */
    public ApiResponse submit(Map data) {
        ApiResponse response;
        HttpURLConnection conn = null;

        try {
            if( form.getType().equals("GET") ) {
                String hiddenData = encodeHiddenParams();
                String requestData = encodeParams(data);

                // With hidden lang=en and params user→login, the data {user: "a b"} gives
                // actionUrl?lang=en&login=a+b.
                String urlString = actionUrl + "?" + hiddenData + "&" + requestData;
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                DebugLog.logMessageWithTag("C4W_SDK", hiddenData);
            } else {
                if( form.getBody().equals("data-form")){
                    String hiddenData = encodeHiddenParams();
                    String requestData = encodeParams(data);
                    String postParameters = hiddenData + "&" + requestData;

                    URL url = new URL(actionUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    DataOutputStream post = new DataOutputStream( conn.getOutputStream() );
                    post.writeBytes( postParameters );
                    post.flush();
                    post.close();
                }

                if( form.getBody().equals("x-www-form-urlencoded")){
                    String hiddenData = encodeHiddenParams();
                    String requestData = encodeParams(data);
                    String postParameters = hiddenData + "&" + requestData ;

                    URL url = new URL(actionUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(postParameters.getBytes().length));
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);


                    DataOutputStream post = new DataOutputStream(conn.getOutputStream());
                    post.writeBytes( postParameters );
                    post.flush();
                    post.close();
                }

                if(form.getBody().equals("raw")){
                    DebugLog.logMessage("not supported yet");
                }
            }

            // HttpURLConnection throws here for HTTP error statuses, which ends in the generic
            // catch with status -1 instead of a response body.
            InputStream in = conn.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String input;
            StringBuffer buffer = new StringBuffer();

            try {
                while ((input = br.readLine()) != null){
                    buffer.append(input);
                    // Each line is followed by '\r', so a reply "a\nb" comes back as "a\rb\r".
                    buffer.append('\r');
                }
            } finally {
                br.close();
            }

            // The body is kept as plain text under response_body, so callers receive it unparsed.
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("response_body",buffer.toString());

            // This reports the real HTTP code, unlike the -1 used by both failure branches below.
            response = new ApiResponse(conn.getResponseCode(), jsonResponse, conn);
        } catch (UnknownHostException uhe) {
                ApiError noNetworkError = new ApiError(701, "Are you under c4w network?");
                response = new ApiResponse(-1, noNetworkError, conn);

        } catch (Exception e){
            response = new ApiResponse(-1, e, conn);
        }

        return response;
    }

    /**
     * Names are sent as stored, and only values are URL-encoded, using the platform default
     * charset. Pairs are joined by & with none trailing, and an empty list gives an empty string.
     */
    public String encodeHiddenParams(){
        String hParams = "";

        for (int i = 0; i < hiddenParams.size(); i++ ){
            hParams += hiddenParams.get(i).getName() + "=" + URLEncoder.encode( hiddenParams.get(i).getValue() );

            if(i+1 != this.hiddenParams.size()){
                hParams += "&";
            }
        }

        return hParams;
    }

    /**
     * Walks the saved field list, not the data map. Keys in data with no matching FormParam are
     * dropped, and a field whose key is missing from data is sent empty, as name=.
     */
    public String encodeParams(Map<String, String> data){
        String requestParams = "";

        for (int i = 0; i < params.size(); i++){
            String key = params.get(i).getKey();
            String name = params.get(i).getName();

            String value = "";
            if(data.containsKey(key)){
                value = data.get(key);
            }

            requestParams += name + "=" + URLEncoder.encode(value);

            if(i+1 != this.params.size()){
                requestParams += "&";
            }
        }

        return requestParams;
    }

    public String toString() {
        return "C4WForm{" +
                "actionUrl='" + actionUrl + '\'' +
                ", form=" + form +
                ", params=" + params +
                ", hiddenParams=" + hiddenParams +
                '}';
    }

    /**
     * In submit, type picks GET or POST, and body picks the POST encoding.
     */
    public class FormInfo implements Serializable {
        private String type;
        private String body;
        private String contentType;

        public FormInfo(String type, String body, String contentType){
            this.type = type;
            this.body = body;
            this.contentType = contentType;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public String toString() {
            return "Form{" +
                    "type='" + type + '\'' +
                    ", body='" + body + '\'' +
                    ", contentType='" + contentType + '\'' +
                    '}';
        }
    }

    /**
     * key is looked up in the caller's data map, and name is the field name written to the
     * request.
     */
    public class FormParam implements Serializable {
        private String key;
        private String name;

        public FormParam(String key, String name){
            this.key = key;
            this.name = name;
        }

        public String getKey(){
            return key;
        }

        public String getName(){
            return name;
        }

        public String toString() {
            return "Params{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * A fixed field sent with every submission; its value is URL-encoded but its name is not.
     */
    public class HiddenParam implements Serializable {
        private String name;
        private String value;

        public HiddenParam(String name, String value){
            this.name = name;
            this.value = value;
        }

        public String getName(){
            return name;
        }

        public String getValue(){
            return value;
        }

        public String toString() {
            return "HiddenParams{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
