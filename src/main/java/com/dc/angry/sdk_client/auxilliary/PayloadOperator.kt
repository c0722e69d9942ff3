package com.dc.angry.sdk_client.auxilliary

import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.plugin_libs_ksc.KSNetMeta
import com.dc.angry.plugin_libs_ksc.KSecureValidation
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.NCompressException
import com.dc.angry.sdk_client.NCryptException

/**
 * The body step of one message: outbound compresses, then encrypts; inbound decrypts, then
 * decompresses. CHAHCA20 is the KS flip, whose timestamp goes out in, and comes in by,
 * payload.timestamp. GZIP and ZSTD use the "net" ICompressHandler of that name.
 */
class PayloadOperator(
    private val compressType: GatewayProtobuf.CompressType,
    private val encryptionType: GatewayProtobuf.EncryptionType,
    private val outbound: Boolean
) : IDataOperator {

    override fun operate(input: ByteArray, payload: IDataOperator.Payload): ByteArray {
        return if (outbound) crypt(compress(input), payload) else compress(crypt(input, payload))
    }

    private fun crypt(input: ByteArray, payload: IDataOperator.Payload): ByteArray {
        if (encryptionType != GatewayProtobuf.EncryptionType.CHAHCA20) {
            return input
        }
        val meta = if (outbound) KSNetMeta(input) else KSNetMeta(input, payload.timestamp)
        KSecureValidation.GET().flip(meta)
        if (meta.state != 0) {
            throw NCryptException("chacha20 flip of packet ${payload.identity} failed, code: ${meta.state}")
        }
        payload.timestamp = meta.ct
        return meta.dt
    }

    private fun compress(input: ByteArray): ByteArray {
        if (compressType == GatewayProtobuf.CompressType.NONE_COMPRESS) {
            return input
        }
        try {
            val handler = ServiceFinderProxy.findService("net", ICompressHandler::class.java, compressType.name)
            return if (outbound) handler.compress(input) else handler.decompress(input)
        } catch (e: Exception) {
            throw NCompressException("$compressType ${if (outbound) "compress" else "decompress"} failed: ${e.message}", e)
        }
    }
}
