/*
 * Robolectric tests in which the test code plays the WeChat app for the SDK's "weixin" services,
 * plus public helpers that pay tests reuse. Each test starts the game against a freshly reset stub
 * backend and installs a fake WeChat package. It then starts an SDK task with start() and takes
 * the intent the SDK launched with nextStarted(). reply() answers it: it sends a response bundle
 * through the SDK's message channel and builds the entry activity from the intent that channel
 * starts. result() blocks until the task's outcome is stored, so callers must start the task
 * before answering and read the result afterwards.
 */
package com.dc.angry.plugin_lp_wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.stub.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat login through the entry activity's auth reply, WeChat as the SDK's
 * login, the not-installed error, image and link shares. The test is the WeChat app: it takes the
 * auth request the SDK sent and answers through the SDK's own message channel into
 * <package>.wxapi.WXEntryActivity (pay answers, for DianchuPayTest, into WXPayEntryActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    private static AngryActivity startGame() {
        BackendServer.start();
        BackendServer.reset();
        return Robolectric.buildActivity(AngryActivity.class).setup().get();
    }

    /** WeChat installed, signed as the SDK expects and new enough to take shared files. */
    public static void installWechat(Context activity) throws Exception {
        // The expected signature is read by reflection from the SDK's own constant, so the fake
        // package carries exactly the signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /**
     * Returns at once. Whichever of onSuccess or onError fires stores its value or Throwable in
     * the shared reference, so one reference carries both outcomes.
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

    /**
     * The wait ends only on a non-null value, so a task that succeeds with null is never seen as
     * done. A stored Throwable is rethrown as an AssertionError carrying it as the cause.
     */
    private static Object result(AtomicReference<Object> out) {
        until(() -> out.get() != null);
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
        return out.get();
    }

    private static Intent nextStarted() {
        // Polls the application-level shadow, so intents started from any context in the process
        // are seen, not only those from one activity.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AtomicReference<Intent> sent = new AtomicReference<>();
        until(() -> {
            // getNextStartedActivity pops the queue and returns null while it is empty.
            // compareAndSet only fills an empty reference, and the loop stops once it is filled,
            // so exactly one intent is taken.
            sent.compareAndSet(null, app.getNextStartedActivity());
            return sent.get() != null;
        });
        return sent.get();
    }

    /** WeChat takes the auth request and answers it with an auth code into the entry activity. */
    private static void answerAuth(String code) {
        Intent request = nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is rebuilt from the launched intent's extras, which checks that the SDK
        // asked for the userinfo scope.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The reply carries back the request's own state and transaction.
        resp.state = req.state;
        resp.transaction = req.transaction;
        reply(resp, "WXEntryActivity");
    }

    /** The pay request the SDK sent to WeChat. */
    public static PayReq payRequest() {
        Intent request = nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(request.getExtras());
        return req;
    }

    /** WeChat answers the pay request: paid, or (what the user does by default) left unpaid. */
    public static void answerPay(PayReq req, boolean paid) {
        PayResp resp = new PayResp();
        // Unpaid is answered as a user cancel, not as a generic error.
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        resp.transaction = req.transaction;
        reply(resp, "WXPayEntryActivity");
    }

    /** WeChat's answer through the SDK's own message channel into <package>.wxapi.<entry>. */
    private static void reply(BaseResp resp, String entry) {
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.dc.angry";
        // The target is the game's own package plus the wxapi entry class name.
        args.targetClassName = "com.dc.angry.wxapi." + entry;
        args.bundle = reply;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // MMessageActV2.send only starts an activity. That intent is taken here and the entry
        // activity is built by hand, because nothing in the test environment launches it.
        Intent answer = nextStarted();
        assertEquals("com.dc.angry.wxapi." + entry, answer.getComponent().getClassName());
        Robolectric.buildActivity(AngryWxEntryActivity.class, answer).setup();
    }

    @Test
    public void socialLoginTakesTheAuthReplyAndNotInstalledGives808006() throws Exception {
        AngryActivity activity = startGame();
        ISocialLoginService social = ServiceFinderProxy.findService(ISocialLoginService.class, "weixin");
        // Runs before installWechat, so login fails as not installed. The reference is read
        // without waiting, so this error must already be stored when login returns.
        DcEx missing = (DcEx) start(social.login(activity)).get();
        assertEquals(Integer.valueOf(808006), missing.getPluginCode());

        installWechat(activity);
        AtomicReference<Object> login = start(social.login(activity));
        answerAuth("WXCODE01");
        // The token carries the auth code answered above, unchanged.
        ISocialLoginService.UidAndToken token = (ISocialLoginService.UidAndToken) result(login);
        assertEquals("161", token.getLoginType(false));
        assertEquals("WXCODE01", token.token);
    }

    @Test
    public void wechatAsSdkLoginLogsIn() throws Exception {
        AngryActivity activity = startGame();
        installWechat(activity);
        AtomicReference<Object> user = start(ServiceFinderProxy.findService(ILoginService.class, "weixin").login());
        answerAuth("WXCODE02");
        assertFalse(((ILoginService.UserInfo) result(user)).getUid().isEmpty());
        // Exactly one social-login request reaches the reset backend for one WeChat answer.
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/client/SocialLogin"));
    }

    @Test
    public void imageAndLinkSharesComplete() throws Exception {
        AngryActivity activity = startGame();
        installWechat(activity);
        IShareService share = ServiceFinderProxy.findService(IShareService.class, "weixin");
        File image = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Each pair is a share type and its data: first the path of a three-byte cache file, then
        // a link. Each share must resolve with an empty string and launch WeChat once.
        for (String[] kind : new String[][]{{"image", image.getAbsolutePath()}, {"link", "https://game.example/invite"}}) {
            IShareService.ShareInfo info = new IShareService.ShareInfo();
            info.shareType = kind[0];
            info.shareData = kind[1];
            info.title = "Come and play";
            assertEquals("", result(start(share.share(info))));
            assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        }
    }
}
