/*
 * Runs a four-step Wi-Fi access chain against the c4wsdk API: bootstrap, fetch the app's default
 * product, sign up to that product to get credentials, then log in with them. Each step starts the
 * next only from its success callback, so the calls are strictly ordered and a reported failure
 * stops the chain. Progress text goes to BootstrapCallback.onMessage, and results are reported
 * through onSuccess or through onError with a BootstrapError.
 */
package it.lorravio.links;

import android.content.Context;

import com.torrivia.c4wsdk.ApiError;
import com.torrivia.c4wsdk.ApiResponse;
import com.torrivia.c4wsdk.ApiTask;
import com.torrivia.c4wsdk.BootstrapTask;
import com.torrivia.c4wsdk.KeyValue;
import com.torrivia.c4wsdk.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnector {

  private static final String logTag = WifiConnector.class.getSimpleName();
  /**
   * Shared instance sent to onError when a response body cannot be read.
   */
  private static final BootstrapError genericError = new BootstrapError("Errore generico");
  /**
   * Used by start in place of a null callback, so the steps can call it without null checks.
   */
  private static final BootstrapCallback noOpCallback = new BootstrapCallback() {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onMessage(String s) {
    }

    @Override
    public void onError(BootstrapError error) {
    }
  };

  /**
   * Product name and id read from the default product response. Only the id is sent to signup; the
   * name appears only in progress messages.
   */
  private static class AppDefaultProduct {
    public final String name, id;

    public AppDefaultProduct(String name, String id) {
      this.name = name;
      this.id = id;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("AppDefaultProduct{");
      sb.append("name='").append(name).append('\'');
      sb.append(", id='").append(id).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }

  public static class BootstrapError {
    public final String message;

    public BootstrapError(String message) {
      this.message = message;
    }
  }

  public static interface BootstrapCallback {
    public void onSuccess();

    public void onError(BootstrapError error);

    public void onMessage(String message);
  }

  /**
   * Entry point. A null callback is replaced by the no-op one, so results are simply dropped.
   */
  public static void start(Context context, BootstrapCallback callback) {
    if (callback == null) {
      callback = noOpCallback;
    }
    bootstrap(context, callback);
  }

  private static void bootstrap(final Context context, final BootstrapCallback callback) {
    new BootstrapTask(context, new ResultCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        // Response code 1001 is treated as a failure even though the call itself succeeded; the
        // message says the device already has internet access. Both a message and an error are
        // reported, and the chain stops.
        if (response.getResponseCode() == 1001) {
          final String message = "User is already connected to internet and the bootstrap can't be performed with success. (1001)";
          callback.onMessage("Bootstrap: FAILURE -> " + message);
          callback.onError(new BootstrapError(message));
        } else if (response.hasError()) {
          // When hasError() is true, the response goes to onError(...) with getRequestError() and the chain does not
          // continue.
          onError(response.getRequestError());
        } else {
          // Only a bootstrap response without errors moves on to the product step.
          callback.onMessage("Bootstrap: SUCCESS -> " + response.toString());
          fetchDefaultProduct(context, callback);
        }
      }

      @Override
      public void onError(ApiError error) {
        callback.onMessage("Bootstrap: FAILURE -> " + error.toString());
        callback.onError(new BootstrapError(describeError(error)));
      }
    }).execute();
  }

  private static void fetchDefaultProduct(final Context context, final BootstrapCallback callback) {
    ApiTask.fetchProductApp(context, new ResultCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        callback.onMessage("Get Internet App Default Product: SUCCESS -> " + response.toString());
        if (response.hasError()) {
          // A response flagged with an error goes through this listener's own onError, so it gets
          // the same FAILURE message and described error as a transport failure, after the SUCCESS
          // message above.
          onError(response.getRequestError());
        } else {
          AppDefaultProduct product = null;
          try {
            JSONObject response_json = response.getResponseJson();
            // Both fields are read from data.product. A missing key throws JSONException, which
            // reports genericError and leaves product null, so signup is skipped.
            String pName = response_json.getJSONObject("data").getJSONObject("product").getString("name");
            String pId = response_json.getJSONObject("data").getJSONObject("product").getString("id");
            if (pId != null) {
              product = new AppDefaultProduct(pName, pId);
            }
          } catch (JSONException ignored) {
            callback.onError(genericError);
          }
          if (product != null) {
            passThroughSignup(context, product, callback);
          }
        }
      }

      @Override
      public void onError(ApiError error) {
        callback.onMessage("Get Internet App Default Product: FAILURE -> " + error.toString());
        callback.onError(new BootstrapError(describeError(error)));
      }
    });
  }

  private static void passThroughSignup(final Context context, final AppDefaultProduct product, final BootstrapCallback callback) {
    callback.onMessage("SDK Pass Through Signup: PARAMS -> " + "id=" + product.id + ", name=" + product.name);
    ApiTask.signUpProduct(context, product.id, new ResultCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        callback.onMessage("SDK Pass Through Signup: SUCCESS -> " + response.toString());
        if (response.hasError()) {
          onError(response.getRequestError());
        } else {
          KeyValue keyValue = null;
          try {
            JSONObject response_json = response.getResponseJson();
            // Credentials come from data.username and data.password. Any exception while reading
            // them reports genericError and leaves keyValue null, so login is not attempted.
            final String username = response_json.getJSONObject("data").getString("username");
            final String password = response_json.getJSONObject("data").getString("password");
            keyValue = new KeyValue(username, password);
          } catch (Exception ignored) {
            callback.onError(genericError);
          }
          if (keyValue != null) {
            login(context, keyValue, callback);
          }
        }
      }

      @Override
      public void onError(ApiError error) {
        callback.onMessage("SDK Pass Through Signup: FAILURE -> " + error.toString());
        callback.onError(new BootstrapError(describeError(error)));
      }
    });
  }

  private static void login(Context context, KeyValue keyValue, final BootstrapCallback callback) {
    callback.onMessage("Login: PARAMS -> " + keyValue.toString());
    // The KeyValue carries the username as key and the password as value.
    ApiTask.login(context, keyValue.key, keyValue.value, new ResultCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        callback.onMessage("Login: SUCCESS -> " + response.toString());
        if (response.hasError()) {
          onError(response.getRequestError());
        } else {
          // onSuccess is reached only here, after all four steps have succeeded.
          callback.onSuccess();
        }
      }

      @Override
      public void onError(ApiError error) {
        callback.onMessage("Login: FAILURE -> " + error.toString());
        callback.onError(new BootstrapError(describeError(error)));
      }
    });
  }

  /**
   * Formats the error as "code - message", joined by a spaced dash.
   */
  private static String describeError(ApiError error) {
    // Example: error code 42 with message Timeout gives "42 - Timeout".
    return error.getErrorCode() + " - " + error.getMessage();
  }
}
