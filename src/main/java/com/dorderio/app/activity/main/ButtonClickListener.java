/*
 * Routes button clicks to one of six actions by kind, with target holding the object acted on and
 * cast to the type that kind expects. The whole dispatch sits in a try block whose catch passes
 * any Throwable, including a checked JSONException from building request JSON, to sneakyThrow,
 * which rethrows it unchanged. The comparison case (kind 3) is the involved one. It gathers the
 * scheduled posts whose useNewVersion flag is set and sends all their ids to
 * schedulepost/editpost; when none are selected it resets every flag and refreshes instead. Kinds
 * 0 to 4 have their own cases, and any other value opens the team upgrade screen.
 */
package com.dorderio.app.activity.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.billing2.Defaults;

import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.PermissionRequests;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.Button;

import app.model.ScheduledPost;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.ViewIds;

import app.util.ThemeUtils;
import kotlin.collections.CollectionsKt;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            switch (this.kind) {
                case 0:
                    EditProfileActivity editProfileActivity = (EditProfileActivity) this.target;
                    Intrinsics.checkNotNullParameter(editProfileActivity, "this$0");
                    // The image picker opens only when checkOrRequest returns true for the camera
                    // permission; on false the click ends here, with 5001 passed as the request
                    // code.
                    if (PermissionRequests.checkOrRequest(editProfileActivity, new String[]{"android.permission.CAMERA"}, 5001)) {
                        editProfileActivity.openImagePicker();
                        return;
                    }
                    return;
                case 1:
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                    loginActivity.login();
                    return;
                case 2:
                    OrderPrintConfirmationActivity orderPrintConfirmationActivity = (OrderPrintConfirmationActivity) this.target;
                    Intrinsics.checkNotNullParameter(orderPrintConfirmationActivity, "this$0");
                    // Closes the confirmation screen.
                    orderPrintConfirmationActivity.finish();
                    return;
                case 3:
                    ProjectScheduleComparisonActivity comparisonActivity = (ProjectScheduleComparisonActivity) this.target;
                    int viewType = ProjectScheduleComparisonActivity.DEFAULT_VIEW_TYPE;
                    Intrinsics.checkNotNullParameter(comparisonActivity, "this$0");
                    Iterable scheduledPosts = comparisonActivity.scheduledPosts;
                    // A null scheduledPosts means the property was never set, and it is reported
                    // as an uninitialized-property error instead of a plain NullPointerException.
                    if (scheduledPosts == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scheduledPosts");
                        throw null;
                    }
                    ArrayList selectedPosts = new ArrayList();
                    // index advances in step with scheduledPosts, so useNewVersion[index] is the
                    // flag for the same post. The array must be at least as long as the list.
                    // Example: posts A, B, C with flags true, false, true select A and C.
                    int index = 0;
                    for (Object post : scheduledPosts) {
                        int nextIndex = index + 1;
                        // The index only turns negative after int overflow past Integer.MAX_VALUE
                        // items, which this check turns into an explicit error.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        ScheduledPost scheduledPost = (ScheduledPost) post;
                        boolean[] useNewVersion = comparisonActivity.useNewVersion;
                        if (useNewVersion == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("useNewVersion");
                            throw null;
                        }
                        if (useNewVersion[index]) {
                            selectedPosts.add(post);
                        }
                        index = nextIndex;
                    }
                    // A non-empty selection sends one request; an empty selection skips it and
                    // takes the reset path below.
                    if (!selectedPosts.isEmpty()) {
                        // Shows a processing indicator before the request is built and sent.
                        comparisonActivity.showOrUpdateProgress(R.string.processing, null, true);
                        OkHttpClient client = UtilsKt.getOkHttpClient();
                        JSONObject params = new JSONObject();
                        JSONArray postIds = new JSONArray();
                        Iterator postIterator = selectedPosts.iterator();
                        // Flattens every id value of each selected post into one array, so a post
                        // whose ids map holds two entries adds two ids.
                        while (postIterator.hasNext()) {
                            Iterator<String> idIterator = ((ScheduledPost) postIterator.next()).getIds().values().iterator();
                            while (idIterator.hasNext()) {
                                postIds.put(idIterator.next());
                            }
                        }
                        Unit unit = Unit.INSTANCE;
                        // regenerate_image is sent as the string "1", not as a number or boolean.
                        JSONObject joParams = params.put("post_ids", postIds).put("regenerate_image", "1");
                        Object companion = FirestarterK.Companion;
                        Intrinsics.checkNotNullExpressionValue(joParams, "joParams");
                        RequestBody body = UtilsKt.toJsonBody(joParams);
                        // The response handler is given the activity and the same selected-post
                        // list that produced the ids; the FirestarterK instance itself is not
                        // stored.
                        ComparisonResponseHandler callback = new ComparisonResponseHandler(comparisonActivity, selectedPosts);
                        new FirestarterK<>(comparisonActivity, "schedulepost/editpost", body, null, false, false, null, false, false,
                                false, false, null, callback, 4088);
                        return;
                    }
                    // With nothing selected, the submit button is relabelled "done" and every flag
                    // is set back to true, so flags false, false become true, true before refresh.
                    TextView textView = (Button) comparisonActivity.findCachedViewById(ViewIds.bSubmit);
                    Intrinsics.checkNotNullExpressionValue(textView, "bSubmit");
                    textView.setText(com.stripe.android.R.string.done);
                    Iterable postsToReset = comparisonActivity.scheduledPosts;
                    if (postsToReset == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scheduledPosts");
                        throw null;
                    }
                    int resetIndex = 0;
                    for (Object post : postsToReset) {
                        int nextIndex = resetIndex + 1;
                        if (resetIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        ScheduledPost scheduledPost = (ScheduledPost) post;
                        boolean[] useNewVersion = comparisonActivity.useNewVersion;
                        if (useNewVersion == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("useNewVersion");
                            throw null;
                        }
                        useNewVersion[resetIndex] = true;
                        resetIndex = nextIndex;
                    }
                    comparisonActivity.refresh();
                    return;
                case 4:
                    Projects.AdViewHolder adViewHolder = (Projects.AdViewHolder) this.target;
                    Intrinsics.checkNotNullParameter(adViewHolder, "this$0");
                    Recycler<?> recycler = adViewHolder.getRecycler();
                    // The toast and the upgrade screen need a host activity; a holder with no
                    // recycler, or a recycler with no host activity, makes the click do nothing.
                    if (recycler != null) {
                        Activity activity = recycler.getHostActivity();
                        if (activity != null) {
                            OkHttpClient client = UtilsKt.getOkHttpClient();
                            // Shows a toast naming the pro plan, then opens the upgrade screen
                            // with "Remove ads" as its source label.
                            ToasterKt.iToast(activity, ThemeUtils.formatString(R.string.upgrade_s_to_remove_ads, Defaults.proPlanName()));
                            UtilsKt.showUpgrade(activity, "Remove ads", false, false);
                        }
                    }
                    return;
                default:
                    TeamActivity teamActivity = (TeamActivity) this.target;
                    Intrinsics.checkNotNullParameter(teamActivity, "this$0");
                    // The upgrade source label depends on whether a project is set: "Share design"
                    // with one, "Share Pro+" without.
                    UtilsKt.showUpgrade(teamActivity, teamActivity.getProject() != null ? "Share design" : "Share Pro+", false, true);
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (such as JSONException) without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the same throwable object propagates with its
        // original type and stack trace.
        throw (T) thrown;
    }
}
