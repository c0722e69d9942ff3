/*
 * Annotation processor that, for each class annotated @ServiceProvider in a round, builds
 * ServiceProviderData from the type and its load info. It then stores three results of
 * ConfigTemplateHandler under the class's simple name: the config template, the handlers with
 * their keys, and the handlers without their handler attribute. The public maps are read by tests
 * after compilation ends. init prepares CompilerDirtyWorker with the processing environment before
 * any round is processed.
 */
package com.dc.angry.compiler;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.compiler.bean.ConfigLoadInfo;
import com.dc.angry.compiler.bean.ServiceProviderData;
import com.dc.angry.compiler.gen.ConfigTemplateHandler;
import com.dc.angry.compiler.gen.ServiceDefault;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import kotlin.Pair;

/**
 * Plays the annotation processor: for each @ServiceProvider class, reads the config template of
 * its load type (IServiceLifecycle's argument, read from the given section) and its handlers.
 */
@SupportedAnnotationTypes("com.dc.angry.base.apt.ano.ServiceProvider")
public class TemplateProcessor extends AbstractProcessor {

    /**
     * The section is passed into every ConfigLoadInfo built by loadInfo.
     */
    private final String section;
    private final ConfigTemplateHandler handler = new ConfigTemplateHandler();
    /**
     * Keyed by simple name, so a later class with the same simple name in another package replaces
     * an earlier entry; the two handler maps below follow the same rule.
     */
    public final Map<String, ServiceDefault.Default[]> templates = new HashMap<>();
    public final Map<String, Pair<String, Map<String, Object>>[]> handlers = new HashMap<>();
    public final Map<String, Pair<String, Map<String, Object>>[]> handlersWithoutHandler = new HashMap<>();

    public TemplateProcessor(String section) {
        this.section = section;
    }

    @Override
    public synchronized void init(ProcessingEnvironment env) {
        super.init(env);
        // CompilerDirtyWorker receives the environment here, once, before process() runs.
        CompilerDirtyWorker.getInstance().init(env);
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Reporting the latest supported version keeps javac from warning that the processor
        // supports an older source level.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        for (Element element : round.getElementsAnnotatedWith(ServiceProvider.class)) {
            // The annotation is applied to classes in the sources this runs over, so the cast to
            // TypeElement holds.
            TypeElement type = (TypeElement) element;
            ServiceProviderData spd = new ServiceProviderData(type, loadInfo(type));
            String name = type.getSimpleName().toString();
            templates.put(name, handler.getConfigTemplate(spd));
            handlers.put(name, handler.getHandlerAlsoKey(spd));
            handlersWithoutHandler.put(name, handler.getHandlerdeletehandler(spd));
        }
        // Returning false leaves the annotation unclaimed, so other processors in the same compile
        // still see it.
        return false;
    }

    /**
     * Scans only the class's directly declared interfaces; the first whose qualified name equals
     * IServiceLifecycle gives (true, one ConfigLoadInfo for its first type argument), otherwise
     * (false, empty). For example, DemoService implements IServiceLifecycle<DemoService.Config>
     * and Runnable, which yields Config.
     */
    private Tuple2<Boolean, List<ConfigLoadInfo>> loadInfo(TypeElement type) {
        for (TypeMirror mirror : type.getInterfaces()) {
            DeclaredType declared = (DeclaredType) mirror;
            TypeElement face = (TypeElement) declared.asElement();
            if (face.getQualifiedName().contentEquals(IServiceLifecycle.class.getName())) {
                ConfigLoadInfo info = new ConfigLoadInfo(section, declared.getTypeArguments().get(0));
                return new Tuple2<>(true, Collections.singletonList(info));
            }
        }
        return new Tuple2<>(false, Collections.emptyList());
    }
}
