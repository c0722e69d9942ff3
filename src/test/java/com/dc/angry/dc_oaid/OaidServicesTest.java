/*
 * Checks the two advertising-id services of the running game, each looked up through
 * ServiceFinderProxy after game() has set up an AngryActivity. The DC OAID tests decide what the
 * device answers through the build manufacturer, a global setting, a prefs entry or a content
 * provider that blocks until the test releases it. The MSA tests set the static
 * MdidSdkHelper.deviceOaid and can declare MsaOaidService unbindable. Each test checks where the
 * id comes from, that it is cached in memory and prefs, and that it falls back to the empty string
 * when nothing answers in time. awaitTimeout reaches that fallback by moving the main looper's
 * clock forward.
 */
package com.dc.angry.dc_oaid;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.plugin_midid_oaid.core.MsaOaidService;
import com.dc.angry.testing.Tasks;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DC OAID and the MSA OAID through the running game, found the way the game finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidServicesTest {

    /**
     * The value every DC source in these tests answers with, and what must end up stored under
     * "dc_oaid_key".
     */
    private static final String DC_OAID = "6f1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d";
    private static final String MSA_OAID = "a1b2c3d4e5f60718";

    /** Starts the game on the device as the test has set it up (the SDK asks for the ids then). */
    private static AngryActivity game() {
        // setup() takes the activity through create, start and resume, so each test calls this
        // before it looks up a service and the services already hold the ids the device gave at
        // start.
        return Robolectric.buildActivity(AngryActivity.class).setup().get();
    }

    @After
    public void resetDevice() {
        // deviceOaid is static and outlives a single test, so resetting it keeps one test's id, or
        // its null, from reaching the next.
        MdidSdkHelper.deviceOaid = "";
    }

    /** Runs the task while the fake clock moves on, to reach the 4 s timeout. */
    private static Object awaitTimeout(ITask<?> task) {
        // Both the success and the error callback write into out, so either a timeout value of ""
        // or a Throwable ends the wait.
        AtomicReference<Object> out = new AtomicReference<>();
        task.await(out::set, out::set);
        // Each time the condition is checked, the main looper idles 100 ms of fake time so that
        // timers posted to it can fire; a 4000 ms timeout fires after about 40 such steps.
        Tasks.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return out.get() != null;
        });
        // The result may be a Throwable if the task failed; the callers compare it against "".
        return out.get();
    }

    @Test
    public void dcOaidIsReadOnceThenKeptInMemoryAndPrefs() throws Throwable {
        // These tests rely on this manufacturer leading the DC service to the "pps_oaid" global
        // setting written on the next line.
        ShadowBuild.setManufacturer("HUAWEI");
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "pps_oaid", DC_OAID);
        AngryActivity game = game();
        IDCOaidService dc = ServiceFinderProxy.findService(IDCOaidService.class);

        assertEquals(DC_OAID, Tasks.await(dc.getDCOaid()));
        // The first read also writes the id to prefs, which is what lets a later start find it
        // without the device.
        assertEquals(DC_OAID, PreferManager.get("dc_oaid_key", ""));
        // neither the device nor the prefs are asked again: the id is kept in memory
        Settings.Global.putString(game.getContentResolver(), "pps_oaid", "11111111-2222-3333-4444-555555555555");
        // The prefs are cleared along with the device value, so a second answer equal to DC_OAID
        // can only come from memory.
        PreferManager.set("dc_oaid_key", "");
        assertEquals(DC_OAID, Tasks.await(dc.getDCOaid()));
    }

    @Test
    public void dcOaidFromPrefsWhereTheDeviceHasNone() throws Throwable {
        // No manufacturer is set here, so the prefs entry written before the start is the only
        // place the id can come from.
        PreferManager.set("dc_oaid_key", DC_OAID);
        game();
        assertEquals(DC_OAID, Tasks.await(ServiceFinderProxy.findService(IDCOaidService.class).getDCOaid()));
    }

    @Test
    public void dcOaidTimesOutOnASlowDeviceAndKeepsTheLateAnswer() throws Throwable {
        ShadowBuild.setManufacturer("vivo");
        // The provider is created under the authority the DC service queries for the manufacturer
        // set above.
        Robolectric.buildContentProvider(SlowVivoIdProvider.class).create("com.vivo.vms.IdProvider");
        game();
        IDCOaidService dc = ServiceFinderProxy.findService(IDCOaidService.class);

        // The provider's query blocks on its latch, so this first read hits the timeout and
        // resolves to "".
        assertEquals("", awaitTimeout(dc.getDCOaid()));
        // Releasing the latch lets the query that is still waiting return; the service then stores
        // the late id in prefs, and Tasks.until waits for that write.
        SlowVivoIdProvider.answer.countDown();
        Tasks.until(() -> DC_OAID.equals(PreferManager.get("dc_oaid_key", "")));
        // Once the late answer is kept, a new call returns it instead of timing out again.
        assertEquals(DC_OAID, Tasks.await(dc.getDCOaid()));
    }

    @Test
    public void msaOaidThroughTheBoundService() throws Throwable {
        MdidSdkHelper.deviceOaid = MSA_OAID;
        game();
        assertEquals(MSA_OAID, Tasks.await(ServiceFinderProxy.findService(IMsaMdidService.class).getMdidOaid()));
        assertEquals(MSA_OAID, PreferManager.get("oaid_key", ""));
        // A non-empty list of unbound connections shows that the game bound the MSA service, read
        // the id through it, then unbound it.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void msaOaidInProcessWhenTheServiceCannotBind() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the component unbindable makes the bind fail, so the id has to be read in the
        // app's own process and still arrives the same.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MsaOaidService.class));
        MdidSdkHelper.deviceOaid = MSA_OAID;
        game();
        assertEquals(MSA_OAID, Tasks.await(ServiceFinderProxy.findService(IMsaMdidService.class).getMdidOaid()));
    }

    @Test
    public void msaOaidTimesOutWhereTheDeviceHasNoMsa() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MsaOaidService.class));
        // A device MSA does not support never answers: the timeout gives "".
        MdidSdkHelper.deviceOaid = null;
        game();
        // Neither the bound service nor the in-process read answers, so only the timeout's "" can
        // end the wait.
        assertEquals("", awaitTimeout(ServiceFinderProxy.findService(IMsaMdidService.class).getMdidOaid()));
    }

    /** The device's vivo id provider, answering only when the test lets it. */
    public static class SlowVivoIdProvider extends ContentProvider {
        /**
         * The latch is static and has a count of 1: a single countDown releases every blocked
         * query at once, and every later query returns without waiting.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // The wait is capped at 30 s; if the test never releases it, the assertion fails
                // inside the query.
                assertTrue(answer.await(30, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A cursor with one "value" column and one row carrying DC_OAID, which is the answer
            // the DC service reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{DC_OAID});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as created; the write and type methods below do nothing and
            // return null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
