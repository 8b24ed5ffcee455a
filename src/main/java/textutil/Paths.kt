package textutil

/** The last segment of a path: what follows its last '/', trailing slashes left out. */
fun String.lastSegment(): String = trimEnd('/').substringAfterLast('/')
