/*
 * STAND-IN for the TapTap SDK v4's login screen, which no registry here serves: it asks the TapTap
 * app (com.taptap) for an authorization by intent and hands the answer to TapTapLogin. Not the real
 * SDK.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.sdk.core.TapTapSdk;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Sends ACTION_AUTHORIZE (client_id, scopes) to TapTap. TapTap answers RESULT_OK with open_id, kid,
 * mac_key, token_type, mac_algorithm and scopes (String[]), or with "error"; any other answer is a
 * cancel.
 */
public class StandInLoginActivity extends Activity {
    public static final String ACTION_AUTHORIZE = "com.taptap.sdk.action.AUTHORIZE";
    static final String EXTRA_SCOPES = "scopes";
    private static final int REQUEST_AUTHORIZE = 0x7a9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(ACTION_AUTHORIZE).setPackage(TapTapSdk.TAPTAP_PACKAGE)
                .putExtra("client_id", TapTapSdk.getClientId())
                .putExtra(EXTRA_SCOPES, getIntent().getStringArrayExtra(EXTRA_SCOPES)), REQUEST_AUTHORIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_AUTHORIZE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            TapTapLogin.finish(null, null);
        } else if (data.getStringExtra("error") != null) {
            TapTapLogin.finish(null, data.getStringExtra("error"));
        } else {
            String[] scopes = data.getStringArrayExtra("scopes");
            TapTapLogin.finish(new TapTapAccount(data.getStringExtra("open_id"), new AccessToken(data.getStringExtra("kid"),
                    data.getStringExtra("mac_key"), data.getStringExtra("token_type"), data.getStringExtra("mac_algorithm"),
                    new LinkedHashSet<>(Arrays.asList(scopes == null ? new String[0] : scopes)))), null);
        }
        finish();
    }

    /** Closed without TapTap's answer: the login is cancelled (nothing when it has ended). */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TapTapLogin.finish(null, null);
    }
}
