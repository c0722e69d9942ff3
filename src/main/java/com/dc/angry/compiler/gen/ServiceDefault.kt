/*
 * Holds plain data types for service defaults and for edits to Gradle build files and the Android
 * manifest. Default nests itself through a nullable array, so a tree of defaults ends wherever
 * default is null.
 */
package com.dc.angry.compiler.gen

import com.alibaba.fastjson.annotation.JSONField

/**
 * Has no members of its own and serves only as a namespace for the nested types.
 */
class ServiceDefault {
    /**
     * The JSONField ordinals fix the order of these properties when fastjson serializes them.
     * Since default is an Array, equals compares it by reference.
     */
    data class Default(
        @get:JSONField(ordinal = 1)
        val key: String,
        @get:JSONField(ordinal = 2)
        val name: String,
        @get:JSONField(ordinal = 3)
        val type: String,
        @get:JSONField(ordinal = 4)
        val default: Array<Default>?,
        @get:JSONField(ordinal = 5)
        val desc: String
    )

    /**
     * Has the same four fields as HandleAddDependency, so only the type tells a configuration
     * entry from a dependency entry.
     */
    data class HandleGradle(//这里是 build.gradle 里面加上相关配置（要符合gradle的语法）
        var path: String,
        var code: String,
        var code_kts: String,
        var tag: String
    )

    data class HandleAddDependency(//这里是 build.gradle 里面加上相关依赖（要符合gradle的语法）
        var path: String,
        var code: String,
        var code_kts: String,
        var tag: String,
    )

    //有这个文件做操作的
    data class HandleFile(
        var path: String,
        var store: String,
    )

    ///AndroidManifest.xml 文件的增加操作
    data class HandleManifest(
        var key: String,//key值
        var path: String,//处理文件的路径
        var node_parent: String,
        var node_type: String,//service activity receiver provider
        var node_name: String,//组件的路径
        var attr_name: String,
        var attr_value: String,//属性值对应的key值
        var attr_prefix: String,
        var attr_namespaceURI: String,
    )
}
