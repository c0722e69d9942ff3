/*
 * Contract for an OAID source: support check plus callback registration.
 */
package com.dc.angry.dc_oaid;

public interface OaidSupport {

  boolean isSupported();

  void registerCallback(OaidCallback callback);
}
