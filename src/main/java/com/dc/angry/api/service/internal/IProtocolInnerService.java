package com.dc.angry.api.service.internal;

import android.app.Activity;

/**
 * The agreement pages the account screens open over their own activity. The FormActivity
 * variants show over the given activity, the NoTranslucent ones over the user center.
 */
public interface IProtocolInnerService {

    String getPublisher();

    String getGameId();

    void showPrivacyPolicyFormActivity(Activity activity);

    void showUserAgreementFormActivity(Activity activity);

    void showPrivacyPolicyNoTranslucent(Activity activity);

    void showUserAgreementNoTranslucent(Activity activity);

    void showPlayerPartyListFormActivity(Activity activity);

    void showPlayerPartyListNoTranslucent(Activity activity);

    void showThirdPartyListFormActivity(Activity activity);

    void showThirdPartyListNoTranslucent(Activity activity);
}
