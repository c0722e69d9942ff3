/*
 * Registers the migrate-data helper as IMigrateDataHelper with an empty path and a single finding,
 * so mUserService is the only field set from outside. The one metadata record is returned by
 * itself.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers MigrateDataHelper for IMigrateDataHelper and wires the user service. It has no
 * lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$helper$MigrateDataHelper implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(MigrateDataHelper::new);
        List findings = new ArrayList<>();
        // The setter casts the holder to MigrateDataHelper and assigns the found IUserService to
        // mUserService; any other holder type fails with ClassCastException.
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", holder -> target ->
                ((MigrateDataHelper) holder).mUserService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IMigrateDataHelper.class;
            extra = "";
            // Bound to this call's provider, so the instance handed out is whatever its
            // getSingleTon yields.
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
