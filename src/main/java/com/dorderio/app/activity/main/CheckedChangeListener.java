/*
 * Serves one checked-change listener for two kinds of switch, chosen by type. With type 0, data1
 * to data3 are a team row holder, a design and the team screen, and flipping the switch grants or
 * revokes that member's share permission on the design through the company's design-permissions
 * endpoint. Any other type takes search options, one orientation and the set of all orientations,
 * edits the orientation filter, saves it in the user's prefs and calls setSearch on the options.
 */
package com.dorderio.app.activity.main;

import android.widget.CompoundButton;

import app.picker.StringFormatter;
import okhttp3.RequestBody;
import com.dorderio.app.fragments.create.SearchOptions;
import com.dorderio.app.model.Project;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.base.recycler.RecyclerViewHolder;
import com.dorderio.core.util.HelpersKt;
import app.util.Prefs;
import app.resources.EnvironmentConfig;
import app.model.ProjectPermission;
import app.model.User;

import java.util.Set;

import org.json.JSONObject;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged; the meaning and cast type of data1 to data3 depend
     * on it, so a mismatched pair fails with a ClassCastException when the switch flips.
     */
    public final int type;
    public final Object data1;
    public final Object data2;
    public final Object data3;

    public CheckedChangeListener(Object data1, Object data2, Object data3, int type) {
        this.type = type;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override public final void onCheckedChanged(CompoundButton button, boolean b) {
        try {
            switch (this.type) {
                case 0: {
                    RecyclerViewHolder holder = (TeamActivity.ViewHolder) this.data1;
                    Project design = (Project) this.data2;
                    TeamActivity activity = (TeamActivity) this.data3;
                    ProjectPermission permission = null;
                    // The holder may have no position; then there is no user and nothing is sent.
                    Number index = holder.getIndex();
                    User user;
                    if (index != null)
                        user = (User) activity.items.get(index.intValue());
                    else
                        user = null;
                    if (user != null)
                        permission = user.findPermission(design);

                    // Acts only when the new state differs from whether a permission exists, so
                    // setting the switch to the state the member already has sends nothing; the
                    // row's user must also pass isAdmin() and the screen must be ready.
                    if (user != null && b != (permission != null) && user.isAdmin() && Recycler.DefaultImpls.isReady(activity)) {
                        if (b) {
                            String url = StringFormatter.format(new Object[]{UsageKt.getCompanyId(), design.getId()}, 2,
                                    "brand/companies/%1$s/designs/%2$d/permissions", "format(this, *args)");
                            Long userId = user.getUserIdInCompany();
                            // The permission is turned into JSON and its id field dropped, so the
                            // create body carries only the member's company user id, the shared
                            // level and the value 1.
                            JSONObject object = new JSONObject(HelpersKt.toJsonString(new ProjectPermission(userId, "shared", 1)));
                            object.remove("id");
                            RequestBody body = UtilsKt.toRequestBody(object);
                            String apiUrl = EnvironmentConfig.getApiUrl();
                            new FirestarterK<>(activity, url, body, apiUrl, false, false, null, false, false, false, false, null,
                                    new TeamActivity$ViewHolder$1$1(design, activity, user), 4080);
                        } else if (permission != null) {
                            String url = StringFormatter.format(new Object[]{UsageKt.getCompanyId(), design.getId(), permission.getId()}, 3,
                                    "brand/companies/%1$s/designs/%2$d/permissions/%3$d", "format(this, *args)");
                            String apiUrl = EnvironmentConfig.getApiUrl();
                            new FirestarterK<>(activity, url, null, apiUrl, false, false, MethodType.DELETE, false, false, false, false, null,
                                    new TeamActivity$ViewHolder$1$2(design, permission, activity, user), 4020);
                        }
                    }
                    return;
                }
                default: {
                    SearchOptions options = (SearchOptions) this.data1;
                    String orientation = (String) this.data2;
                    // An empty orientation set stands for every orientation. Example with
                    // orientations A, B, C and an empty set: unchecking B first fills A, B, C,
                    // then removes B, leaving {A, C}; checking B again gives size 3, equal to all,
                    // so the set is cleared.
                    Set allOrientations = (Set) this.data3;
                    if (b) {
                        options.getOrientations().add(orientation);
                        if (options.getOrientations().size() == allOrientations.size())
                            options.getOrientations().clear();
                    } else {
                        if (options.getOrientations().isEmpty())
                            options.getOrientations().addAll(allOrientations);

                        options.getOrientations().remove(orientation);
                    }

                    // The set is stored per user under a key ending in the options' search key, so
                    // each search keeps its own filter.
                    Prefs.set(UsageKt.getPrefsUserId(),
                            new StringBuilder("prefsKeyLastSearchOrientationsFor_").append(options.getSearchKey()).toString(),
                            options.getOrientations());
                    SearchOptions.DefaultImpls.setSearch(options, null, 3);
                    return;
                }
            }
        } catch (Throwable e) {
            // The JSONObject constructor throws the checked JSONException; this passes it and any
            // other throwable on unchanged without a throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked; the return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
