/*
 * Turns each non-empty GCM data message into a system notification. onMessageReceived reads type,
 * message, path id and internal routing from the bundle and passes them to showNotification, which
 * picks the tap target. A matching type opens the truck section through a deep link, and a path id
 * opens a PathActivity stack for the stored route. Otherwise SocialBridgeActivity opens, carrying
 * the routing URI only if RoutingHelper accepts it. A path id with no stored route produces no
 * notification at all.
 */
package it.lorravio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.SocialBridgeActivity;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.links.RoutingHelper;
import it.obtazo.R;
import it.open.androidlab.util.Logger;

import java.util.Random;

public class GcmLorravioService extends GcmListenerService {

    private static final String TAG = GcmLorravioService.class.getSimpleName();

    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // An empty bundle produces no notification, and any key missing from a non-empty one reads
        // as null.
        if (!data.isEmpty()) {
            String type = data.getString("type");
            String message = data.getString("message");
            String pathId = data.getString("path_id");
            String internalRouting = data.getString("internal_routing");

            Logger.log(TAG, String.format("GCM notification: type[%s] message[%s] pathId[%s] internalRouting[%s]", type, message, pathId, internalRouting));
            showNotification(type, message, pathId, internalRouting);
        }
    }

    private void showNotification(String type, String message, String pathId, String internalRouting) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent resultPendingIntent;
        // The type is checked first, so a message of this type ignores any path id or routing it
        // also carries.
        if ("mywaytruck".equals(type)) {
            // MWT Notification should direct to the TRUCK section
            resultPendingIntent = createMywaytruckIntent();
        } else if (!TextUtils.isEmpty(pathId)) {
            // Only routes already stored locally can be opened from a notification.
            RouteBean routeBean = LorraVioApplication.getInstance().getServiceManager().getRouteDao().findByPathId(pathId);

            if (routeBean == null) {
                Logger.log(TAG, "\n###################\nGCM notification skipped: pathId[" + pathId + "] is not present in db.\n###################\n");
                return;

            }
            resultPendingIntent = createPathIntent(routeBean);
        } else {
            resultPendingIntent = createDeepLinkIntent(internalRouting);
        }

        // The title is always the app name. The message text serves as the ticker, the collapsed
        // text and the expanded BigTextStyle text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(it.lorravio.truck.R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // A random id from 0 to 99999 usually gives each message its own notification instead of
        // replacing the last one, though two ids can match.
        notificationManager.notify(new Random().nextInt(100000), notificationBuilder.build());
    }

    private PendingIntent createMywaytruckIntent() {
        Intent intent = new Intent(this, SocialBridgeActivity.class);
        Uri uri = Uri.parse("truck://open/" + RoutingHelper.RouteAction.INTERNAL_SECTION.path + "?id=TRK");
        intent.setData(uri);

        // Request code 0 with no flags means a PendingIntent already created for the same activity
        // and URI is reused.
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    private PendingIntent createPathIntent(RouteBean path) {
        Intent resultIntent = new Intent(this, PathActivity.class);
        // These extras tell PathActivity to open the summary section for this route and that it
        // was reached from a push.
        resultIntent.putExtra("intent_extra_section_id", PathSummaryFragment.TAG);
        resultIntent.putExtra("intent_extra_route", path);
        resultIntent.putExtra("intent_extra_redirect_from_push", true);

        // The back stack follows PathActivity's declared parents, so Back from the opened path
        // leads to its parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PathActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Extras don't make PendingIntents distinct, so a time-based request code gives each
        // path notification its own PendingIntent carrying its own route's extras.
        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDeepLinkIntent(String internalRouting) {
        Intent intent = new Intent(this, SocialBridgeActivity.class);

        // With no routing string, or one RoutingHelper rejects, the intent has no data and just
        // opens SocialBridgeActivity.
        if (!TextUtils.isEmpty(internalRouting)) {
            Uri uri = Uri.parse(internalRouting);

            if (RoutingHelper.isInternalRoute(uri)) {
                intent.setData(uri);
            }

        }

        return PendingIntent.getActivity(this, 0, intent, 0);
    }

}
