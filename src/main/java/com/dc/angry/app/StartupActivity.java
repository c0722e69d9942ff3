/*
 * Serves as the launch entry that decides whether a user-agreement page must be shown before the
 * game activity starts. onCreate drops duplicate launcher launches and then picks a route: the
 * protocol page on the Chinese mainland, an EEA check when the package asks for an overseas
 * protocol, or straight into the game. The EEA answer is cached in preferences, so only an unknown
 * state triggers an HTTP request; its callback runs off the main thread and comes back through
 * runOnUiThread. Every route ends in enterGame, which either starts AngryActivity or reuses one
 * that is still alive, then finishes this activity.
 */
package com.dc.angry.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.ThirdParamsCallHelp;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartupActivity extends Activity {

    /**
     * Null when no IAndroidService is registered; every use is guarded.
     */
    private IAndroidService mAndroidService;
    private static final String URL_ADSERVICE = "https://adservice.google.com/getconfig/pubvendors";

    /*** 本地存放adservice请求结果*/
    private static final String KEY_REQUEST_EEA = "is_request_in_eea_or_unknown";

    /***未知状态*/
    private static final int STAT_EEA_UNKNOW = -1;

    /***非EEA地区状态*/
    private static final int STAT_EEA_FALSE = 0;

    /***EEA地区状态*/
    private static final int STAT_EEA_TRUE = 1;

    /**
     * The activity IAndroidService held before this one registered itself, used later to tell
     * whether a game activity is still running.
     */
    private Activity gameActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns true only for a launcher start onto a task that already exists; finishing then
        // leaves the running game as it was.
        if (checkIfApplicationLunched()) {
            finish();
            return;
        }

        gameActivity = null;

        // An empty TextView gives the activity a blank window while a protocol page or the network
        // check is pending.
        TextView textView = new TextView(this);
        setContentView(textView);

        mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);

        if (mAndroidService != null) {
            // Read before initActivity(this) replaces it, otherwise the running game activity
            // could not be restored in startGameActivity.
            gameActivity = mAndroidService.getActivity();
            mAndroidService.initActivity(this);
        }


        IPackageInnerService packageService = ServiceFinderProxy.findService(IPackageInnerService.class);
        IDeviceInnerService deviceService = ServiceFinderProxy.findService(IDeviceInnerService.class);

        // The mainland check wins over the overseas setting; when either service is missing, its
        // branch is skipped and the game starts directly.
        if (deviceService != null && deviceService.isChineseMainland()) {
            showProtocol();
        } else if (packageService != null && packageService.isShowProtocolOversea()) {
            dealProtocolOversea();
        } else {
            enterGame();
        }
    }

    private void showProtocol() {
        IProtocolService service = ServiceFinderProxy.findService(IProtocolService.class);

        if (service != null) {
            // Declining the agreement exits the app, but an error while showing it still lets the
            // player in.
            service.showHomePage().await(new IAwait<IProtocolService.ProtocolShowResult>() {
                @Override
                public void onSubscribe(IDisposable disposable) {

                }

                @Override
                public void onSuccess(IProtocolService.ProtocolShowResult result) {
                    if (result.isAccept) {
                        enterGame();
                    } else {
                        AppUtils.exitApp();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    enterGame();
                }
            });
        } else {
            enterGame();
        }
    }

    private void dealProtocolOversea() {

        // Defaults to -1 when nothing is stored: 1 shows the protocol, 0 skips it, and anything
        // else sends the request.
        int cachedEeaState = PreferManager.get(KEY_REQUEST_EEA, STAT_EEA_UNKNOW);
        if (cachedEeaState == STAT_EEA_TRUE) {
            showProtocol();
        } else if (cachedEeaState == STAT_EEA_FALSE) {
            enterGame();
        } else {
            Request httpRequest = new Request.Builder().url(adServiceUrl()).build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求失败时，未知地区，每次进游戏都请求
                    PreferManager.set(KEY_REQUEST_EEA, STAT_EEA_UNKNOW);
                    // OkHttp calls this off the main thread; enterGame moves the start onto the UI
                    // thread itself.
                    enterGame();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // An empty or unparsable body, or a missing field whose null Boolean fails
                        // when unboxed, lands in the catch below, which enters the game without
                        // caching anything, so the next launch asks again.
                        String result = "";
                        if (response.body() != null) {
                            result = response.body().string();
                        }
                        Agl.d("StartupActivity adservice response = " + result + ", threadId = "
                                + Thread.currentThread().getId());
                        JSONObject data = JSON.parseObject(result);
                        boolean eea = data.getBoolean("is_request_in_eea_or_unknown");

                        int stat = eea ? STAT_EEA_TRUE : STAT_EEA_FALSE;
                        // Stored before branching, so the next launch takes the cached path and
                        // makes no request.
                        PreferManager.set(KEY_REQUEST_EEA, stat);

                        if (eea) {
                            // The protocol page is a dialog, so it is shown from the UI thread.
                            runOnUiThread(() -> showProtocol());
                        } else {
                            enterGame();
                        }
                    } catch (Exception e) {
                        enterGame();
                    }
                }
            });
        }
    }

    /** The config's "adservice_url" when set (tests point it at this machine), else the ad service. */
    private static String adServiceUrl() {
        ConfigManager config = SDK.Companion.getInstance().getConfig();
        // Missing config or a missing key both fall back to URL_ADSERVICE.
        String url = config == null ? null : config.getRoot().getString("adservice_url");
        return url == null ? URL_ADSERVICE : url;
    }

    private void enterGame() {
        // Compares the current thread with the main looper's thread, because the HTTP callbacks
        // reach here from a worker thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(this::startGameActivity);
        } else {
            startGameActivity();
        }
    }

    private void startGameActivity() {
        Intent mainIntent = new Intent(this, AngryActivity.class);
        Intent intentDeepLink = this.getIntent();

        ThirdParamsCallHelp instance = ThirdParamsCallHelp.Companion.getInstance();
        int launchModel = instance.getLauncherModel();

        // With no game activity, or one that is finishing or already destroyed, a fresh
        // AngryActivity is started whatever the launch model.
        if (gameActivity == null || gameActivity.isFinishing() || gameActivity.isDestroyed()) {
            startActivity(mainIntent);
        } else {
            if (mAndroidService != null && gameActivity != null) {
                // Restores the live game activity as the current one, undoing initActivity(this)
                // from onCreate.
                mAndroidService.initActivity(gameActivity);
            }

            // Model 1 starts nothing new and only hands the intent to the helper when it carries a
            // data URI; model 2 starts with CLEAR_TOP so activities above the existing
            // AngryActivity are closed; any other value just starts it.
            if (launchModel == 1) {
                if (intentDeepLink != null && intentDeepLink.getData() != null) {
                    instance.deepLinkDataListener(intentDeepLink);
                }
            } else if (launchModel == 2) {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            } else {
                startActivity(mainIntent);
            }
        }

        // Reached on every branch, so this activity never stays in the back stack.
        finish();
    }


    /**
     * Example: tapping the icon while the game task is running gives a non-root activity with MAIN
     * and LAUNCHER, so true; a deep-link intent lacks LAUNCHER, so it goes on to the normal flow.
     */
    private boolean checkIfApplicationLunched() {
        boolean flag = false;

        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                flag = true;
            }
        }

        return flag;
    }
}
