/*
 * Registers DataProcessorServiceImpl as IDataProcessorService and fills its three compress
 * handlers from group "net". The three findings share a type and a path and differ only in extra.
 * Each extra matches the CompressType name that handler() uses to pick the field.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers DataProcessorServiceImpl for IDataProcessorService and wires the three compress handlers
 * of group "net" by their extras. It has no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$internal$DataProcessorServiceImpl implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The provider is local to init and reached only through the getter below.
        InstanceProvider provider = new InstanceProvider<>(DataProcessorServiceImpl::new);
        List findings = new ArrayList<>();
        // Example: decompress with CompressType.ZSTD reaches mZstdHandler, the handler found under
        // extra "ZSTD". GZIP works the same way with mGzipHandler.
        findings.add(ServiceFindingMetadata.create("net", ICompressHandler.class, "GZIP", holder -> target ->
                ((DataProcessorServiceImpl) holder).mGzipHandler = target));
        findings.add(ServiceFindingMetadata.create("net", ICompressHandler.class, "ZSTD", holder -> target ->
                ((DataProcessorServiceImpl) holder).mZstdHandler = target));
        // Any type other than GZIP or ZSTD uses mNoneHandler, so this finding serves NONE_COMPRESS
        // and every other unnamed compress type.
        findings.add(ServiceFindingMetadata.create("net", ICompressHandler.class, "NONE_COMPRESS", holder -> target ->
                ((DataProcessorServiceImpl) holder).mNoneHandler = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IDataProcessorService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
