/*
 * Under Robolectric, sets up AngryActivity and then calls SDK services through EngineExample the
 * way the engine would; the backend stub is started once for the class. The test looks services up
 * by external name on the preset root and passes a List argument and a JSON bean argument. It
 * reads a bean result as JSON, awaits a task through an engine callback, and checks the errors
 * after release and on a malformed argument.
 */
package com.dc.angry.cross;

import com.alibaba.fastjson.JSON;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine, as the game activity leaves it, calls the SDK's services through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @BeforeClass
    public static void server() {
        BackendServer.start();
    }

    @Test
    public void engineCallsServicesThroughTheBridge() throws Throwable {
        // Setting up the game activity is what leaves the services registered for the preset to
        // find.
        Robolectric.buildActivity(AngryActivity.class).setup();
        EngineExample engine = new EngineExample();
        long preset = engine.root(INativePreset.class);
        // handle() reads the "__ref" number from the JSON reference that getService returns.
        long device = EngineExample.handle(engine.call(preset, "getService", "\"DeviceService\""));
        long net = EngineExample.handle(engine.call(preset, "getService", "\"NetService\""));
        // A service under an extra is named with it; an unknown extra gives none.
        assertTrue(engine.call(preset, "getService", "\"LoginService\"", "\"dianchu\"").contains("__ref"));
        // String.valueOf turns a null result into "null", so this asserts that an unknown extra
        // gives no service.
        assertEquals("null", String.valueOf(engine.call(preset, "getService", "\"LoginService\"", "\"nope\"")));

        // A List argument, and a bean result as JSON.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals("true", engine.call(device, "isPermissionGranted", "[\"android.permission.CAMERA\"]"));
        assertEquals("false", engine.call(device, "isPermissionGranted", "[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]"));
        assertTrue(JSON.parseObject(engine.call(device, "getSafeRectArea")).containsKey("left"));

        // A JSON bean argument; the task comes back as a reference and answers the engine's callback.
        String request = "{\"url\":\"https://127.0.0.1:" + BackendServer.HTTPS_PORT + "/healthcheck\",\"method\":\"POST\"}";
        long task = EngineExample.handle(engine.call(net, "httpPost", request));
        // await returns nothing at once; callback 1 later gets onSubscribe with a reference, then
        // onSuccess.
        assertNull(engine.call(task, "await", engine.callback()));
        // The callbacks may arrive after await returns, so the test waits until both are recorded.
        Tasks.until(() -> engine.calls.size() >= 2);
        assertTrue(engine.calls.get(0).startsWith("1.onSubscribe[{\"__ref\":"));
        assertTrue(engine.calls.get(1), engine.calls.get(1).startsWith("1.onSuccess["));

        engine.release(task);
        try {
            // A released task handle no longer resolves and throws NullPointerException.
            engine.call(task, "await", engine.callback());
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // A JSON object where a List is expected fails with IllegalStateException, and the
            // message starts with the argument index, 0.
            engine.call(device, "isPermissionGranted", "{\"a\":1}");
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("i = 0,"));
        }
    }
}
