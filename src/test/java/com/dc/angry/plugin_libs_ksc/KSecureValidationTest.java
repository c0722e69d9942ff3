package com.dc.angry.plugin_libs_ksc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The KS body flip: OUT encrypts and sets the timestamp, IN with that timestamp gives the body
 * back, and IN with another timestamp fails.
 */
public class KSecureValidationTest {

    @Test
    public void flipsBothWays() {
        byte[] plain = "{\"app_key\":\"a\"}".getBytes(StandardCharsets.UTF_8);
        KSNetMeta out = new KSNetMeta(plain.clone());
        KSecureValidation.GET().flip(out);
        assertEquals(0, out.state);
        assertNotEquals(0, out.ct);
        assertFalse(Arrays.equals(plain, out.dt));

        KSNetMeta in = new KSNetMeta(out.dt, out.ct);
        KSecureValidation.GET().flip(in);
        assertEquals(0, in.state);
        assertArrayEquals(plain, in.dt);

        KSNetMeta wrongTime = new KSNetMeta(out.dt, out.ct + 1);
        KSecureValidation.GET().flip(wrongTime);
        assertNotEquals(0, wrongTime.state);
    }
}
