package urls

/** The address with its scheme: as it is when it has one, else as an https address. */
fun String.withHttpPrefix(): String =
    if (startsWith("http://", true) || startsWith("https://", true)) this else "https://$this"
