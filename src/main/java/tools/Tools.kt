package tools

import com.dorderio.core.util.Logger2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The SHA-256 of the password's UTF-8 bytes in lower-case hex: what sign-in sends and what is kept
 * to check the current password locally; null when the digest is not available.
 */
fun hashPassword(password: String): String? =
    try {
        // toInt() keeps the sign, so byte -85 would print as ffffffab; the mask makes it ab. The
        // result is 64 hex characters.
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    } catch (e: NoSuchAlgorithmException) {
        Logger2.logException(e, 6)
        null
    }
