package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;

/**
 * User agreement and privacy policy pages. The variants that take an Activity belong to
 * IProtocolInnerService.
 */
public interface IProtocolService {

    /**
     * Shows the agreement home page when it still needs an answer. Mainland start-up exits the
     * app when the result is not accepted.
     */
    ITask<ProtocolShowResult> showHomePage();

    /**
     * Shows the open-bidding notice.
     */
    ITask<ProtocolShowResult> showOpenBidding();

    /**
     * Shows the age confirmation page for the given age.
     */
    ITask<Boolean> showAgeConfirm(int age);

    /**
     * When true, the show methods do nothing and the ITask ones succeed at once.
     */
    boolean isPlateCode();

    /**
     * Shows the privacy policy over the current activity.
     */
    void showPrivacyPolicy();

    /**
     * Shows the user agreement over the current activity.
     */
    void showUserAgreement();

    /**
     * Opens the personal information checklist.
     */
    void showPersonalCheckList();

    /**
     * Opens the third-party sharing checklist.
     */
    void showThirdPartyCheckList();

    /**
     * Adds a listener for agreement changes. A null listener is ignored.
     */
    void registerProtocolListener(Action1<Integer> listener);

    void removeProtocolListener(Action1<Integer> listener);

    /**
     * Outcome of an agreement page. Fields are public and mutable.
     */
    class ProtocolShowResult {
        public boolean isAccept;
        /**
         * Agreement version flag: 2, or 1 when the page asked about updated terms.
         */
        public int versionFlag;

        public ProtocolShowResult() {
        }
    }
}
