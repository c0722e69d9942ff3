package com.dc.angry.plugin_lp_dianchu.comm;

import android.content.Intent;

/**
 * Gets the activity results of the user center activity it is added to.
 */
public interface ActivityResultCallback {
    void onActivityForResult(int requestCode, int resultCode, Intent data);
}
