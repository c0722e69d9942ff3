/*
 * Shows a protocol page with a title, a content text whose 《…》 links are clickable, and agree and
 * refuse buttons. initView stores the four views, and initData and initEvent then use them, so
 * initView has to run first. Each button takes the page off the DialogUtils stack before calling
 * the listener's agree or refuse. A clicked link is compared with three string resources to pick
 * which document the listener shows.
 */
package com.dc.angry.plugin_dc_protocol.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.plugin_dc_protocol.base.BaseDialog;
import com.dc.angry.plugin_dc_protocol.impl.IPrivacyListener;

/**
 * A protocol page with agree and refuse buttons; the 《…》 links of its text open the privacy
 * policy, the user agreement or the third-party list. Both buttons close the page.
 */
public class HomePageDialog extends BaseDialog {
    /** The links in a content text. */
    private static final String LINK_PATTERN = "《[^》]+》";

    private final int titleRes;
    private final int contentRes;
    /**
     * When true, the refuse button is set to GONE, so agree is the only button left.
     */
    private final boolean hideRefuse;
    private final IPrivacyListener listener;
    /**
     * Set by initView; these views are null until it runs.
     */
    private TextView titleView;
    private TextView textView;
    private View agreeView;
    private View refuseView;

    public HomePageDialog(Activity activity, int titleRes, int contentRes, boolean hideRefuse, IPrivacyListener listener) {
        super(activity);
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.hideRefuse = hideRefuse;
        this.listener = listener;
    }

    @Override
    public int getContentView() {
        return R.layout.dc_protocol_dialog_home;
    }

    @Override
    public void initView() {
        titleView = contentView.findViewById(R.id.dc_protocol_title);
        textView = contentView.findViewById(R.id.dc_protocol_content);
        agreeView = contentView.findViewById(R.id.dc_protocol_agree);
        refuseView = contentView.findViewById(R.id.dc_protocol_refuse);
    }

    @Override
    public void initData() {
        setText(titleView, titleRes);
        // Passes LINK_PATTERN and onLink to the helper, so each 《…》 match in the content, with at
        // least one character between the brackets, reports its text to onLink.
        setTextHtmlMatchClick(textView, getContext(), contentRes, LINK_PATTERN, this::onLink);
        refuseView.setVisibility(hideRefuse ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initEvent() {
        agreeView.setOnClickListener(v -> {
            DialogUtils.getInstance().dismissDialog(this);
            listener.agree();
        });
        refuseView.setOnClickListener(v -> {
            DialogUtils.getInstance().dismissDialog(this);
            listener.refuse();
        });
    }

    /**
     * Uses equals against the three resource strings, so a link is handled only when its text
     * matches one of them exactly; any other link does nothing.
     */
    private void onLink(Object link) {
        if (getResources().getString(R.string.dc_protocol_privacy_policy).equals(link)) {
            listener.showPrivacyPolicy();
        } else if (getResources().getString(R.string.dc_protocol_user_agreement).equals(link)) {
            listener.showUserAgreement();
        } else if (getResources().getString(R.string.dc_protocol_third_party_list).equals(link)) {
            listener.showThirdPartyList();
        }
    }
}
