/*
 * Gson model of a saved document version. getTimeAgoText turns secondsAgo into a relative label
 * and switches to an absolute date and time once the age passes 24 hours. The two formats are
 * static and shared by every instance.
 */
package app.model;

import app.util.ThemeUtils;
import com.dorderio.certificates.R;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;

public final class DocumentVersion {
    @SerializedName("previewName")
    private String previewName;
    /**
     * Seconds since the epoch, multiplied by 1000 below to build the Date.
     */
    @SerializedName("creationTime")
    private long creationTime;
    @SerializedName("secondsAgo")
    private int secondsAgo;
    @SerializedName("versionId")
    private String versionId;
    public Date date;
    /**
     * Created once in the default locale when the class loads.
     */
    public static DateFormat dateFormat = DateFormat.getDateInstance();
    public static DateFormat timeFormat = DateFormat.getTimeInstance();


    public final String getTimeAgoText() {
        int seconds = this.secondsAgo;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        // Integer division picks the unit: 45 s gives the seconds plural, 150 s gives 2 minutes,
        // 86400 s gives 24 hours, and 90000 s (25 hours) falls through to the date branch.
        if (minutes < 1) {
            return ThemeUtils.getQuantityString(R.plurals.p_seconds, seconds);
        } else if (hours < 1) {
            return ThemeUtils.getQuantityString(R.plurals.p_minutes, minutes);
        } else if (hours < 25) {
            return ThemeUtils.getQuantityString(R.plurals.p_hours, hours);
        } else {
            StringBuilder builder = new StringBuilder();
            DateFormat format = dateFormat;
            if (this.date == null) {
                // Built lazily from creationTime and cached in date for later calls.
                this.date = new Date(this.creationTime * (long) 1000);
            }

            Date formattedDate = this.date;

            // A newline joins date and time, so the label spans two lines.
            builder.append(format.format(formattedDate)).append("\n");

            format = timeFormat;
            if (this.date == null) {
                this.date = new Date(this.creationTime * (long) 1000);
            }

            formattedDate = this.date;

            return builder.append(format.format(formattedDate)).toString();
        }
    }

    public final String getPreviewName() {
        return this.previewName;
    }

    public final String getVersionId() {
        return this.versionId;
    }
}
