package com.dc.angry.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a Robolectric sandbox of its own, as a fresh app process. The SDK keeps
 * per-process state in statics (DispatchHelp's once-only events, AdPrivacy's region and consent),
 * which a shared sandbox carries from one test to the next.
 */
public class ProcessRunner extends RobolectricTestRunner {

    public ProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** A class name of the test's own, which no code has, makes the sandbox key unique. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
