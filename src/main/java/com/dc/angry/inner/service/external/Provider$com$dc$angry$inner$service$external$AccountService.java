/*
 * Builds the registry entry for the account service. init() creates the instance source and a
 * one-item list with the login-helper setter, then packs both into a metadata entry that it
 * returns as a one-element array.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers AccountService for IAccountService and wires the login helper of group "helper/login".
 * It has no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$external$AccountService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The instance source is built once per init() call and is read only through the
        // serviceGetter below.
        InstanceProvider provider = new InstanceProvider<>(AccountService::new);
        List findings = new ArrayList<>();
        // The setter is curried: it takes the service instance first, then the found helper, and
        // stores that helper in mLoginHelper. The cast relies on the holder being the
        // AccountService that this file's getter hands out.
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", holder -> target ->
                ((AccountService) holder).mLoginHelper = target));

        // A double-brace initializer fills the fields of an anonymous subclass. It captures
        // provider and findings, so both must stay effectively final.
        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IAccountService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The hooks take the same shapes as in the providers with a lifecycle: load gets the
            // service and a data source, while start and unload get only the service.
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
