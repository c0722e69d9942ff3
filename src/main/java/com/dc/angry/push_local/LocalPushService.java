/*
 * Schedules local notifications on a Handler and posts them through the system
 * NotificationManager. addLocalNotification builds a delayed task keyed by the notification
 * identifier and stores it in mDelayEvents so that a later add, remove or clear can cancel it.
 * When the task fires, it checks the notification permission where needed, shows the notification
 * and drops its map entry. mNotiManager is only set once the host activity's onCreate has been
 * observed after onServiceStart, and every system call on it is skipped while it is still null.
 */
package com.dc.angry.push_local;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@ServiceProvider(ILocalPushService.class)
class LocalPushService implements ILocalPushService, IServiceLifecycle<Object> {
    private static final String TAG = "LocalPushService";

    /**
     * Assigned from outside through this package-private field by the generated provider before
     * the service starts; it supplies the Context, the current activity and its lifecycle.
     */
    IAndroidService mAndroidService;

    IDeviceService mDeviceService;

    private static final String CHANNEL_ID = "100";

    private static final String CHANNEL_NAME = "activitys";

    /**
     * Maps each pending identifier to the exact Runnable posted on mHandler, because
     * removeCallbacks needs that same instance to cancel it.
     */
    private final HashMap<Integer, Runnable> mDelayEvents = new HashMap<>();

    /**
     * The no-argument Handler uses the looper of the thread that constructs the service, so the
     * delayed tasks run on that thread.
     */
    private final Handler mHandler = new Handler();

    private NotificationManager mNotiManager;

    @Override
    public void onServiceLoad(Object config) {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceStart() {
        // The NotificationManager is fetched lazily on the activity's onCreate, so notifications
        // shown or cancelled before then reach no system manager.
        mAndroidService.getLifeCycle().getOnCreate()
                .subscribe(bundle -> mNotiManager = (NotificationManager) mAndroidService.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public void submitPolicyResult(boolean agreed) {

    }

    @Override
    public void addLocalNotification(final LocalNotification notification) {
        long currentTime = System.currentTimeMillis();

        // A showTime already in the past gives a negative delay, which the Handler treats as due
        // at once; for example, showTime 1000 ms ago gives timeout -1000.
        long timeout = notification.showTime - currentTime;

        Runnable task = () -> {
            // From Android 13 on, posting needs the runtime POST_NOTIFICATIONS grant, so it is
            // requested when missing; on denial nothing is shown and the map entry stays until
            // remove or clear.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(mAndroidService.getContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                    mDeviceService.requestPermission(permissions, res -> {
                        if (res) {
                            showNotification(notification);
                            mDelayEvents.remove(notification.identifier);
                            Agl.d(TAG + " addLocalNotification timeout id = %d, size = %d", notification.identifier, mDelayEvents.size());
                        }
                    });
                } else {
                    showNotification(notification);
                    mDelayEvents.remove(notification.identifier);
                    Agl.d(TAG + " addLocalNotification timeout id = %d, size = %d", notification.identifier, mDelayEvents.size());
                }
            }else {
                showNotification(notification);
                mDelayEvents.remove(notification.identifier);
                Agl.d(TAG + " addLocalNotification timeout id = %d, size = %d", notification.identifier, mDelayEvents.size());
            }
        };

        // Reusing an identifier replaces the stored task, and the old one is unposted so only the
        // newest schedule fires.
        Runnable previous = mDelayEvents.put(notification.identifier, task);
        if (previous != null)
            mHandler.removeCallbacks(previous);
        mHandler.postDelayed(task, timeout);
        Agl.d(TAG + " addLocalNotification id = %d, size = %d", notification.identifier, mDelayEvents.size());
    }

    @Override
    public void removeLocalNotification(int identifier) {
        // Both a pending task and an already shown notification with this identifier are
        // cancelled, since notify used the same identifier.
        Runnable delayTask = mDelayEvents.get(identifier);
        if (delayTask != null) {
            mHandler.removeCallbacks(delayTask);
            mDelayEvents.remove(identifier);
        }
        if (mNotiManager != null)
            mNotiManager.cancel(identifier);
    }

    @Override
    public void clearLocalNotifications() {
        // A null token removes every callback and message on this handler, so all scheduled tasks
        // are dropped together.
        mHandler.removeCallbacksAndMessages(null);
        mDelayEvents.clear();

        if (mNotiManager != null)
            mNotiManager.cancelAll();
    }

    private void showNotification(final LocalNotification data) {
        Context context = mAndroidService.getContext();

        // The tap intent relaunches the current activity's class with the action and categories of
        // the intent that started it, so it resolves like the original launch.
        Intent originalIntent = mAndroidService.getActivity().getIntent();
        Intent intent = new Intent(context, mAndroidService.getActivity().getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(originalIntent.getAction());

        Set<String> categories = originalIntent.getCategories();
        if (categories != null) {
            for (String c : categories) {
                intent.addCategory(c);
            }
        }

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag on PendingIntents. Request
            // code 0 with FLAG_UPDATE_CURRENT means every notification shares one PendingIntent
            // whose extras are refreshed.
            pendingIntent = PendingIntent.getActivity(mAndroidService.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(mAndroidService.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = CHANNEL_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAndroidService.getContext(), channelId);
        // Channels exist only from Android O on; creating the same channel id again on each show
        // keeps the single channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotiManager != null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelName = CHANNEL_NAME;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            mNotiManager.createNotificationChannel(channel);
        }
        // The small icon is looked up by name, first as a mipmap and then as a drawable when the
        // mipmap id is 0.
        int icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        if(icon ==0)
            icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());

        builder.setContentTitle(data.title)
                .setContentText(data.content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(icon)
                .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // The identifier doubles as the notification id, so a second notification with the same
        // identifier replaces the first.
        if (mNotiManager != null)
            mNotiManager.notify(data.identifier, builder.build());
    }
}
