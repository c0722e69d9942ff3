package com.dc.angry.api.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * A social service that needs the result of the activity it started for its login or pay.
 */
public interface ISocialLifecycle {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
