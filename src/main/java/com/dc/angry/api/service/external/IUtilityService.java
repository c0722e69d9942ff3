package com.dc.angry.api.service.external;

import androidx.annotation.Nullable;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.task.ITask;

import java.io.IOException;

/**
 * Assorted device and app utilities.
 */
public interface IUtilityService {

    /**
     * Copies an asset to a file on a worker thread. The completion gets (true, dst) or
     * (false, error message).
     */
    void copyFileTo(String src, String dst, Action2<Boolean, String> completion);

    /**
     * MD5 of a file as 32 lowercase hex characters.
     */
    ITask<String> getFileMd5(String filePath);

    /**
     * Opens the notification settings of this app.
     */
    void getNotification();

    /**
     * Opens the app details settings page; the callback tells whether it opened.
     */
    void gotoAppSettingsView(Action1<Boolean> callback);

    /**
     * Opens the URL in a viewer app; the completion tells whether it opened.
     */
    void gotoURL(String url, Action1<Boolean> completion);

    void installAPK(String path);

    boolean isAppInstalled(String pkgName);

    /**
     * Reads an asset. A leading "assets/" in the name is ignored.
     */
    byte[] loadAssetsByteArray(String fileName) throws IOException;

    /**
     * Reads an asset as UTF-8 text.
     */
    String loadAssetsString(String fileName) throws IOException;

    /**
     * Shows a tips dialog.
     *
     * @return 0 closed without a button, 1 negative, 2 positive, 3 single button
     */
    ITask<Integer> showDialog(DialogStyle style);

    /**
     * Vibrates for the given number of seconds. A null value is an error. The parameter is marked
     * nullable so that Kotlin sees this overload as vibrate(Long?) and the other as
     * vibrate(Long); without it, UtilityService's two overrides clash.
     */
    void vibrate(@Nullable Long seconds);

    /**
     * Vibrates for the given number of seconds.
     */
    void vibrate(long seconds);

    /**
     * Dialog texts and options. The texts are plain strings, not resource ids.
     */
    class DialogStyle {
        public String title;
        public String content;
        public String positiveButton;
        /**
         * Empty means a single button showing positiveButton.
         */
        public String negativeButton;
        /**
         * Dialog model (size) passed to TipsDialog.
         */
        public int windowSize;
        /**
         * False makes the back key do nothing.
         */
        public boolean cancellable;

        public DialogStyle() {
        }
    }
}
