package com.dc.angry.api.service.internal;

import com.dc.angry.sdk_client.GatewayProtobuf;

/**
 * Compresses and decompresses gateway bodies, and tells which compression and encryption the
 * gateway traffic uses.
 */
public interface IDataProcessorService {

    byte[] compress(GatewayProtobuf.CompressType type, byte[] data);

    byte[] decompress(GatewayProtobuf.CompressType type, byte[] data);

    /** The compression the SDK sends with. */
    GatewayProtobuf.CompressType getCompressType();

    /** The encryption the SDK sends with. */
    GatewayProtobuf.EncryptionType getEncryptType();
}
