/*
 * Registers ChannelService with the service framework as two metadata entries, one for
 * IChannelService and one for IChannelInnerService. Both entries take their instance from the
 * getSingleTon getter of the same InstanceProvider. ChannelService needs no injected services, so
 * the finding list stays empty, and its load, start and unload actions do nothing.
 */
package com.dc.angry.plugin_lp_dianchu.core;

import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.api.service.internal.IChannelInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_dianchu$core$ChannelService implements IGenProvider {


    @Override
    public ServiceProviderMetadata[] init() {


        // A single provider backs both entries below.
        InstanceProvider<ChannelService> provider = new InstanceProvider<>(ChannelService::new);
        List<ServiceFindingMetadata> findingList = new ArrayList<>();

        return new ServiceProviderMetadata[]{

                new ServiceProviderMetadata() {
                    {
                        // Path and extra match the ServiceProvider annotations on ChannelService,
                        // which give no extra for either interface.
                        path = "";
                        serviceType = IChannelService.class;
                        extra = "";
                        serviceGetter = provider::getSingleTon;
                        initialType = InitialType.JUST;
                        super.serviceFindings = findingList;
                        // The hooks are empty because ChannelService does not implement
                        // IServiceLifecycle.
                        super.onLoadAction = (object, manager) -> {
                        };
                        super.onStartAction = object -> {
                        };
                        super.onUnloadAction = object -> {
                        };
                    }
                },
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IChannelInnerService.class;
                        extra = "";
                        serviceGetter = provider::getSingleTon;
                        initialType = InitialType.JUST;
                        super.serviceFindings = findingList;
                        super.onLoadAction = (object, manager) -> {
                        };
                        super.onStartAction = object -> {
                        };
                        super.onUnloadAction = object -> {
                        };
                    }
                }

        };
    }
}
