package com.dc.angry.api.service.external;

/**
 * Customer support UI.
 */
public interface ICustomerService {

    /**
     * Shows the customer support page.
     *
     * @param info  user and game details for the support page
     * @param extra extra data; the only caller (DianchuSdkManager) passes null, so its type is
     *              not fixed by any use in the project
     */
    void showCustomer(CustomerInfo info, String extra);

    /**
     * Details handed to the support page. DianchuSdkManager builds an empty one when no cached
     * info exists.
     */
    class CustomerInfo {
        /**
         * True when the info comes from the game-info cache.
         */
        public boolean isFromCache;

        public CustomerInfo() {
        }
    }
}
