package com.dc.angry.plugin_lp_dianchu.status;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;

/**
 * The invisible holder that RequestManagerRetriever adds to a platform fragment manager (hosts that
 * are not androidx FragmentActivities): one StatusBarBuilder for its host, let go with the host.
 */
public class RequestManagerFragment extends Fragment {
    private StatusBarBuilder builder;

    public StatusBarBuilder getForActivity(Activity activity) {
        return getForDialog(activity, null);
    }

    public StatusBarBuilder getForFragment(Fragment fragment) {
        return getForDialog(fragment.getActivity(), null);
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
