package com.dc.angry.inner.service.internal;

import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.sdk_client.GatewayProtobuf;

/**
 * Compresses gateway bodies with the ICompressHandler of group "net" that the type names.
 */
@ServiceProvider(IDataProcessorService.class)
public class DataProcessorServiceImpl implements IDataProcessorService {

    ICompressHandler mGzipHandler;

    ICompressHandler mZstdHandler;

    ICompressHandler mNoneHandler;

    @Override
    public byte[] compress(GatewayProtobuf.CompressType type, byte[] data) {
        return handler(type).compress(data);
    }

    @Override
    public byte[] decompress(GatewayProtobuf.CompressType type, byte[] data) {
        return handler(type).decompress(data);
    }

    /** Requests go out uncompressed; replies name their compression. */
    @Override
    public GatewayProtobuf.CompressType getCompressType() {
        return GatewayProtobuf.CompressType.NONE_COMPRESS;
    }

    /** CHAHCA20 while the remote config asks to protect the network, as the TCP line does. */
    @Override
    public GatewayProtobuf.EncryptionType getEncryptType() {
        return RemoteCompatUtil.mustProtectNetwork() ? GatewayProtobuf.EncryptionType.CHAHCA20 : GatewayProtobuf.EncryptionType.ENCRYPTION;
    }

    private ICompressHandler handler(GatewayProtobuf.CompressType type) {
        if (type == GatewayProtobuf.CompressType.GZIP) return mGzipHandler;
        if (type == GatewayProtobuf.CompressType.ZSTD) return mZstdHandler;
        return mNoneHandler;
    }
}
