/*
 * Exercises the local push service inside a running game activity, using the notification
 * manager's Robolectric shadow as the tray. add schedules a notification relative to the current
 * time, and idle advances the main looper so that due work runs. One test grants
 * POST_NOTIFICATIONS up front and checks timing, replacement by id, removal and clearing. The
 * other leaves the permission ungranted and follows the request through the fragment tagged
 * "dc_permission_request" until the notification is shown.
 */
package com.dc.angry.push_local;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.external.ILocalPushService.LocalNotification;
import com.dc.angry.app.AngryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local notifications through the running game, found the way the game finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushServiceTest {

    private Activity game;
    private ILocalPushService push;
    private ShadowNotificationManager tray;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AngryActivity.class).setup().get();
        push = ServiceFinderProxy.findService(ILocalPushService.class);
        tray = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private LocalNotification add(int id, long inMs) {
        LocalNotification n = new LocalNotification();
        n.identifier = id;
        // showTime is absolute wall-clock milliseconds, so inMs 0 makes the notification due at
        // once.
        n.showTime = System.currentTimeMillis() + inMs;
        n.title = "title " + id;
        n.content = "content " + id;
        push.addLocalNotification(n);
        return n;
    }

    private void idle(long seconds) {
        // Runs the main-looper tasks that fall due within the given number of seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firesAtItsTimeRemovedNeverClearRemovesAll() {
        // Granting first lets due notifications post directly, with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        add(1, 5000);
        add(2, 5000);
        // Added again under the same id: the new one replaces the first, so one removal cancels it.
        add(2, 5000);
        push.removeLocalNotification(2);
        // After 4 s neither 5 s notification is due. One more second reaches 5 s, and only id 1 is
        // left to show.
        idle(4);
        assertEquals(0, tray.size());
        idle(1);
        assertEquals(1, tray.size());
        Notification shown = tray.getNotification(1);
        assertEquals("title 1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("content 1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNull(tray.getNotification(2));

        // Id 3 is due at once and id 4 in 10 s, so after 1 s the tray holds ids 1 and 3 and id 4
        // is still pending.
        add(3, 0);
        add(4, 10_000);
        idle(1);
        assertEquals(2, tray.size());
        push.clearLocalNotifications();
        // Idling 20 s passes id 4's due time. A tray of 0 shows that clearing cancelled both the
        // shown notifications and the pending one.
        idle(20);
        assertEquals(0, tray.size());
    }

    @Test
    public void asksForPostNotificationsThroughTheDeviceService() {
        // Nothing is granted in this test, so the due notification is held back and a request is
        // made.
        add(5, 0);
        idle(1);
        assertEquals(0, tray.size());
        // The request fragment asks the system, which shows its permission screen.
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        // The intent extra key is the platform's list of requested permission names.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // The user allows it: the system answers the request fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Fragment request = game.getFragmentManager().findFragmentByTag("dc_permission_request");
        // The request code is taken from the fragment's own arguments, so the result matches the
        // request it made.
        request.onRequestPermissionsResult(request.getArguments().getInt("request_code"),
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the held notification is posted on the next looper pass.
        idle(1);
        assertEquals("title 5", tray.getNotification(5).extras.getString(Notification.EXTRA_TITLE));
    }
}
