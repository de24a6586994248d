/*
 * Starts a social share for a POI or a bare map position. It asks NetworkRequester for share info
 * and shows progress on the host while waiting, then opens either the share dialog or a failure
 * dialog on the UI thread. A POI of type custom_position is not requested as a POI; its
 * coordinates come from RouteMapper and are shared like any other position. Every listener outcome
 * dismisses the progress, and dialogs appear only while AppStateHandler reports the app in the
 * foreground.
 */
package it.lorravio.links;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.fragment.dialog.SimpleCommonDialogFragment;
import it.lorravio.fragment.dialog.SocialServiceFailureDialogFragment;
import it.lorravio.fragment.dialog.SocialShareDialogFragment;
import it.lorravio.model.SocialShareInfo;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.SocialShareTask;
import it.lorravio.routing.RouteMapper;
import it.open.androidlab.activity.base.ActivityHost;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class PoiNavigator {

  /**
   * Inside the callbacks the host is cast to Activity and to FragmentActivity, so it must be both,
   * or a ClassCastException is thrown when the request finishes. label and poi are passed on to
   * the share dialog.
   */
  public static void sharePoi(ActivityHost host, POI poi, String label) {
    // Example: a POI whose type is custom_position goes to shareLatLng, so its dialog gets a null
    // POI. Any other type, including a null type, takes the network branch.
    boolean shareCustomPosition = "custom_position".equals(poi.getType());
    if (shareCustomPosition) {
      LatLng position = RouteMapper.getLatLngFromPOI(poi);
      shareLatLng(host, label, position);
    } else {
      // Shown before the request starts. Each callback hides it again; in the background no dialog
      // appears.
      host.showProgress();
      NetworkRequester.getInstance().requestSocialShareForPoi(poi, new SocialShareTask.SocialShareListener() {
        @Override
        public void onPerformed(SocialShareInfo result) {
          // onPerformed only forwards to onShareReady, which holds the foreground check and the UI
          // work.
          SocialShareInfo socialShareInfo = result;
          onShareReady(socialShareInfo);
        }

        @Override
        public void onFailed(Throwable cause) {
          // The foreground check runs on the callback's thread before anything is posted. Only the
          // dialog and the log line depend on it; the progress is dismissed in both branches.
          if (AppStateHandler.isApplicationInForeground()) {
            Logger.log("share", "reason: " + cause.getMessage());
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
                SocialServiceFailureDialogFragment.newInstance().show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
              }
            });
          } else {
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
              }
            });
          }
        }

        @Override
        public void onFailed(int statusCode) {
          if (AppStateHandler.isApplicationInForeground()) {
            Logger.log("share", "statusCode: " + statusCode);
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
                SocialServiceFailureDialogFragment.newInstance().show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
              }
            });
          } else {
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
              }
            });
          }
        }

        // Not an override of the listener; it is only reached from onPerformed.
        public void onShareReady(final SocialShareInfo info) {
          if (AppStateHandler.isApplicationInForeground()) {
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
                SocialShareDialogFragment.newInstance(label, poi, info).show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SocialShareDialogFragment.TAG);
              }
            });
          } else {
            Activity.class.cast(host).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                host.dismissProgress();
              }
            });
          }
        }
      });
    }
  }

  /**
   * Requests share info for a raw coordinate. Unlike sharePoi, it posts through host.runOnUiThread
   * directly, and it creates the share dialog with a null POI because only the position is known.
   * The host must still be a FragmentActivity for the dialogs.
   */
  public static void shareLatLng(final ActivityHost host, final String label, LatLng latLng) {
    host.showProgress();
    NetworkRequester.getInstance().requestSocialShareForPosition(latLng, new SocialShareTask.SocialShareListener() {
      @Override
      public void onPerformed(SocialShareInfo result) {
        SocialShareInfo socialShareInfo = result;
        onShareReady(socialShareInfo);
      }

      @Override
      public void onFailed(Throwable cause) {
        // Failures show the generic social service failure dialog under the common dialog tag, not
        // under the share dialog tag.
        if (AppStateHandler.isApplicationInForeground()) {
          Logger.log("share", "reason: " + cause.getMessage());

          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
              SocialServiceFailureDialogFragment.newInstance().show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
            }
          });
        } else {
          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
            }
          });
        }
      }

      @Override
      public void onFailed(int statusCode) {
        if (AppStateHandler.isApplicationInForeground()) {
          Logger.log("share", "statusCode: " + statusCode);

          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
              SocialServiceFailureDialogFragment.newInstance().show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
            }
          });
        } else {
          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
            }
          });
        }
      }

      public void onShareReady(final SocialShareInfo info) {
        if (AppStateHandler.isApplicationInForeground()) {
          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
              SocialShareDialogFragment.newInstance(label, null, info).show(FragmentActivity.class.cast(host).getSupportFragmentManager(), SocialShareDialogFragment.TAG);
            }
          });
        } else {
          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              host.dismissProgress();
            }
          });
        }
      }
    });
  }
}
