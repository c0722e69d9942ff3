package com.dc.angry.api.interfaces;

/**
 * One compression of the data sent to the backend, registered under group "net" by its name.
 */
public interface ICompressHandler {

    byte[] compress(byte[] data);

    byte[] decompress(byte[] data);
}
