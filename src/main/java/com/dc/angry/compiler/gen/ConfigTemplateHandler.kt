/*
 * Reads annotation metadata from a service class during annotation processing and turns it into
 * plain data. getConfigTemplate goes from the service's saved load info to a creator element, and
 * getDefaultFromTypeMirror builds a tree of ServiceDefault.Default entries from that creator's
 * ConfigData parameters. The three handler methods scan the class's annotation mirrors and unwrap
 * RepeatHandlers containers. They turn each matching annotation into a pair of its handler name
 * and a map of its element values, and they differ in which annotation kinds they admit and which
 * keys they keep. The class keeps no state of its own; logging and type-to-element resolution go
 * through the CompilerDirtyWorker singleton.
 */
package com.dc.angry.compiler.gen

import com.dc.angry.base.config.ConfigCreator
import com.dc.angry.base.config.ConfigData
import com.dc.angry.base.config.ConfigHandler
import com.dc.angry.base.config.handlers.NormalHandler
import com.dc.angry.base.config.handlers.RepeatHandlers
import com.dc.angry.compiler.CompilerDirtyWorker
import com.dc.angry.compiler.bean.ConfigLoadInfo
import com.dc.angry.compiler.bean.ServiceProviderData
import java.io.IOException
import javax.lang.model.element.AnnotationMirror
import javax.lang.model.element.ExecutableElement
import javax.lang.model.element.VariableElement
import javax.lang.model.type.TypeMirror

class ConfigTemplateHandler {
    /**
     * 获取类实例的配置
     */
    fun getConfigTemplate(spd: ServiceProviderData): Array<ServiceDefault.Default>? {
        // Holds the template of the last load info that carries a config name
        var ds: Array<ServiceDefault.Default>? = null
        // item1 works as a flag: when it is false, no entry is examined and the method returns
        // null; map is used only for its side effect, and its result is thrown away.
        if (spd.onLoadFuncInfo.item1) {
            spd.onLoadFuncInfo.item2.map { savedLoadInfo ->
                savedLoadInfo as ConfigLoadInfo
                // Entries with a null or empty configName are skipped, and each qualifying entry
                // overwrites ds. With two named entries A then B, B's template is returned, and a
                // null from findConfigCreator for B resets ds to null even if A had produced one.
                if (!savedLoadInfo.configName.isNullOrEmpty()) {
                    val ce = findConfigCreator(savedLoadInfo.typeMirror)
                    ds = ce?.parameters?.filter { p ->
                        p.getAnnotation(ConfigData::class.java) != null
                    }?.map {
                        // Each parameter's own type is passed on, so a parameter whose ConfigData
                        // type is "node" expands into its own child template.
                        getDefaultFromTypeMirror(it, it.getAnnotation(ConfigData::class.java), it.asType())
                    }?.toTypedArray()
                }
            }
        }
        return ds
    }

    /**
     * 获取类上所有的处理器
     */
    fun getHandlerAlsoKey(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {
        CompilerDirtyWorker.getInstance().print("----------getHandlerAlsoKey----------" + spd.typeElement.simpleName)
        val configRepeatHandlers: List<Pair<String, Map<String, Any?>>> = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null }
            .flatMap {
                // Only the first explicitly written element of the container is read.
                // elementValues leaves out defaulted elements, so a container with nothing written
                // contributes no pairs.
                val o = it.elementValues.entries.iterator()
                var am: Iterable<Pair<String, Map<String, Any?>>> = listOf()
                if (o.hasNext()) {
                    val v = o.next().value.value
                    // A container whose first value is not a list makes processing fail with an
                    // IllegalStateException.
                    if (v !is MutableList<*>) {
                        throw IllegalStateException("!!!!!!!!!!")
                    }
                    // Contained NormalHandler annotations keep their full value map, while
                    // ConfigHandler ones (next step) keep only the key and handler elements.
                    val ak = v.filter { ann ->
                        ann is AnnotationMirror && (ann.annotationType.asElement().getAnnotation(NormalHandler::class.java) != null)
                    }.map { ann -> ann as AnnotationMirror }.map { am ->
                        Pair(am, am.annotationType.asElement().getAnnotation(NormalHandler::class.java))
                    }.map { (am, an) ->
                        Pair(an.value, getAnnotationValue(am))
                    }
                    val an = v.filter { ann ->
                        ann is AnnotationMirror && (ann.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null)
                    }.map { ann -> ann as AnnotationMirror }.map { am ->
                        Pair(am, am.annotationType.asElement().getAnnotation(ConfigHandler::class.java))
                    }.map { (am, ch) ->
                        Pair(ch.value, getAnnotationValueAlsoKey(am))
                    }
                    // union yields a set, so a pair with an equal name and equal map found by both
                    // filters appears only once.
                    am = ak.union(an)
                }
                am
            }
        // Handler annotations placed directly on the class, not inside a container, are collected
        // here with the same per-kind rules as above.
        val confAnns = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null }
            .map { Pair(it.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value, getAnnotationValueAlsoKey(it)) }

        val normalAnns = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(NormalHandler::class.java) != null }
            .map { Pair(it.annotationType.asElement().getAnnotation(NormalHandler::class.java).value, getAnnotationValue(it)) }
        // Result order is container contents first, then direct ConfigHandler, then direct
        // NormalHandler. union keeps the first occurrence of equal pairs in that order.
        val results = configRepeatHandlers.union(confAnns).union(normalAnns).toTypedArray()
        CompilerDirtyWorker.getInstance().print("getHandlerAlsoKey:" + results)
        return results
    }


    /**
     * 获取类上所有的处理器
     */
    fun getHandlerdeletehandler(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {
        CompilerDirtyWorker.getInstance().print("----------getHandler----------" + spd.typeElement.simpleName)
        // This variant admits only ConfigHandler annotations and strips the handler element from
        // every map. Any NormalHandler annotations, direct or contained, are ignored.
        val configRepeatHandlers: List<Pair<String, Map<String, Any?>>> = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null }
            .flatMap {
                val o = it.elementValues.entries.iterator()
                var am: Iterable<Pair<String, Map<String, Any?>>> = listOf()
                if (o.hasNext()) {
                    val v = o.next().value.value
                    if (v !is MutableList<*>) {
                        throw IllegalStateException("!!!!!!!!!!")
                    }
                    // Entries in the container that are not ConfigHandler annotation mirrors are
                    // dropped silently.
                    am = v.filter { ann ->
                        ann is AnnotationMirror && (ann.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null)
                    }.map { ann -> ann as AnnotationMirror }.map { am ->
                        Pair(am, am.annotationType.asElement().getAnnotation(ConfigHandler::class.java))
                    }.map { (am, an) ->
                        Pair(an.value, getAnnotationValuedeletehandler(am))
                    }
                }
                am
            }

        val confAnns = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null }
            .map { Pair(it.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value, getAnnotationValuedeletehandler(it)) }

        // Container-derived pairs come before the directly applied ones.
        val results = configRepeatHandlers.union(confAnns).toTypedArray()
        return results
    }

    /**
     * 获取类上所有的处理器
     */
    @Throws(IOException::class)
    fun getHandler(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {
        CompilerDirtyWorker.getInstance().print("----------getHandler----------" + spd.typeElement.simpleName)
        val configRepeatHandlers: List<Pair<String, Map<String, Any?>>> = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null }
            .flatMap {
                val o = it.elementValues.entries.iterator()
                var am: Iterable<Pair<String, Map<String, Any?>>> = listOf()
                if (o.hasNext()) {
                    val v = o.next().value.value
                    if (v !is MutableList<*>) {
                        throw IllegalStateException("!!!!!!!!!!")
                    }
                    // As in the variant above, only ConfigHandler annotations count here, but
                    // every written element is kept in the value map, including handler.
                    am = v.filter { ann ->
                        ann is AnnotationMirror && (ann.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null)
                    }.map { ann -> ann as AnnotationMirror }.map { am ->
                        Pair(am, am.annotationType.asElement().getAnnotation(ConfigHandler::class.java))
                    }.map { (am, an) ->
                        Pair(an.value, getAnnotationValue(am))
                    }
                }
                am
            }
        val confAnns = spd.typeElement.annotationMirrors
            .filter { it.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null }
            .map { Pair(it.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value, getAnnotationValue(it)) }
        // Duplicates between contained and direct ConfigHandler pairs collapse through union, in
        // first-seen order.
        val results = configRepeatHandlers.union(confAnns).toTypedArray()
        return results
    }


    private fun getAnnotationValueAlsoKey(mirror: AnnotationMirror): Map<String, Any?> {
        return mirror.elementValues.entries.map {
            val k = it.key.simpleName.toString()
            var v = it.value.value
            if (v is AnnotationMirror) {
                val av = v
                v = getAnnotationValue(av)
            } else if (v is MutableList<*>) {
                val list = v as MutableList<Any?>
                v = list.map { item ->
                    if (item is AnnotationMirror) {
                        val av = item
                        getAnnotationValue(av)
                    } else {
                        item
                    }
                }.toTypedArray()
            }
            Pair(k, v)
        }.filter {
            it.first == "key" || it.first == "handler"
        }.toMap()
    }

    private fun getAnnotationValuedeletehandler(mirror: AnnotationMirror): Map<String, Any?> {
        return mirror.elementValues.entries.map {
            val k = it.key.simpleName.toString()
            var v = it.value.value
            if (v is AnnotationMirror) {
                val av = v
                v = getAnnotationValue(av)
            } else if (v is MutableList<*>) {
                val list = v as MutableList<Any?>
                v = list.map { item ->
                    if (item is AnnotationMirror) {
                        val av = item
                        getAnnotationValue(av)
                    } else {
                        item
                    }
                }.toTypedArray()
            }
            Pair(k, v)
        }.filter {
            it.first != "handler"
        }.toMap()
    }

    /**
     * Recursive conversion keyed by element name. A nested annotation becomes a map, and a list
     * becomes an array whose annotation items become maps and whose other items stay as they are.
     * Only explicitly written elements appear, because elementValues omits defaults.
     */
    private fun getAnnotationValue(mirror: AnnotationMirror): Map<String, Any?> {
        return mirror.elementValues.entries.map {
            val k = it.key.simpleName.toString()
            var v = it.value.value
            if (v is AnnotationMirror) {
                val av = v
                v = getAnnotationValue(av)
            } else if (v is MutableList<*>) {
                val list = v as MutableList<Any?>
                v = list.map { item ->
                    if (item is AnnotationMirror) {
                        val av = item
                        getAnnotationValue(av)
                    } else {
                        item
                    }
                }.toTypedArray()
            }
            Pair(k, v)
        }.toMap()
    }

    /**
     * Copies key, name, type and desc from ConfigData. Only for type "node" are child entries
     * built, from the ConfigData parameters of the creator found on this parameter's type,
     * recursing to any depth. Other types, and a node type without a creator, get null nodes.
     */
    private fun getDefaultFromTypeMirror(
        variableElement: VariableElement,
        configData: ConfigData,
        mirror: TypeMirror,
    ): ServiceDefault.Default {
        val key = configData.key
        val name = configData.name
        val type = configData.type
        var nodes: Array<ServiceDefault.Default>? = null
        if (configData.type == "node") {
            val e = findConfigCreator(mirror)
            nodes = e?.parameters?.filter { p ->
                p.getAnnotation(ConfigData::class.java) != null
            }?.map {
                getDefaultFromTypeMirror(it, it.getAnnotation(ConfigData::class.java), it.asType())
            }?.toTypedArray()
        }
        val desc = configData.desc
        return ServiceDefault.Default(key, name, type, nodes, desc)
    }

    /**
     * Resolves the type through the worker and fails with IllegalStateException when no element
     * comes back. It then returns the first enclosed executable element, a method or constructor
     * in declaration order, marked ConfigCreator, or null if there is none.
     */
    private fun findConfigCreator(typeMirror: TypeMirror): ExecutableElement? {
        val elem = CompilerDirtyWorker.getInstance().mirrorAsElement(typeMirror)
            ?: throw IllegalStateException("findConfigCreator:ielement null:" + typeMirror)
        return elem.enclosedElements.filterIsInstance<ExecutableElement>().firstOrNull {
            it.getAnnotation(ConfigCreator::class.java) != null
        }
    }
}
