package com.dc.angry.plugin_dc_protocol;

/**
 * Outcome of a page that asks one question, such as the age confirmation.
 */
public interface IShowListener {

    /** The page was answered; isAccept tells which button was pressed. */
    void onSuccess(boolean isAccept);

    /** The page could not be shown. */
    void onFailure(int code, String message);
}
