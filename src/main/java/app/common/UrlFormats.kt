package app.common

/** URL formats of the files the servers keep per region bucket; each is filled with the bucket host. */
object UrlFormats {
    /**
     * Project kind (last segment of the project type) -> status file of its saved versions; the
     * version previews sit beside it. Every kind shares the versions folder unless listed.
     */
    @JvmField
    val statuses: Map<String, String> = mapOf(
        "video" to "https://s3.amazonaws.com/%s/videos/versions/status.json"
    ).withDefault { "https://s3.amazonaws.com/%s/versions/status.json" }
}
