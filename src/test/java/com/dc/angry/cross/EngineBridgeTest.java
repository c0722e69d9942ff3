package com.dc.angry.cross;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J04: the engine, as the game activity leaves it, calls Java through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Test
    public void engineCallsJavaThroughTheBridge() throws Throwable {
        Robolectric.buildActivity(AngryActivity.class).setup();
        EngineExample engine = new EngineExample();
        long preset = engine.root(INativePreset.class);
        assertNotEquals(0, preset);
        String service = engine.call(preset, "getService", "\"DeviceService\"");
        assertTrue(service == null || EngineExample.handle(service) > 0);

        UnityCrossAdapter.bind(Notifications.class, new Notifications.Board());
        long board = engine.root(Notifications.class);
        String latest = engine.call(board, "latest", "{\"identifier\":1,\"showTime\":10}",
                "[{\"identifier\":2,\"showTime\":30},{\"identifier\":3,\"showTime\":20}]");
        assertEquals(2, JSON.parseObject(latest).getIntValue("identifier"));

        long task = EngineExample.handle(engine.call(board, "schedule", "{\"identifier\":4,\"title\":\"t\"}"));
        assertNull(engine.call(task, "await", engine.callback()));
        assertTrue(engine.calls.get(0).startsWith("1.onSubscribe[{\"__ref\":"));
        String success = engine.calls.get(1);
        assertTrue(success, success.startsWith("1.onSuccess["));
        JSONObject scheduled = JSON.parseObject(success.substring(12, success.length() - 1));
        assertEquals("t", scheduled.getString("title"));

        engine.call(board, "listen", engine.callback());
        assertTrue(engine.calls.get(2), engine.calls.get(2).startsWith("2.call[{\"identifier\":7"));

        engine.release(task);
        try {
            engine.call(task, "await", engine.callback());
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            engine.call(board, "latest", "{}", "{\"identifier\":1}");
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("i = 1,"));
        }
    }
}
