/*
 * Fetches each compression handler by name from group "net" and round-trips a repetitive JSON-like
 * payload through it, then checks format traits: the GZIP magic bytes, a ZSTD ratio, the identical
 * array back from NONE_COMPRESS, and an empty input. A second test feeds GZIP bytes that are not a
 * GZIP stream.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.ServiceFinderProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The gateway's compression handlers, found in group "net" by name as the gateway finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressHandlersTest {

    private static ICompressHandler handler(String name) {
        return ServiceFinderProxy.findService("net", ICompressHandler.class, name);
    }

    @Test
    public void eachHandlerRoundTrips() {
        // Fifty repeats make the input highly redundant, which is why ZSTD is expected to shrink
        // it below a tenth of its size.
        byte[] data = "{\"act_id\":1403,\"stack\":\"at a.b.C.d(C.java:1)\"}".repeat(50).getBytes(StandardCharsets.UTF_8);
        for (String name : new String[]{"GZIP", "ZSTD", "NONE_COMPRESS"}) {
            ICompressHandler handler = handler(name);
            assertArrayEquals(name, data, handler.decompress(handler.compress(data)));
        }
        byte[] gzip = handler("GZIP").compress(data);
        // A GZIP stream starts with 0x1f 0x8b; masking with 0xff turns each signed byte into 0 to
        // 255 for the comparison.
        assertEquals(0x1f, gzip[0] & 0xff);
        assertEquals(0x8b, gzip[1] & 0xff);
        assertTrue(handler("ZSTD").compress(data).length < data.length / 10);
        // assertSame requires the very same array back, not an equal copy.
        assertSame(data, handler("NONE_COMPRESS").compress(data));
        assertArrayEquals(new byte[0], handler("ZSTD").decompress(handler("ZSTD").compress(new byte[0])));
    }

    @Test
    public void corruptGzipIsAnError() {
        // Three bytes carry no GZIP header, and the handler reports this as an
        // UncheckedIOException rather than a checked IOException.
        assertThrows(UncheckedIOException.class, () -> handler("GZIP").decompress(new byte[]{1, 2, 3}));
    }
}
