package com.dc.angry.api.service.external;

import com.dc.angry.base.proxy.IWebViewListener;

/**
 * Overlay web views shown above the game.
 */
public interface IWebViewService {

    /**
     * Opens a web view described by a JSON config (data, alpha, position, size, ...).
     *
     * @return the new view's key (1 or more), -1 for invalid data, -2 when the JSON cannot be read
     */
    int loadData(String json, IWebViewListener listener);

    /**
     * Closes the web view with the key returned by loadData.
     */
    void close(int key);
}
