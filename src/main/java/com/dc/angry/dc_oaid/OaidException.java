/*
 * Unchecked exception carrying either a message or a wrapped cause.
 */
package com.dc.angry.dc_oaid;

public final class OaidException extends RuntimeException {

  public OaidException(String message) {
    super(message);
  }

  public OaidException(Throwable cause) {
    super(cause);
  }
}
