/*
 * Finds or creates a headless helper fragment in the fragment manager of an activity, fragment or
 * dialog host, and returns the StatusBarBuilder that fragment gives for the host. FragmentActivity
 * hosts and androidx fragments use the androidx manager with SupportRequestManagerFragment; other
 * hosts use the platform manager with RequestManagerFragment. A newly added fragment cannot be
 * found by tag until its commit runs, so it is also kept in a pending map keyed by its manager
 * until a main-looper message clears the entry. The destroy methods rebuild the same tag and
 * remove the fragment.
 */
package com.dc.angry.plugin_lp_dianchu.status;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class RequestManagerRetriever implements Handler.Callback {

    /**
     * The nested Holder class is initialised on the first call, so the JVM creates this shared
     * instance lazily without explicit locking.
     */
    public static RequestManagerRetriever getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();
    }

    /**
     * Every tag begins with StatusBarBuilder's class name; the destroy methods find a fragment
     * only if this prefix is unchanged since the fragment was created.
     */
    public String FRAGMENT_TAG_PREFIX = StatusBarBuilder.class.getName();

    public final static int MSG_REMOVE_FRAGMENT = 1;
    public final static int MSG_REMOVE_SUPPORT_FRAGMENT = 2;

    /**
     * Bound to the main looper with this object as callback, so pending entries are cleared on the
     * main thread whichever thread queued the message.
     */
    public Handler handler;
    /**
     * Holds at most one fragment per manager whose add transaction may not have run yet;
     * MSG_REMOVE_FRAGMENT clears the entry.
     */
    public final Map<FragmentManager, RequestManagerFragment> pendingFragments =
            new HashMap<>();
    public final Map<androidx.fragment.app.FragmentManager, SupportRequestManagerFragment> pendingSupportFragments =
            new HashMap<>();

    public RequestManagerRetriever() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Throws NullPointerException for a null fragment, a fragment without an activity, or a
     * DialogFragment without a dialog. The helper fragment is placed in the fragment's child
     * manager.
     */
    public StatusBarBuilder getSupportFragmentRequestManager(Fragment fragment, boolean isOnly) {
        checkNotNull(fragment, "fragment is null");
        checkNotNull(fragment.getActivity(), "fragment.getActivity() is null");
        if (fragment instanceof DialogFragment) {
            checkNotNull(((DialogFragment) fragment).getDialog(), "fragment.getDialog() is null");
        }
        // isOnly为true时同一个类共用一个tag，否则按实例区分
        String fragmentTag;
        // Example: two instances of one class both get prefix + class name when isOnly is true;
        // with false, an instance whose identity hash is 12345 gets prefix + "12345".
        if (isOnly) {
            fragmentTag = FRAGMENT_TAG_PREFIX + fragment.getClass().getName();
        } else {
            fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(fragment);
        }
        return getSupportRequestManagerFragment(fragment.getChildFragmentManager(), fragmentTag)
                .getForFragment(fragment);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // obj is the manager the fragment was added to. Unknown codes return false, so Handler's
        // own handleMessage runs for them.
        boolean handled = true;
        Object removed;
        switch (msg.what) {
            case MSG_REMOVE_FRAGMENT:
                removed = msg.obj;
                pendingFragments.remove((FragmentManager) removed);
                break;
            case MSG_REMOVE_SUPPORT_FRAGMENT:
                removed = msg.obj;
                pendingSupportFragments.remove((androidx.fragment.app.FragmentManager) removed);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Keyed by the activity's identity hash, so each activity instance gets its own helper
     * fragment.
     */
    public StatusBarBuilder getActivityRequestManager(Activity activity) {
        checkNotNull(activity, "activity is null");
        String fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(activity);
        if (activity instanceof FragmentActivity) {
            return getSupportRequestManagerFragment(
                    ((FragmentActivity) activity).getSupportFragmentManager(), fragmentTag).getForActivity
                    (activity);
        } else {
            return getRequestManagerFragment(
                    activity.getFragmentManager(), fragmentTag).getForActivity(activity);
        }

    }

    /**
     * Platform counterpart of getSupportFragmentRequestManager, with the same null checks and tag
     * rule.
     */
    public StatusBarBuilder getFragmentRequestManager(android.app.Fragment fragment
            , boolean isOnly) {
        checkNotNull(fragment, "fragment is null");
        checkNotNull(fragment.getActivity(), "fragment.getActivity() is null");
        if (fragment instanceof android.app.DialogFragment) {
            checkNotNull(((android.app.DialogFragment) fragment).getDialog(), "fragment.getDialog() is null");
        }
        String fragmentTag;
        if (isOnly) {
            fragmentTag = FRAGMENT_TAG_PREFIX + fragment.getClass().getName();
        } else {
            fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(fragment);
        }
        return getRequestManagerFragment(fragment.getChildFragmentManager(), fragmentTag
        ).getForFragment(fragment);
    }

    /**
     * Keyed by the dialog's identity hash, so one activity's manager can hold a separate helper
     * fragment for each dialog.
     */
    public StatusBarBuilder getDialogRequestManager(Activity activity, Dialog dialog) {
        checkNotNull(activity, "activity is null");
        checkNotNull(dialog, "dialog is null");
        String fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(dialog);
        if (activity instanceof FragmentActivity) {
            return getSupportRequestManagerFragment(
                    ((FragmentActivity) activity).getSupportFragmentManager(), fragmentTag).getForDialog
                    (activity, dialog);
        } else {
            return getRequestManagerFragment(
                    activity.getFragmentManager(), fragmentTag).getForDialog(activity, dialog);
        }
    }

    /**
     * Null is ignored. isOnly must match the value used when the fragment was obtained, or the tag
     * differs and nothing is removed.
     */
    public void destroySupportFragment(Fragment fragment, boolean isOnly) {
        if (fragment == null) {
            return;
        }
        String fragmentTag;
        if (isOnly) {
            fragmentTag = FRAGMENT_TAG_PREFIX + fragment.getClass().getName();
        } else {
            fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(fragment);
        }
        findSupportRequestManagerFragment(fragment.getChildFragmentManager(), fragmentTag, true);
    }

    /**
     * Uses the same dialog tag and manager choice as getDialogRequestManager, and the lookup
     * removes the helper fragment when one exists.
     */
    public void destroyDialog(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        String fragmentTag = FRAGMENT_TAG_PREFIX + System.identityHashCode(dialog);
        if (activity instanceof FragmentActivity) {
            SupportRequestManagerFragment supportRequestManagerFragment =
                    findSupportRequestManagerFragment(
                            ((FragmentActivity) activity).getSupportFragmentManager(), fragmentTag
                            , true);
            if (supportRequestManagerFragment != null) {
                supportRequestManagerFragment.getForDialog(activity, dialog).destroy();
            }

        } else {
            RequestManagerFragment requestManagerFragment = findRequestManagerFragment(activity
                    .getFragmentManager(), fragmentTag, true);
            if (requestManagerFragment != null) {
                requestManagerFragment.getForDialog(activity, dialog).destroy();
            }
        }
    }

    public final RequestManagerFragment getRequestManagerFragment(final FragmentManager fm,
            String fragmentTag) {
        // With detachAndDestroy false a missing fragment is created, so the result is never null.
        return findRequestManagerFragment(fm, fragmentTag, false);
    }

    /**
     * Checks the manager by tag first, then the pending entry for this manager, and only then
     * creates and adds a fragment. With detachAndDestroy true it never creates one; it removes any
     * fragment it found and returns null in every case.
     */
    public final RequestManagerFragment findRequestManagerFragment(final FragmentManager fm,
            String fragmentTag, boolean detachAndDestroy) {
        RequestManagerFragment current =
                (RequestManagerFragment) fm.findFragmentByTag(fragmentTag);
        if (current == null) {
            current = pendingFragments.get(fm);
            // A pending fragment added under another tag, such as the one for a second dialog in
            // the same activity, is not reused, and its map entry is overwritten below.
            if (current != null && !fragmentTag.equals(current.getTag())) {
                current = null;
            }
            if (current == null) {
                if (detachAndDestroy) {
                    return null;
                }
                current = new RequestManagerFragment();
                pendingFragments.put(fm, current);
                fm.beginTransaction().add(current, fragmentTag).commitAllowingStateLoss();
                // Queued after the commit, so when the main looper handles it the fragment can
                // normally be found by tag and the pending entry can be dropped.
                handler.obtainMessage(MSG_REMOVE_FRAGMENT, fm).sendToTarget();
            }
        }

        if (detachAndDestroy) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }
        return current;
    }

    public final SupportRequestManagerFragment getSupportRequestManagerFragment(
            final androidx.fragment.app.FragmentManager fm, String fragmentTag) {
        return findSupportRequestManagerFragment(fm, fragmentTag, false);
    }

    /**
     * androidx twin of findRequestManagerFragment, with the same lookup, creation and removal
     * rules.
     */
    public final SupportRequestManagerFragment findSupportRequestManagerFragment(
            final androidx.fragment.app.FragmentManager fm, String fragmentTag
            , boolean detachAndDestroy) {
        SupportRequestManagerFragment current = (SupportRequestManagerFragment) fm
                .findFragmentByTag(fragmentTag);


        if (current == null) {
            current = pendingSupportFragments.get(fm);
            if (current != null && !fragmentTag.equals(current.getTag())) {
                current = null;
            }
            if (current == null) {
                if (detachAndDestroy) {
                    return null;
                }
                current = new SupportRequestManagerFragment();
                pendingSupportFragments.put(fm, current);
                fm.beginTransaction().add(current, fragmentTag).commitAllowingStateLoss();
                handler.obtainMessage(MSG_REMOVE_SUPPORT_FRAGMENT, fm).sendToTarget();
            }
        }

        if (detachAndDestroy) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }

        return current;
    }

    public static <T> void checkNotNull(T reference, String error) {
        if (reference == null) {
            throw new NullPointerException(error);
        }
    }
}
