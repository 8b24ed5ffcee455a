package encoding

import android.util.Base64

/** The UTF-8 bytes of this text as Base64 without line breaks, the form passwords are stored and sent in. */
fun String.encode(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/** The bytes of this Base64 text. */
fun String.base64Decode(): ByteArray = Base64.decode(this, Base64.DEFAULT)
