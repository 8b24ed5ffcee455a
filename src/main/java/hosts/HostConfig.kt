package hosts

/** URL formats of the files the servers generate, by kind; each is filled with a bucket host. */
object HostConfig {
    /**
     * Each format has one %s, which is filled with the bucket name as the first path segment.
     */
    @JvmField
    val formats: Map<String, String> = mapOf(
        "placeholders" to "https://s3.amazonaws.com/%s/placeholders"
    )
}
