package com.dc.angry.plugin_lp_dianchu;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.testing.Tasks.until;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the login screens as a player does: the game starts its activity and calls the "dianchu"
 * login service; the player then types into the dialogs' fields and taps their buttons.
 */
final class LoginScreens {

    private LoginScreens() {
    }

    /**
     * Each test is a new app process, but the JVM keeps the plugin's process-wide singletons: they
     * are dropped here, before the next Application starts the SDK.
     */
    static void newProcess() throws Exception {
        DianchuSdkManager.instance = null;
        DianchuSdkManager.lifecycleCallbacks.clear();
        DianchuSdkManager.activityDestroyed = false;
        DialogManager.instance = null;
        FloatBall.instance = null;
        DianchuLoginService.loginState = DianchuLoginService.STATE_LOGGED_OUT;
        DianchuLoginService.floatBallStage = 0;
        LoginAccountHelper.cachedLoginStarted.set(false);
        LoginAccountHelper.syncCount = 0;
        LoginAccountHelper.deviceAccounts.clear();
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
    }

    /**
     * Lets the requests a login leaves running (user info, the device's accounts) end in this
     * process: returns once the stand-in has seen no new request for 300 ms, at most after 3 s.
     */
    static void settle() {
        int last = -1;
        long quietSince = 0;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (String path : new String[]{"dcsdk/GetUserInfo", "dcsdk/ListWSYAccountByDeviceId", "client/SocialLogin"}) {
                seen += BackendServer.requests("usercenter-v4/usercenter/" + path);
            }
            if (seen != last) {
                last = seen;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
        }
    }

    /** The game's activity, created and resumed, with the backend stand-in up and empty. */
    static AngryActivity startGame() {
        BackendServer.start();
        BackendServer.reset();
        return Robolectric.buildActivity(AngryActivity.class).setup().get();
    }

    static ILoginService loginService() {
        return ServiceFinderProxy.findService(ILoginService.class, "dianchu");
    }

    /** Starts the game's login; the holder gets the UserInfo or the error once it ends. */
    static AtomicReference<Object> login() {
        return await(loginService().login());
    }

    static <T> AtomicReference<Object> await(ITask<T> task) {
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

    /** The login's UserInfo, waiting for it; an error fails the test. */
    static ILoginService.UserInfo userInfo(AtomicReference<Object> login) {
        until(() -> login.get() != null);
        if (login.get() instanceof Throwable) {
            throw new AssertionError("login failed", (Throwable) login.get());
        }
        return (ILoginService.UserInfo) login.get();
    }

    /** The dialog of that type once it is on top and showing. */
    static <T extends Dialog> T top(Class<T> type) {
        until(() -> type.isInstance(DialogManager.getInstance().getTopDialog())
                && DialogManager.getInstance().getTopDialog().isShowing());
        return type.cast(DialogManager.getInstance().getTopDialog());
    }

    /** A tap; the screens ignore taps closer than 300 ms together, so a player's pace is kept. */
    static void tap(View view) {
        sleep(320);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(DCEditIconView field, String text) {
        field.editText.setText(text);
    }

    /** Taps the login list icon of that login type id, e.g. "-2" for the device. */
    static void tapLoginIcon(QuickLoginDialog dialog, String loginType) {
        RecyclerView list = dialog.socialRecycler;
        for (int i = 0; i < dialog.socialLogins.size(); i++) {
            if (loginType.equals(dialog.socialLogins.get(i).loginType)) {
                int position = i;
                until(() -> list.findViewHolderForAdapterPosition(position) != null);
                tap(list.findViewHolderForAdapterPosition(position).itemView);
                return;
            }
        }
        throw new AssertionError("no login icon " + loginType);
    }

    /** The texts of the last toast shown, its lines joined by "|". */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView line = toast.getView().findViewById(R.id.view_toast);
        TextView line1 = toast.getView().findViewById(R.id.view_toast1);
        return line.getText() + "|" + line1.getText();
    }

    /** The accounts the plugin keeps on the device, newest first. */
    static java.util.List<GameAccountBean> savedAccounts() {
        return AppDatabase.getInstance().getAccountDao().getAccountByTimeSort();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the window, at most 720x1280, into target/screenshots/name, to be looked at. */
    static void screenshot(Window window, String name) throws Exception {
        View decor = window.getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
