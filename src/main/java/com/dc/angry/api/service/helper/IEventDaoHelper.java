package com.dc.angry.api.service.helper;

/** Event DAO helper; registered by GenManager$inner, nothing in the project calls it. */
public interface IEventDaoHelper {
}
