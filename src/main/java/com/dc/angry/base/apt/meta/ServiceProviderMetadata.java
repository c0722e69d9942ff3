package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.global.IConfigManager;
import com.dc.angry.base.global.InitialType;

import java.lang.reflect.Type;
import java.util.List;

/**
 * What a generated provider tells the dispatcher about one registered service.
 */
public class ServiceProviderMetadata {

    /** Group of the service, "" is the default group. */
    public String path = "";
    public Type serviceType;
    /** Qualifier among several services of one type, "" when there is one. */
    public String extra = "";
    public Func0<Object> serviceGetter;
    public InitialType initialType = InitialType.JUST;
    /** The services to inject into the instance before it loads. */
    public List<ServiceFindingMetadata> serviceFindings;
    public Action2<Object, IConfigManager> onLoadAction;
    public Action1<Object> onStartAction;
    public Action1<Object> onUnloadAction;
}
