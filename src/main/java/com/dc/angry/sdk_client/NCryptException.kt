package com.dc.angry.sdk_client

import java.io.IOException

/**
 * A message body could not be encrypted or decrypted.
 */
class NCryptException(message: String) : IOException(message)
