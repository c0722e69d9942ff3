package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * The event DAO helper; nothing in the project calls it, so it has no members.
 */
@ServiceProvider(IEventDaoHelper.class)
public class EventDaoHelper implements IEventDaoHelper {
}
