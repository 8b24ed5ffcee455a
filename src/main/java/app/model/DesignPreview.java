/*
 * Holds the preview of a saved design, filled by Gson from id or design_id and last_mod, and
 * builds its image URL. buildUrlForProject takes width and height from the format, or else from
 * the project's first page, and passes them to buildUrl. buildUrl picks, in turn, an S3 URL
 * template for the bucket, a fixed S3 host, a static host configured for the bucket, or the
 * environment's static URL. buildDefaultUrl uses S3 only when the bucket has no configured static
 * host. getSvgFile names a cache file after the id.
 */
package app.model;

import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.UtilsKt;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.billing2.Defaults;
import app.resources.EnvironmentConfig;
import app.search.AppUtils;
import app.util.ThemeUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DesignPreview {
    @SerializedName(value = "id", alternate = {"design_id"})
    private long id;
    @SerializedName("last_mod")
    private long lastModified;

    public static String buildDefaultUrl(DesignPreview preview, Document document, DesignFormat format, Project project) {
        // useS3 is true exactly when Defaults.staticUrls has no entry for the master bucket.
        return preview.buildUrlForProject(document, format, project, !Defaults.staticUrls.containsKey(document.getMasterBucket()));
    }

    public final String buildUrl(Document master, Double width, Double height, boolean useS3) {
        Intrinsics.checkNotNullParameter(master, "template");
        // The short bucket is the master bucket up to the first '.', e.g. "a.b.c" gives "a".
        String bucket = CollectionsKt.first(StringsKt.split(master.getMasterBucket(), new char[]{'.'}, false, 0));
        // The path is size prefix, encoded id, "/", md5 of the preview id, then ".jpg?" and
        // lastModified. The URL therefore changes whenever the design's modification time changes.
        String path = UtilsKt.sizePrefix(width, height) + master.getEncodedId() + "/" + AppUtils.md5(String.valueOf(this.id)) + ".jpg?" + this.lastModified;
        String staticUrl = useS3 ? null : Defaults.staticUrls.get(master.getMasterBucket());
        String url;
        if (useS3) {
            // The templates are looked up by short bucket name but formatted with the full master
            // bucket name.
            String urlFormat = Defaults.s3UrlFormats.get(bucket);
            if (urlFormat != null) {
                String bucketUrl = String.format(urlFormat, Arrays.copyOf(new Object[]{master.getMasterBucket()}, 1));
                Intrinsics.checkNotNullExpressionValue(bucketUrl, "format(this, *args)");
                url = bucketUrl + path;
            } else {
                // With no template, the S3 host is chosen by environment: production and staging
                // share one host, and every other environment uses the testing one.
                url = (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging ? "https://s3.amazonaws.com/virginia.studio.example/" : "https://s3.amazonaws.com/virginia-testing.studio.example/") + bucket + path;
            }
        } else if (staticUrl != null) {
            url = staticUrl + path;
        } else {
            url = EnvironmentConfig.getStaticUrl() + bucket + path;
        }

        return url;
    }

    public final String buildUrlForProject(Document master, DesignFormat format, Project project, boolean useS3) {
        Intrinsics.checkNotNullParameter(master, "template");
        Double width = null;
        // A format always wins. A null format with no project, no pages or an empty page list
        // leaves width and height null for sizePrefix.
        if (format == null) {
            if (project != null) {
                List<DesignPage> pages = project.getPages();
                if (pages != null) {
                    DesignPage firstPage = CollectionsKt.firstOrNull(pages);
                    if (firstPage != null) {
                        width = firstPage.getWidth();
                    }
                }
            }
        } else {
            width = (double) format.getWidth();
        }

        Double height = null;
        if (format != null) {
            height = (double) format.getHeight();
        } else if (project != null) {
            List<DesignPage> pages = project.getPages();
            if (pages != null) {
                DesignPage firstPage = CollectionsKt.firstOrNull(pages);
                if (firstPage != null) {
                    height = firstPage.getHeight();
                }
            }
        }

        return this.buildUrl(master, width, height, useS3);
    }

    public final File getSvgFile() {
        long id = this.id;
        File tempDir = ThemeUtils.tempDir;
        File dir = new File(tempDir, "svgCache");
        // Only creates the directory; the returned file is just a path, e.g. id 17 gives
        // svgCache/17.svg under the temp dir.
        dir.mkdirs();
        return new File(dir, id + ".svg");
    }

    public final long getId() {
        return this.id;
    }

    public final long getLastModified() {
        return this.lastModified;
    }
}
