/*
 * STAND-IN for the TapTap SDK v4's share builder, which no registry here serves: only the members the
 * project calls. The share hands the post to the TapTap app (com.taptap) by an ACTION_SEND_MULTIPLE
 * intent. Not the real SDK.
 */
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;

import java.util.ArrayList;

/** A post for TapTap: title, text, topic, group and images. */
public class TapTapShareBuilder {
    private final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .setPackage(TapTapSdk.TAPTAP_PACKAGE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    public TapTapShareBuilder addTitle(String title) {
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        intent.putExtra("hashtag_ids", hashtagIds);
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        intent.putExtra("group_label_id", groupLabelId);
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> uris) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return this;
    }

    public Share build() {
        return new Share(intent);
    }

    /** A built post. */
    public static class Share {
        private final Intent intent;

        Share(Intent intent) {
            this.intent = intent;
        }

        /** 0 handed to TapTap, -1 TapTap not installed, 1 TapTap could not take it. */
        public int share(Activity activity) {
            try {
                activity.getPackageManager().getPackageInfo(TapTapSdk.TAPTAP_PACKAGE, 0);
                activity.startActivity(intent);
                return 0;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            } catch (ActivityNotFoundException e) {
                return 1;
            }
        }
    }
}
