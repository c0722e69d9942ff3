/*
 * Describes one message for a service path, with raw body bytes, a one-way flag and string
 * headers. equals and hashCode are overridden because a data class compares ByteArray fields by
 * reference. Here, bodies with the same contents compare and hash equal.
 */
package com.dc.angry.sdk_client.adapter

data class Message(
    val service: String,
    val path: String,
    val body: ByteArray,
    val isOneWay: Boolean,
    val header: Map<String, String> = HashMap()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Message

        if (service != other.service) return false
        if (path != other.path) return false
        if (!body.contentEquals(other.body)) return false
        if (isOneWay != other.isOneWay) return false
        if (header != other.header) return false

        return true
    }

    override fun hashCode(): Int {
        var result = service.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + body.contentHashCode()
        result = 31 * result + isOneWay.hashCode()
        result = 31 * result + header.hashCode()
        return result
    }
}
