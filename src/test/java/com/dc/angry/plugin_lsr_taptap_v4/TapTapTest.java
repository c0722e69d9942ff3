/*
 * Drives the TapTap plugin's services under Robolectric, with the test playing the TapTap app by
 * answering the login screen's request for a result, and playing the compliance side through
 * TapTapCompliance calls. Each test begins with startGame, which brings up BackendServer, clears
 * what it recorded and installs a "com.taptap" package. Login tasks are subscribed with start, so
 * the test can answer the screen they open, and are read back with result, which polls until a
 * value or an error arrives. Other tasks are waited on with await or error. The assertions then
 * check the ids, tokens, intents and backend uploads the plugin produced.
 */
package com.dc.angry.plugin_lsr_taptap_v4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IReviewService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.external.IUpdateService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAuthenticateInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.stub.BackendServer;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.StandInLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.testing.Tasks.await;
import static com.dc.angry.testing.Tasks.error;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TapTap plugin (SDK set up from the config, social and channel login with the compliance
 * events, real-name query, review, image share, update), with the test as the TapTap app and its
 * compliance side.
 */
@RunWith(RobolectricTestRunner.class)
public class TapTapTest {

    /** The game's activity with TapTap installed and the backend stand-in up. */
    private static AngryActivity startGame() {
        BackendServer.start();
        // Reset comes after start so each test begins with an empty upload list; both compliance
        // tests read their upload at index 0.
        BackendServer.reset();
        AngryActivity activity = Robolectric.buildActivity(AngryActivity.class).setup().get();
        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        // The shadow package manager now reports TapTap as installed, and the login, review and
        // share intents below are all checked to target this package.
        shadowOf(activity.getPackageManager()).installPackage(taptap);
        return activity;
    }

    /** TapTap answers the login the SDK's screen asked it for, as the player openId. */
    private static void answerLogin(Activity game, String openId) {
        AtomicReference<Intent> screen = new AtomicReference<>();
        // The login screen is started asynchronously, so this polls until an intent shows up.
        // getNextStartedActivity takes the intent off the queue, and compareAndSet keeps the first
        // one found so a later poll cannot overwrite it.
        until(() -> {
            screen.compareAndSet(null, shadowOf(game).getNextStartedActivity());
            return screen.get() != null;
        });
        // Replaying the recorded intent into a real StandInLoginActivity runs its own code, which
        // then sends the request for a result that is inspected next.
        StandInLoginActivity login = Robolectric.buildActivity(StandInLoginActivity.class, screen.get()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.taptap", request.intent.getPackage());
        assertEquals("taptapclient0001", request.intent.getStringExtra("client_id"));
        // kid is built as "KID-" plus openId, so answering "OPENID01" gives the token
        // "KID-OPENID01" asserted in the social login test.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("open_id", openId)
                .putExtra("kid", "KID-" + openId).putExtra("mac_key", "MACKEY01").putExtra("token_type", "mac")
                .putExtra("mac_algorithm", "hmac-sha-1").putExtra("scopes", new String[]{"public_profile"}));
    }

    @Test
    public void socialLoginGivesTheAccountTapTapAnswered() throws Throwable {
        AngryActivity activity = startGame();
        ISocialLoginService social = ServiceFinderProxy.findService(ISocialLoginService.class, "taptap");
        // start only subscribes, so the test is free to answer the screen this call opens; calling
        // result before answerLogin would wait on a login that never finishes.
        AtomicReference<Object> token = start(social.login(activity));
        answerLogin(activity, "OPENID01");
        ISocialLoginService.UidAndToken result = (ISocialLoginService.UidAndToken) result(token);
        assertEquals("540", result.getLoginType(false));
        assertEquals("OPENID01", result.uid);
        assertEquals("KID-OPENID01", result.token);
        // attach is a JSON string, and the MAC key from TapTap's reply travels inside it.
        assertEquals("MACKEY01", JSON.parseObject(result.attach).getString("mac_key"));
        // The update service (IUpdateService declares no members) is registered with the plugin.
        assertNotNull(ServiceFinderProxy.findService(IUpdateService.class, "taptap"));
    }

    /**
     * 500 uploads the real-name state TapTap verified, as the real-name query gives it; 1000 logs the
     * game out with 0, 1001 with 1.
     */
    @Test
    public void channelLoginHandlesTheComplianceEvents() throws Throwable {
        AngryActivity activity = startGame();
        ILoginService login = ServiceFinderProxy.findService(ILoginService.class, "taptap");
        IAuthenticateService auth = ServiceFinderProxy.findService(IAuthenticateService.class, "taptap");
        List<Integer> logouts = new ArrayList<>();
        login.registerUserStateListener(new IUserStateListener() {
            @Override
            public void onLogin(AccessToken token) {
            }

            @Override
            public void onLogout(int type) {
                logouts.add(type);
            }
        });
        // Each pass logs in with its own openId (OPENID1000, then OPENID1001), so the two uploads
        // and the two logouts can be told apart.
        for (int code : new int[]{1000, 1001}) {
            AtomicReference<Object> user = start(login.login());
            answerLogin(activity, "OPENID" + code);
            String uid = ((ILoginService.UserInfo) result(user)).getUid();
            // The compliance side must already hold the uid the login returned.
            assertEquals(uid, TapTapCompliance.getUserId());
            TapTapCompliance.verify(16);
            // The upload arrives asynchronously after verify, so the test polls. remove(0) empties
            // the list, so the second pass waits for its own upload instead of finding the first.
            until(() -> !BackendServer.authUploads().isEmpty());
            JSONObject upload = JSON.parseObject(BackendServer.authUploads().remove(0));
            assertEquals(uid, upload.getString("account_id"));
            assertTrue(upload.getBooleanValue("is_verify"));
            assertEquals(1, upload.getIntValue("real_name_type"));
            assertEquals(16, upload.getIntValue("age"));
            // The real-name query gives back the age of 16 that was just verified.
            assertEquals(16, await(auth.queryAuthenticateState()).age);
            TapTapCompliance.report(code);
        }
        // Logout types arrive in loop order, one per reported code.
        assertEquals(List.of(0, 1), logouts);
    }

    /** The real-name step of an anti-addiction login (the inner service) uploads TapTap's state. */
    @Test
    public void authenticateUploadsTheStateTapTapGives() throws Throwable {
        AngryActivity activity = startGame();
        IAuthenticateInnerService inner = ServiceFinderProxy.findService(IAuthenticateInnerService.class, "taptap");
        // startup puts user "10001" on the compliance side without any verify call, so the state
        // that gets uploaded is unverified.
        TapTapCompliance.startup(activity, "10001");
        ILoginHelper.LoginResultInfo user = new ILoginHelper.LoginResultInfo("10001", "TOKEN01", false, "taptap", "REFRESH01", "");
        assertFalse(await(inner.authenticate(user)).isVerify);
        JSONObject upload = JSON.parseObject(BackendServer.authUploads().get(0));
        assertEquals("10001", upload.getString("account_id"));
        assertFalse(upload.getBooleanValue("is_verify"));
    }

    @Test
    public void reviewAndImageShareGoToTapTap() throws Throwable {
        AngryActivity activity = startGame();
        // The review intent is read from the application's shadow, not the activity's, so it is
        // started from the application context.
        assertTrue(await(ServiceFinderProxy.findService(IReviewService.class).review()));
        Intent review = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.taptap", review.getPackage());
        assertEquals("taptapclient0001", review.getData().getQueryParameter("client_id"));

        // A real file is written because the share turns its path into a content Uri from the
        // plugin's provider, whose authority is checked below.
        File image = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        IShareService.ShareInfo info = new IShareService.ShareInfo();
        info.shareType = "image";
        info.shareData = image.getAbsolutePath();
        info.title = "Come and play";
        // A successful image share resolves to an empty string.
        assertEquals("", await(ServiceFinderProxy.findService(IShareService.class, "taptap").share(info)));
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taptap", post.getPackage());
        assertEquals("Come and play", post.getStringExtra(Intent.EXTRA_TITLE));
        ArrayList<Uri> images = post.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dc.angry.taptapprovier", images.get(0).getAuthority());
        // A share type it does not know ends with an error.
        info.shareType = "text";
        assertTrue(error(ServiceFinderProxy.findService(IShareService.class, "taptap").share(info)) instanceof IShareService.ShareEx);
    }

    /**
     * The task's value or its Throwable goes into one reference. null means still pending, so a
     * task that succeeds with null cannot be told apart from one that has not finished.
     */
    private static <T> AtomicReference<Object> start(ITask<T> task) {
        AtomicReference<Object> out = new AtomicReference<>();
        task.await(new Tasker.StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                out.set(value);
            }

            @Override
            public void onError(Throwable e) {
                out.set(e);
            }
        });
        return out;
    }

    private static Object result(AtomicReference<Object> out) {
        until(() -> out.get() != null);
        // An error from the task is rethrown as an AssertionError that wraps it, so the test fails
        // with the task's own cause.
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
        return out.get();
    }
}
