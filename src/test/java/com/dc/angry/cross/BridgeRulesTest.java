/*
 * Plain JUnit tests, without Robolectric, of the rules the engine bridge keeps. They drive either
 * EngineExample or a DefaultLocalPlatform assembled by hand. UnityCrossAdapter.bind registers a
 * root object for an interface, and EngineExample.root looks up its handle by class name. The
 * cases are: preset lookup of external service names, interceptor hooks around an invoke, engine
 * callback answers read as the declared type, and errors for unknown methods or released handles.
 */
package com.dc.angry.cross;

import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.cross.converter.DefaultConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.hook.IInvokeHandler;
import com.dc.angry.cross.platform.DefaultLocalPlatform;
import com.dc.angry.cross.reference.NativeReferenceManager;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.facade.PresetObject;
import com.dc.angry.gen.GenManager$api;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The rules the engine bridge rests on: root lookups, hooks, callbacks' answers, unknown handles
 * and methods.
 */
public class BridgeRulesTest {

    @Test
    public void presetResolvesExternalNames() throws Throwable {
        new GenManager$api();
        UnityCrossAdapter.bind(INativePreset.class, new PresetObject());
        EngineExample engine = new EngineExample();
        // The handle of the PresetObject just bound to INativePreset.
        long preset = engine.root(INativePreset.class);
        // mapped, but no service dispatcher runs outside the app: no reference
        assertNull(engine.call(preset, "getService", "\"LocalPushService\""));
        try {
            engine.call(preset, "getService", "\"Nope\"");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no external service named Nope", e.getMessage());
        }
        // A type never bound gives handle 0 instead of throwing.
        assertEquals(0, engine.root(Runnable.class));
    }

    @Test
    public void hooksRunAroundTheCallAndSeeItsError() throws Throwable {
        NativeReferenceManager references = new NativeReferenceManager();
        // A platform assembled by hand with its own reference manager and converter, so this test
        // does not go through the adapter's platform.
        DefaultLocalPlatform platform = new DefaultLocalPlatform();
        platform.setReferenceManager(references);
        platform.setConverter(new DefaultConverter());
        List<String> seen = new ArrayList<>();
        platform.setInvokerInterceptHelper(new IInvokerInterceptHelper() {
            @Override
            public void handleInfoBeforeInvoke(IInvokeHandler.InvokeContext context) {
                seen.add(context.method.getName() + Arrays.toString(context.params));
            }

            @Override
            public void handleInfoAfterInvoke(IInvokeHandler.InvokeContext context) {
                seen.add(context.exception.getMessage());
            }
        });
        // Registering the preset directly in the reference manager yields the handle invoke takes.
        long preset = references.ref(IType.from(INativePreset.class), new PresetObject());
        try {
            platform.invoke(preset, "getService", new String[]{"\"Nope\""});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The before-hook already sees the converted argument (the JSON string "\"Nope\"" arrives
        // as Nope); the after-hook sees the exception, which invoke still rethrows.
        assertEquals(Arrays.asList("getService[Nope]", "no external service named Nope"), seen);
    }

    @Test
    public void engineAnswersAreReadAsTheDeclaredType() throws Throwable {
        UnityCrossAdapter.bind(Notifications.class, new Notifications.Board());
        EngineExample engine = new EngineExample();
        long board = engine.root(Notifications.class);
        // The engine callback's answer is the string "41"; the bridge converts it to the declared
        // type before Java uses it, and the result returns as the string "42".
        engine.answer = "41";
        assertEquals("42", engine.call(board, "ask", engine.callback()));
        // The callback's handle is 1, the first that callback() produced on this engine, and Java
        // called it once with method "call" and the JSON string "age".
        assertEquals("[1.call[\"age\"]]", engine.calls.toString());
    }

    @Test
    public void unknownHandleOrMethodFails() throws Throwable {
        UnityCrossAdapter.bind(Notifications.class, new Notifications.Board());
        EngineExample engine = new EngineExample();
        long board = engine.root(Notifications.class);
        try {
            // An unknown method throws IllegalArgumentException naming the method and the bound
            // interface.
            engine.call(board, "remove");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no method remove in " + Notifications.class.getName(), e.getMessage());
        }
        // After release the handle no longer resolves, and calling it throws NullPointerException.
        engine.release(board);
        try {
            engine.call(board, "ask", engine.callback());
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
