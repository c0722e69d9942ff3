package com.dc.angry.utils.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions: checks, and requests on the top activity through a window-less fragment.
 * Usage: PermissionUtils.permission(...).callback(...).request().
 */
@SuppressWarnings("deprecation")
public final class PermissionUtils {

    /** Told once per request: all permissions granted, or not. */
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static final String FRAGMENT_TAG = "dc_permission_request";
    private static final AtomicInteger REQUEST_CODES = new AtomicInteger(0x3100);
    private static final Map<Integer, PermissionUtils> PENDING = new ConcurrentHashMap<>();

    private final String[] permissions;
    private SimpleCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /** True when every permission is granted to the app; before Android 6 all are. */
    public static boolean isGranted(Collection<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (Utils.getApp().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Answers at once when all are granted or no activity is alive (denied); otherwise asks the
     * user on the newest activity and answers on the main thread.
     */
    public void request() {
        if (isGranted(Arrays.asList(permissions))) {
            notifyResult(true);
            return;
        }
        UIHandler.INSTANCE.runOnUiThread(() -> {
            List<Activity> activities = Utils.getActivityList();
            Activity activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (activity == null || activity.isFinishing()) {
                notifyResult(false);
                return;
            }
            int requestCode = REQUEST_CODES.getAndIncrement() & 0xffff;
            PENDING.put(requestCode, this);
            Bundle args = new Bundle();
            args.putInt("request_code", requestCode);
            args.putStringArray("permissions", permissions);
            RequestFragment fragment = new RequestFragment();
            fragment.setArguments(args);
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        });
    }

    private void notifyResult(boolean granted) {
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /** Asks for the permissions when added and removes itself with the answer. */
    public static class RequestFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), getArguments().getInt("request_code"));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = PENDING.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (request != null) {
                request.notifyResult(granted);
            }
        }
    }
}
