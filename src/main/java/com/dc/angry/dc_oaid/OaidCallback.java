/*
 * Callback for an asynchronous OAID lookup: identifier on success, exception otherwise.
 */
package com.dc.angry.dc_oaid;

public interface OaidCallback {

  void onSuccess(String oaid);
  void onError(Exception errMsg);
}
