/*
 * Dispatches calls from a native engine onto Java objects held behind long handles. invoke looks
 * up the stored object and its type, finds the method by name and argument count through
 * TypeMetadataManager, and converts each string argument to the parameter's resolved type. It then
 * calls the method by reflection and converts any non-void result back to a string with the same
 * converter. An optional intercept helper sees the shared invocation context before and after the
 * call. The reference manager and converter must be set through their setters before invoke is
 * used; only the helper may stay null.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.base.apt.ano.ReturnReference;
import com.dc.angry.cross.bean.TypeMetadataManager;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.hook.IInvokeHandler;
import com.dc.angry.cross.hook.IInvokerInterceptHelper;
import com.dc.angry.cross.reference.INativeReferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

public class DefaultLocalPlatform implements ILocalPlatform {

    /**
     * Maps long handles to the stored object and its type; invoke reads from it and unref releases
     * entries in it.
     */
    private INativeReferenceManager referenceManager;
    /**
     * Works in both directions: strings to parameter values, and return values back to strings.
     */
    private IConverter converter;
    private IInvokerInterceptHelper invokerInterceptHelper;

    public void setReferenceManager(INativeReferenceManager referenceManager) {
        this.referenceManager = referenceManager;
    }

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    public void setInvokerInterceptHelper(IInvokerInterceptHelper invokerInterceptHelper) {
        this.invokerInterceptHelper = invokerInterceptHelper;
    }

    /**
     * Fails with NullPointerException when the handle has no stored entry. Overloads are told
     * apart only by name and argument count, so the number of strings picks the method.
     */
    @Override
    public String invoke(long reference, String methodName, String[] args) throws Throwable {
        IConverter.ToEngineData data = Objects.requireNonNull(referenceManager.get(reference));
        Method method = TypeMetadataManager.Instance.getTypeMetadata(data.type.getRawType()).getMethod(methodName, args.length);
        return _invoke(data, method, args);
    }


    @Override
    public void unref(long reference) {
        referenceManager.unRef(reference);
    }

    @SuppressWarnings({"unchecked", "JavaReflectionInvocation"})
    private String _invoke(IConverter.ToEngineData data, Method method, String[] args) throws Throwable{
        IType[] iTypes = getMethodITypes(data, method);
        Object[] valueArgs = new Object[iTypes.length];
        // Stops at whichever array is shorter, so missing trailing strings leave null parameters
        // and extra strings are ignored.
        for (int i = 0; i < iTypes.length && i <= args.length - 1; i++) {
            String arg = args[i];
            try {
                valueArgs[i] = converter.toValue(iTypes[i], arg);
            } catch (Throwable e) {
                // Adds the index, target, method and raw strings to the message, keeping the
                // conversion failure as the cause.
                throw new IllegalStateException("i = " + i + ", data = " + data + ", method = " + method + ", args = " + Arrays.deepToString(args), e);
            }
        }

        IInvokeHandler.InvokeContext context = new IInvokeHandler.InvokeContext(method, data.obj, valueArgs);
        // The field is read again after the call, so the after hook uses whichever helper is set
        // at that moment.
        IInvokerInterceptHelper helper = this.invokerInterceptHelper;
        if (helper != null) {
            helper.handleInfoBeforeInvoke(context);
        }
        {
            try {
                // Uses the context's object and params rather than the locals, so changes made by
                // the before hook take effect.
                context.returnValue = method.invoke(context.object, context.params);
            } catch (InvocationTargetException e) {
                // Only exceptions thrown by the target are captured, so the after hook can see
                // them; reflection access errors propagate at once and skip the after hook.
                context.exception = e.getTargetException() != null ? e.getTargetException() : e;
            }
        }
        helper = this.invokerInterceptHelper;
        if (helper != null) {
            helper.handleInfoAfterInvoke(context);
        }
        // Rethrown only after the after hook has run, as the unwrapped target exception.
        if (context.exception != null) {
            throw context.exception;
        }

        if (method.getReturnType().equals(void.class)) {
            return null;
        }

        // The generic return type is resolved together with the receiver's type, the same way
        // parameters are in getMethodITypes.
        IType iType = IType.from(method.getGenericReturnType(), data.type);
        IConverter.ToEngineData resultData = new IConverter.ToEngineData(iType, context.returnValue);
        ReturnReference annotation = method.getAnnotation(ReturnReference.class);
        // A non-empty ReturnReference value replaces the result type with one derived from the
        // call parameters and sets the pass type to AUTO; an empty value keeps the declared type.
        if (annotation != null) {
            if (!"".equals(annotation.value())) {
                resultData.type = IType.from(ReturnReference.Helper.handle(annotation, context.params));
                resultData.passType = IConverter.PassType.AUTO;
            }
            return converter.toString(resultData);
        } else {
            return converter.toString(resultData);
        }
    }

    /**
     * Builds one IType per declared parameter, in order, so index i lines up with args[i] in
     * _invoke.
     */
    private IType[] getMethodITypes(IConverter.ToEngineData data, Method method) {
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        IType[] iTypes = new IType[genericParameterTypes.length];
        for (int i = 0; i < genericParameterTypes.length; i++) {
            iTypes[i] = IType.from(genericParameterTypes[i], data.type);
        }
        return iTypes;
    }
}
