package com.dc.angry.base.ex;

/**
 * An exception that carries a business code and a message fit to show the user.
 */
public interface IBusinessCodeException {
    Integer getCode();

    String getUserMessage();
}
