package com.dc.angry.plugin_lp_dianchu.status;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.Fragment;

/**
 * The invisible holder that RequestManagerRetriever adds to an androidx fragment manager: it keeps
 * one StatusBarBuilder for its host and lets it go when the host goes.
 */
public class SupportRequestManagerFragment extends Fragment {
    private StatusBarBuilder builder;

    public StatusBarBuilder getForActivity(Activity activity) {
        return getForDialog(activity, null);
    }

    public StatusBarBuilder getForFragment(Fragment fragment) {
        return getForDialog(fragment.requireActivity(), null);
    }

    /** With a null dialog, the builder sets the activity's window. */
    public StatusBarBuilder getForDialog(Activity activity, Dialog dialog) {
        if (builder == null) {
            builder = new StatusBarBuilder(activity, dialog);
        }
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (builder != null) {
            builder.destroy();
            builder = null;
        }
    }
}
