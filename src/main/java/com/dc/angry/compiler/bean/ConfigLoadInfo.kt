package com.dc.angry.compiler.bean

import javax.lang.model.type.TypeMirror

/**
 * What a service's load action reads: the config section name and the type it is read into.
 */
class ConfigLoadInfo(val configName: String?, val typeMirror: TypeMirror)
