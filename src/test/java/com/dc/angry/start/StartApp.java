package com.dc.angry.start;

import android.content.Intent;

import com.dc.angry.app.AngryActivity;
import com.dc.angry.app.StartupActivity;
import com.dc.angry.base.global.ExternalApiMapper;

import com.dc.angry.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app as the launcher would (the Application, then
 * StartupActivity, then the AngryActivity it starts) and runs the game activity through its
 * lifecycle, with the app's log on the console (-Drobolectric.logging=stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The backend stand-in, up before the Application starts the SDK. */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void start() {
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("== external name LoginService -> " + ExternalApiMapper.get("LoginService") + ", debug log " + com.dc.angry.utils.log.Agl.isDebugMode());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        System.out.println("== StartupActivity created, finishing: " + startup.get().isFinishing());
        Intent game = shadowOf(startup.get()).getNextStartedActivity();
        System.out.println("== started: " + (game == null ? null : game.getComponent().getClassName()));
        if (game == null) return;
        ActivityController<AngryActivity> angry = Robolectric.buildActivity(AngryActivity.class, game).setup();
        System.out.println("== AngryActivity created and resumed");
        angry.get().onBackPressed();
        angry.pause().stop().destroy();
        System.out.println("== AngryActivity destroyed");
    }
}
