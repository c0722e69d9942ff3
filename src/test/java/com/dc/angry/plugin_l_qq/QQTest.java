/*
 * Acts as the QQ app for the SDK's QQ flows. startGame starts and resets BackendServer, sets up
 * AngryActivity and installs a package named com.tencent.mobileqq so that QQ is seen as present.
 * Each flow starts a task, and qqRequest waits for the intent the SDK started for result and
 * checks its package. The test answers with receiveResult, or through
 * ISocialLifecycle.onActivityResult, using QQ_ANSWER. Login and binding through the engine bridge
 * run on EngineExample and are checked against its recorded calls, the UserCenterStub accounts and
 * BackendServer request counts. Shares check the request code and req_type, and the response
 * handed back.
 */
package com.dc.angry.plugin_l_qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.cross.EngineExample;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;
import com.dc.angry.testing.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.testing.Tasks.error;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ social login, QQ as the SDK's login, QQ bound by the account service and QQ shares, with
 * the test as the QQ app: it takes the request the SDK started and answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class QQTest {

    /**
     * The openid and access_token come back as the token's uid and token; expires_in is a quoted
     * string.
     */
    public static final String QQ_ANSWER = "{\"openid\":\"QQOPENID01\",\"access_token\":\"QQTOKEN01\",\"expires_in\":\"7776000\"}";

    /** The game's activity with QQ installed and the backend stand-in up. */
    private static AngryActivity startGame() {
        // Started in every test, then reset, so accounts and request counts from earlier tests are
        // cleared.
        BackendServer.start();
        BackendServer.reset();
        AngryActivity activity = Robolectric.buildActivity(AngryActivity.class).setup().get();
        installQq(activity);
        return activity;
    }

    /** QQ installed on the device. */
    public static void installQq(Activity activity) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package info with the shadow package manager is what makes the SDK see
        // QQ installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
    }

    private static <T> AtomicReference<Object> start(ITask<T> task) {
        // Holds either the value or the Throwable the task ended with; it stays null until the
        // task ends.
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

    /** The request the SDK started QQ with, once it is there. */
    public static ShadowActivity.IntentForResult qqRequest(Activity activity) {
        AtomicReference<ShadowActivity.IntentForResult> sent = new AtomicReference<>();
        until(() -> {
            // Each poll takes the next started-for-result intent. compareAndSet keeps the first
            // one found, and later polls leave it unchanged.
            sent.compareAndSet(null, shadowOf(activity).getNextStartedActivityForResult());
            return sent.get() != null;
        });
        assertEquals("com.tencent.mobileqq", sent.get().intent.getPackage());
        return sent.get();
    }

    /** QQ answers the login through the callback the dialogs use, ISocialLifecycle. */
    private static void answerLogin(Activity activity, ISocialLoginService social) {
        // The login request must carry 11101, and the same code is passed back with the answer.
        assertEquals(11101, qqRequest(activity).requestCode);
        ((ISocialLifecycle) ServiceFinderProxy.revertService(social)).onActivityResult(
                activity, 11101, Activity.RESULT_OK, new Intent().putExtra("response", QQ_ANSWER));
    }

    private static Object result(AtomicReference<Object> out) {
        // Waits until the task has ended; an error is rethrown as an AssertionError, so the test
        // fails with its cause.
        until(() -> out.get() != null);
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
        return out.get();
    }

    @Test
    public void socialLoginGivesTheOpenidAndTokenQqAnswered() {
        AngryActivity activity = startGame();
        ISocialLoginService social = ServiceFinderProxy.findService(ISocialLoginService.class, "qq");
        AtomicReference<Object> login = start(social.login(activity));
        answerLogin(activity, social);
        ISocialLoginService.UidAndToken token = (ISocialLoginService.UidAndToken) result(login);
        // "152" is the login type of the token; the same value appears below as the accounts'
        // social_type and in the binding list.
        assertEquals("152", token.getLoginType(false));
        assertEquals("QQOPENID01", token.uid);
        assertEquals("QQTOKEN01", token.token);
    }

    /**
     * The game, through the engine bridge, logs in with LoginService "qq": QQ answers the game
     * activity; a cancel ends the login with its error, an answer logs in through the helper.
     */
    @Test
    public void qqAsSdkLoginLogsInThroughTheHelper() throws Throwable {
        AngryActivity activity = startGame();
        EngineExample engine = new EngineExample();
        // Gets LoginService "qq" through the engine root's getService; handle() extracts the
        // handle from the string the call returns.
        long qq = EngineExample.handle(engine.call(engine.root(INativePreset.class), "getService", "\"LoginService\"", "\"qq\""));
        // The callback's results are recorded in engine.calls, which the checks below read by
        // position: index 1 for this login and index 3 for the next.
        engine.call(EngineExample.handle(engine.call(qq, "login")), "await", engine.callback());
        // A cancel carries no data, and the login ends with onError.
        shadowOf(activity).receiveResult(qqRequest(activity).intent, Activity.RESULT_CANCELED, null);
        until(() -> engine.calls.size() >= 2);
        assertTrue(engine.calls.get(1), engine.calls.get(1).startsWith("1.onError["));

        engine.call(EngineExample.handle(engine.call(qq, "login")), "await", engine.callback());
        shadowOf(activity).receiveResult(qqRequest(activity).intent, Activity.RESULT_OK, new Intent().putExtra("response", QQ_ANSWER));
        until(() -> engine.calls.size() >= 4);
        // The account created with social_type "152" is the one this login made; its uid must
        // appear in the success call.
        String uid = UserCenterStub.accounts().values().stream().filter(a -> "152".equals(a.get("social_type")))
                .map(a -> (String) a.get("uid")).findFirst().orElseThrow(AssertionError::new);
        assertTrue(engine.calls.get(3), engine.calls.get(3).startsWith("2.onSuccess[") && engine.calls.get(3).contains(uid));
        // Exactly one SocialLogin request: the cancelled login never reached the backend.
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/client/SocialLogin"));
    }

    /**
     * The game binds QQ to its email account through AccountService: a cancel in QQ ends the bind with
     * its error; QQ's answer binds its openid, so that QQ's login then reaches that account.
     */
    @Test
    public void accountServiceBindsQq() throws Throwable {
        AngryActivity activity = startGame();
        // Registers an email account and keeps its uid, for comparing with the QQ login at the
        // end.
        String uid = UserCenterStub.register("email", "bind@example.com", "bind-secret");
        EngineExample engine = new EngineExample();
        long account = EngineExample.handle(engine.call(engine.root(INativePreset.class), "getService", "\"AccountService\""));
        // Logs in by email first, so the bind below is applied to this account.
        engine.await("onSuccess", account, "emailLogin", "\"bind@example.com\"", "\"bind-secret\"");

        engine.call(EngineExample.handle(engine.call(account, "bind", "\"qq\"")), "await", engine.callback());
        shadowOf(activity).receiveResult(qqRequest(activity).intent, Activity.RESULT_CANCELED, null);
        // Callback numbers carry on from the email login, so this bind reports as 2 and the next
        // one as 3.
        until(() -> engine.calls.stream().anyMatch(c -> c.startsWith("2.onError[")));

        engine.call(EngineExample.handle(engine.call(account, "bind", "\"qq\"")), "await", engine.callback());
        shadowOf(activity).receiveResult(qqRequest(activity).intent, Activity.RESULT_OK, new Intent().putExtra("response", QQ_ANSWER));
        until(() -> engine.calls.stream().anyMatch(c -> c.startsWith("3.onSuccess[")));
        // After the bind, the binding list includes the "152" type.
        assertTrue(engine.await("onSuccess", account, "getBindingList").contains("[[\"152\"]]"));
        // Logging in with QQ now gives the email account's uid, so the openid is bound to that
        // account.
        assertEquals(uid, Tasks.await(ServiceFinderProxy.findService(ILoginService.class, "qq").login()).getUid());
    }

    @Test
    public void imageAndLinkSharesComplete() throws Exception {
        AngryActivity activity = startGame();
        IShareService share = ServiceFinderProxy.findService(IShareService.class, "qq");
        File image = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Three bytes are enough for the file to exist and have content.
            out.write(new byte[]{1, 2, 3});
        }
        // The image share passes the file path as its data, and the link share passes a URL.
        for (String[] kind : new String[][]{{"image", image.getAbsolutePath()}, {"link", "https://game.example/invite"}}) {
            IShareService.ShareInfo info = new IShareService.ShareInfo();
            info.shareType = kind[0];
            info.shareData = kind[1];
            info.title = "Come and play";
            AtomicReference<Object> done = start(share.share(info));
            ShadowActivity.IntentForResult sent = qqRequest(activity);
            // Shares use request code 10103; req_type must be 5 for an image and 1 for a link.
            assertEquals(10103, sent.requestCode);
            assertEquals(kind[0].equals("image") ? 5 : 1, sent.intent.getIntExtra("req_type", 0));
            shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK,
                    new Intent().putExtra("response", "{\"ret\":0}"));
            // The share task completes with the response string QQ returned.
            assertEquals("{\"ret\":0}", result(done));
        }
        // A share type it does not know ends with an error, on QQ (scene 0) and on Qzone.
        for (int scene : new int[]{0, 1}) {
            IShareService.ShareInfo info = new IShareService.ShareInfo();
            info.shareType = "text";
            info.shareData = "Come and play";
            info.shareScene = scene;
            // The "text" type fails with ShareEx on scene 0 and scene 1 alike, and no QQ request
            // is answered.
            assertTrue(error(share.share(info)) instanceof IShareService.ShareEx);
        }
    }
}
