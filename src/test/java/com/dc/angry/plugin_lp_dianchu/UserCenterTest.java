package com.dc.angry.plugin_lp_dianchu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.ui.BindEmailFrag;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.plugin_lp_dianchu.widget.CommItemView;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterFrag;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the user center the game opens through IChannelService.mainView(), after a login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest {

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    /** Logs in with a password account. */
    static void logIn() {
        UserCenterStub.register("player01", "secret01");
        QuickLoginDialog dialog;
        java.util.concurrent.atomic.AtomicReference<Object> login = login();
        dialog = top(QuickLoginDialog.class);
        tap(dialog.switchLoginText);
        type(dialog.accountEdit, "player01");
        type(dialog.passwordEdit, "secret01");
        tap(dialog.agreeText);
        tap(dialog.loginButton);
        userInfo(login);
        settle();
    }

    /** Logs in and opens the user center as the game does. */
    static UserCenterActivity openUserCenter(AngryActivity game) {
        logIn();
        ServiceFinderProxy.findService(IChannelService.class).mainView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
    }

    static Fragment page(UserCenterActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_center);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void touch(View decor, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J25: the game shows the ball; a drag docks it half-hidden at the edge, a tap opens the user center. */
    @Test
    public void floatBallShowsDocksAndOpensTheUserCenter() {
        AngryActivity game = startGame();
        logIn();
        IChannelService channel = ServiceFinderProxy.findService(IChannelService.class);
        channel.showFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        FloatBall ball = FloatBall.getInstance();
        assertTrue(ball.isShowing());
        View decor = ball.getContentView().getRootView();
        touch(decor, MotionEvent.ACTION_DOWN, 100, 300);
        touch(decor, MotionEvent.ACTION_MOVE, 250, 400);
        touch(decor, MotionEvent.ACTION_MOVE, 500, 500);
        touch(decor, MotionEvent.ACTION_UP, 500, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(FloatBall.snappedToEdge);
        assertEquals(-ball.ballWidth / 2, (int) ball.posX);
        touch(decor, MotionEvent.ACTION_DOWN, 10, 500);
        touch(decor, MotionEvent.ACTION_UP, 10, 500);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        channel.dismissFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball.isShowing());
    }

    /** J24: the email row opens the bind page; a captcha mailed by the stand-in binds the email. */
    @Test
    public void bindEmailWithACaptcha() {
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded);
        RecyclerView rv = center.rootView.findViewById(R.id.act_usercenter_rv);
        CommItemView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_usercenter_rvciv);
        tap(row.getRightBgView());
        BindEmailFrag bind = (BindEmailFrag) page(activity);
        bind.emailInput.editText.setText("player01@example.com");
        tap(bind.codeInput.getRightTv());
        until(() -> UserCenterStub.lastCaptcha() != null);
        bind.codeInput.editText.setText(UserCenterStub.lastCaptcha());
        tap(bind.submitButton);
        until(() -> page(activity) instanceof UserCenterFrag);
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/dcsdk/BindMailAndType"));
        assertTrue(UserCenterStub.accounts().get(bind.account.getUid()).containsKey("email"));
    }

    @Test
    public void userCenterListsItsRows() throws Exception {
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag frag = (UserCenterFrag) page(activity);
        until(() -> frag.dataLoaded);
        List<String> titles = new ArrayList<>();
        for (UsercenterRvBean item : frag.items) {
            titles.add(item.title + "-" + item.clickType);
        }
        assertEquals(Arrays.asList("Bind email-8", "Linked accounts-9", "Orders-7", "Terms of service-4", "Privacy policy-5",
                "Delete account-3", "Log out-10"), titles);
        RecyclerView rv = frag.rootView.findViewById(R.id.act_usercenter_rv);
        assertEquals(frag.items.size(), rv.getAdapter().getItemCount());
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/i7/usercenter.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
