package design

/** Typographic characters put into texts built in code. */
object DesignStrings {
    /** The horizontal ellipsis, "…". */
    const val ellipsis = "\u2026"
}
