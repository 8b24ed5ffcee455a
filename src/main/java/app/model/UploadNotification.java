/*
 * Carries one upload progress update: the event name, file uri, notification id and progress, plus
 * optional action, project and retry details. The shorter constructors and the mask constructor
 * all pass through to the ten-argument one, filling any optional value left out with null. Only
 * status and action can change afterwards. The helper methods classify the action and pull a
 * readable message out of a multi-line status.
 */
package app.model;

import com.dorderio.app.model.FileAction;
import com.dorderio.app.utilities.FileUploadKt;
import com.google.android.gms.common.annotation.KeepName;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

public final class UploadNotification {
    @KeepName
    @NotNull
    private final String event;
    @KeepName
    @NotNull
    private final String uri;
    @KeepName
    private final int notificationId;
    @KeepName
    private final boolean indeterminate;
    @KeepName
    private final int progress;
    @KeepName
    private final boolean expectUserAction;
    @KeepName
    private String status;
    @KeepName
    @Nullable
    private FileAction action;
    @KeepName
    @Nullable
    private final String projectId;
    @KeepName
    @Nullable
    private final String retryAction;

    public UploadNotification(@NotNull String event, @NotNull String uri, int notificationId, int progress,
                              boolean indeterminate, boolean expectUserAction, @NotNull String status) {
        // Leaves action, projectId and retryAction null.
        this(event, uri, notificationId, progress, indeterminate, expectUserAction, status, null, null, null);
    }

    public UploadNotification(@NotNull String event, @NotNull String uri, int notificationId, int progress,
                              boolean indeterminate, boolean expectUserAction, @NotNull String status,
                              @Nullable FileAction action) {
        this(event, uri, notificationId, progress, indeterminate, expectUserAction, status, action, null, null);
    }

    public UploadNotification(@NotNull String event, @NotNull String uri, int notificationId, int progress,
                              boolean indeterminate, boolean expectUserAction, @NotNull String status,
                              @Nullable FileAction action, @Nullable String projectId) {
        this(event, uri, notificationId, progress, indeterminate, expectUserAction, status, action, projectId, null);
    }

    public UploadNotification(@NotNull String event, @NotNull String uri, int notificationId, int progress,
                               boolean indeterminate, boolean expectUserAction, @NotNull String status,
                               @Nullable FileAction action, @Nullable String projectId, @Nullable String retryAction) {
        // Only the three non-null strings are checked; the other arguments are stored as given.
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(status, "status");
        this.event = event;
        this.uri = uri;
        this.notificationId = notificationId;
        this.progress = progress;
        this.indeterminate = indeterminate;
        this.expectUserAction = expectUserAction;
        this.status = status;
        this.action = action;
        this.projectId = projectId;
        this.retryAction = retryAction;
    }

    // bits of the mask mark arguments that fall back to null
    public UploadNotification(String event, String uri, int notificationId, int progress, boolean indeterminate, boolean expectUserAction, String status, FileAction action, String projectId, String retryAction, int mask) {
        // Bit 0x80 drops action, 256 drops projectId and 512 drops retryAction; other bits have no
        // effect. Example: mask 640 (0x80 + 512) keeps only projectId of the three.
        this(event, uri, notificationId, progress, indeterminate, expectUserAction, status,
                (mask & 0x80) != 0 ? null : action, (mask & 256) != 0 ? null : projectId, (mask & 512) != 0 ? null : retryAction);
    }

    @NotNull
    public final String getEvent() {
        return this.event;
    }

    @NotNull
    public final String getUri() {
        return this.uri;
    }

    public final int getNotificationId() {
        return this.notificationId;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final boolean isIndeterminate() {
        return this.indeterminate;
    }

    public final boolean isExpectUserAction() {
        return this.expectUserAction;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    @Nullable
    public final FileAction getAction() {
        return this.action;
    }

    /**
     * Replacing the action after construction changes what isUpgrade and isImportSuccess return.
     */
    public final void setAction(@Nullable FileAction fileAction) {
        this.action = fileAction;
    }

    @Nullable
    public final String getProjectId() {
        return this.projectId;
    }

    @Nullable
    public final String getRetryAction() {
        return this.retryAction;
    }

    public final boolean isUpgrade() {
        // A null action is not an upgrade.
        return this.action == FileAction.UPGRADE || this.action == FileAction.UPGRADE_PROCESSING;
    }

    public final boolean isImportSuccess() {
        // An import counts as successful only for the "cmdPdfImportSuccess" event, and then only
        // when there is no follow-up action or the action is one of the two upgrade actions.
        return Intrinsics.areEqual(this.event, "cmdPdfImportSuccess") && (this.action == null || isUpgrade());
    }

    @Override
    public String toString() {
        // The uri goes through FileUploadKt.toLoggableUrl before printing, and retryAction is left
        // out.
        return "event: " + this.event + ", uri: " + FileUploadKt.toLoggableUrl(this.uri) +
                ", notificationId: " + this.notificationId + ", progress: " + this.progress +
                ", indeterminate: " + this.indeterminate +  ", expectUserAction: " + this.expectUserAction +
                ", status: " + this.status + ", action: " + this.action + ", projectId: " + this.projectId;
    }

    public final void setStatus(@NotNull String status) {
        this.status = status;
    }

    @NotNull
    public final String getStatusMessage() {

        // When there is no newline, the whole status stands in for the first line.
        String trimmedStatus = StringsKt.substringBefore(status, '\n', status);
        // A first line without a space is dropped and the rest is returned, so "uploading\nPlease
        // wait" gives "Please wait". A first line that contains a space keeps the full status, and
        // so does a one-word status with no newline.
        return StringsKt.contains(trimmedStatus, ' ', false) ? status : StringsKt.substringAfter(status, '\n', status);
    }
}
