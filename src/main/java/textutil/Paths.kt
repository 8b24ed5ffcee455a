package textutil

/** The path without trailing slashes, so that its last segment is what follows the last '/'. */
fun String.lastSegment(): String = trimEnd('/')
