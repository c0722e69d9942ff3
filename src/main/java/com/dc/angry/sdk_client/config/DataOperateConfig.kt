package com.dc.angry.sdk_client.config

import com.dc.angry.sdk_client.GatewayProtobuf

/**
 * How the client treats the bodies it sends; replies are read by the types they carry.
 */
data class DataOperateConfig(
    val compressType: GatewayProtobuf.CompressType,
    val encryptionType: GatewayProtobuf.EncryptionType
)
