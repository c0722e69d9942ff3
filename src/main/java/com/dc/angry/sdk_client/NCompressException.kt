package com.dc.angry.sdk_client

import java.io.IOException

/**
 * A message body could not be compressed or decompressed.
 */
class NCompressException(message: String, cause: Throwable? = null) : IOException(message, cause)
