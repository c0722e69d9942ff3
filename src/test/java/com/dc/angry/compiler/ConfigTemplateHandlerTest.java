/*
 * Runs TemplateProcessor inside javac with annotation processing only, and checks what
 * ConfigTemplateHandler derives from a service class. The config template comes from
 * IServiceLifecycle's type argument, and the handler lists come from the config annotations. One
 * test reads a real project source with an empty section; the other reads an in-memory demo source
 * with section "demo". run() fails the test on any error diagnostic.
 */
package com.dc.angry.compiler;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ConfigTemplateHandler run by an annotation processor over @ServiceProvider sources.
 */
public class ConfigTemplateHandlerTest {

    /** A service whose config class and handlers carry the config annotations. */
    private static final String DEMO = String.join("\n",
            "package demo;",
            "import com.dc.angry.base.config.*;",
            "import com.dc.angry.base.config.handlers.*;",
            "@ConfigHandler(\"manifest\") @interface Meta { String key(); String handler(); String desc() default \"\"; }",
            "@NormalHandler(\"gradle\") @interface Gradle { String code(); }",
            "@RepeatHandlers @interface Metas { Meta[] value(); }",
            "@com.dc.angry.base.apt.ano.ServiceProvider(Runnable.class)",
            "@Metas({@Meta(key = \"a\", handler = \"h1\"), @Meta(key = \"b\", handler = \"h2\")})",
            "@Meta(key = \"app_id\", handler = \"meta\", desc = \"d\") @Gradle(code = \"x\")",
            "class DemoService implements com.dc.angry.api.service.IServiceLifecycle<DemoService.Config>, Runnable {",
            "  static class Config { @ConfigCreator Config(@ConfigData(key = \"app_id\", name = \"App id\", type = \"string\") String appId,",
            "      int skipped, @ConfigData(key = \"ad\", type = \"node\") Ad ad) {} }",
            "  static class Ad { @ConfigCreator Ad(@ConfigData(key = \"unit\", desc = \"unit id\") String unit) {} }",
            "  public void onServiceLoad(Config c) {} public void onServiceStart() {} public void onServiceUnload() {} public void run() {}",
            "}");

    @Test
    public void projectServiceReadsNoTemplate() throws Exception {
        // With an empty section, LocalPushService gets a template entry whose value is null, and
        // an empty handler array.
        TemplateProcessor processor = new TemplateProcessor("");
        StandardJavaFileManager files = ToolProvider.getSystemJavaCompiler().getStandardFileManager(null, null, null);
        // The path is relative to the working directory, so this test needs to run from the module
        // root, where src/main/java exists.
        run(processor, files.getJavaFileObjects(new File("src/main/java/com/dc/angry/push_local/LocalPushService.java")));
        assertTrue(processor.templates.containsKey("LocalPushService"));
        assertNull(processor.templates.get("LocalPushService"));
        assertEquals(0, processor.handlers.get("LocalPushService").length);
    }

    @Test
    public void templateAndHandlersFromAnnotations() throws Exception {
        TemplateProcessor processor = new TemplateProcessor("demo");
        // An in-memory source with a string: URI; javac reads its text from getCharContent, which
        // returns DEMO.
        run(processor, Collections.singletonList(new SimpleJavaFileObject(URI.create("string:///demo/DemoService.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return DEMO;
            }
        }));
        // The template follows Config's creator parameters: appId gives key app_id with its name
        // and type, the unannotated int skipped is left out, and ad, of type "node", nests Ad's
        // creator fields under "default". Name, type and desc come out as "" when they are not
        // given.
        assertEquals("[{\"key\":\"app_id\",\"name\":\"App id\",\"type\":\"string\",\"desc\":\"\"},"
                        + "{\"key\":\"ad\",\"name\":\"\",\"type\":\"node\",\"default\":[{\"key\":\"unit\",\"name\":\"\",\"type\":\"\",\"desc\":\"unit id\"}],\"desc\":\"\"}]",
                JSON.toJSONString(processor.templates.get("DemoService")));
        // The two entries from the Metas container come first, in order, then the standalone Meta,
        // then Gradle; each is a (handler kind, attributes) pair, and this list leaves out Meta's
        // desc.
        assertEquals("[(manifest, {key=a, handler=h1}), (manifest, {key=b, handler=h2}), (manifest, {key=app_id, handler=meta}), (gradle, {code=x})]",
                Arrays.toString(processor.handlers.get("DemoService")));
        // The same Meta entries without their handler attribute, keeping desc only where it was
        // set (app_id's "d"); the Gradle entry does not appear here.
        assertEquals("[(manifest, {key=a}), (manifest, {key=b}), (manifest, {key=app_id, desc=d})]",
                Arrays.toString(processor.handlersWithoutHandler.get("DemoService")));
    }

    /** Compiles the sources with only annotation processing, as the build runs the processor. */
    private static void run(TemplateProcessor processor, Iterable<? extends JavaFileObject> sources) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // The surefire class path is used when that property is set, otherwise java.class.path, so
        // the demo's imports of the config annotations resolve.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // -proc:only runs the processors and generates no class files.
        List<String> options = Arrays.asList("-proc:only", "-classpath", classPath);
        JavaCompiler.CompilationTask task = javac.getTask(null, null, diagnostics, options, null, sources);
        task.setProcessors(Collections.singletonList(processor));
        // The boolean result of call() is ignored; failure is detected through the error
        // diagnostics checked below.
        task.call();
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            // Warnings and notes pass; the diagnostic's text is the assertion message, so a
            // failure shows the compiler's error.
            assertTrue(d.toString(), d.getKind() != Diagnostic.Kind.ERROR);
        }
    }
}
