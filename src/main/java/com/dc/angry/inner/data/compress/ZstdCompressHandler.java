/*
 * Compresses and restores whole byte arrays with the airlift Zstandard codec. Each method writes
 * into a worst-case or declared-size buffer and returns a copy trimmed to the bytes actually
 * written.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;

import io.airlift.compress.zstd.ZstdCompressor;
import io.airlift.compress.zstd.ZstdDecompressor;

import java.util.Arrays;

/**
 * Zstandard compression of the data sent to the backend; each frame carries its content size.
 */
class ZstdCompressHandler implements ICompressHandler {

    @Override
    public byte[] compress(byte[] data) {
        ZstdCompressor compressor = new ZstdCompressor();
        // Sized to the compressor's upper bound for this input length; the copy below cuts it down
        // to the real compressed size.
        byte[] out = new byte[compressor.maxCompressedLength(data.length)];
        int size = compressor.compress(data, 0, data.length, out, 0, out.length);
        return Arrays.copyOf(out, size);
    }

    @Override
    public byte[] decompress(byte[] data) {
        // The output size comes from the frame header and is cast from long to int. The copy then
        // trims the array to the count decompress returns.
        byte[] out = new byte[(int) ZstdDecompressor.getDecompressedSize(data, 0, data.length)];
        int size = new ZstdDecompressor().decompress(data, 0, data.length, out, 0, out.length);
        return Arrays.copyOf(out, size);
    }
}
