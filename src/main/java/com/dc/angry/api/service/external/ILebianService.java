package com.dc.angry.api.service.external;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface ILebianService {
}
