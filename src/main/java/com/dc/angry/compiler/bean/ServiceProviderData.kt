package com.dc.angry.compiler.bean

import com.dc.angry.base.arch.tuple.Tuple2
import javax.lang.model.element.TypeElement

/**
 * One @ServiceProvider class as the processor sees it. onLoadFuncInfo tells whether the class has
 * a load action and what each load reads.
 */
class ServiceProviderData(
    val typeElement: TypeElement,
    val onLoadFuncInfo: Tuple2<Boolean, List<ConfigLoadInfo>>,
)
