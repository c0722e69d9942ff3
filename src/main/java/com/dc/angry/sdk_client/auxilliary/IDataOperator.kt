/*
 * Declares one transformation of a byte array, given a payload with an identity and a mutable
 * timestamp, that may fail with compression or crypt exceptions.
 */
package com.dc.angry.sdk_client.auxilliary

import com.dc.angry.sdk_client.NCompressException
import com.dc.angry.sdk_client.NCryptException

interface IDataOperator {

    data class Payload(
        val identity: Int,
        var timestamp: Long = 0
    )

    /**
     * @throws [NCompressException]
     * @throws [NCryptException]
     */
    @Throws(NCompressException::class, NCryptException::class)
    fun operate(input: ByteArray, payload: Payload): ByteArray
}
