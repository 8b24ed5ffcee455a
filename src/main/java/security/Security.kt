package security

import encoding.encode

/** The password in the encoded form that the server and the remember-me setting take. */
fun encodePassword(password: String): String = password.encode()
