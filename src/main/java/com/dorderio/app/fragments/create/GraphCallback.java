package com.dorderio.app.fragments.create;

import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.FacebookKt;
import com.dorderio.certificates.R;
import com.dorderio.core.base.recycler.Recycler;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.login.DeviceAuthDialog;

import app.model.FacebookAlbum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.picker.Helpers;

import app.util.ThemeUtils;
import kotlin.collections.CollectionsKt;

/**
 * Handles Facebook Graph responses, with kind choosing the handler and target holding the object
 * it needs. Kind 0 fills FacebookAlbumPicker's album list. Every other kind passes target and the
 * response to another method. For kind 0, a response that handleGraphError does not treat as an
 * error rebuilds the albums, and a single resulting album is posted for loading. Otherwise a
 * sign-in event is tracked when the error carries a recovery message. Both paths then recreate the
 * list and complete the refresh.
 */
public final class GraphCallback implements GraphRequest.Callback {
    public final int kind;
    /**
     * Must match kind: the picker for 0, and for the other kinds the object type cast in that
     * case.
     */
    public final Object target;

    public GraphCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.facebook.GraphRequest.Callback
    public final void onCompleted(GraphResponse graphResponse) {
        switch (this.kind) {
            case 0:
                FacebookAlbumPicker this$0 = (FacebookAlbumPicker) this.target;
                int i = FacebookAlbumPicker.DEFAULT_VIEW_TYPE;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(graphResponse, "it");
                if (!FacebookKt.handleGraphError(this$0.getActivity(), graphResponse)) {
                    // The list is cleared first, so a refresh replaces the old albums instead of
                    // adding to them.
                    this$0.albums.clear();
                    String[] strArr = {"user_photos"};
                    AccessToken c = FacebookKt.getCurrentAccessToken();
                    boolean z = false;
                    if (c != null) {
                        ArrayList arrayList = new ArrayList();
                        // The required permissions, minus "public_profile", are collected. With
                        // only "user_photos" listed, the list holds that one entry.
                        for (int i3 = 0; i3 < 1; i3++) {
                            String str = strArr[i3];
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(str, "public_profile")) {
                                arrayList.add(str);
                            }
                        }
                        boolean z3 = true;
                        // Each required permission must appear among the token's granted
                        // permissions. An empty list would leave z3 true, and with no token z
                        // stays false.
                        if (!arrayList.isEmpty()) {
                            Iterator it2 = arrayList.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    if (!c.getPermissions().contains((String) it2.next())) {
                                        z3 = false;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (z3 == true) {
                            z = true;
                        }
                    }
                    if (z) {
                        // The album with id "me" is added before the graph albums, so it comes
                        // first in the list.
                        this$0.albums.add(new FacebookAlbum("me", ThemeUtils.getString(R.string.drawer_tagged_in), "2131231581"));
                    }
                    FacebookKt.addGraphData(graphResponse, this$0.albums, FacebookAlbumPicker$refreshFromNetwork$request$1$1.a);
                    // Exactly one album, for example only the "me" entry with no graph albums, is
                    // posted for direct loading. single cannot throw here because of this size
                    // check.
                    if (this$0.albums.size() == 1) {
                        new Event("cmdLoadFacebookAlbum", (Object) CollectionsKt.single(this$0.albums)).post(0L);
                    }
                } else {
                    FacebookRequestError error = graphResponse.getError();
                    // Only errors that carry a recovery message trigger the sign-in event.
                    if ((error != null ? error.getErrorRecoveryMessage() : null) != null) {
                        Helpers.trackEvent("cmdShowFacebookSignIn", 0L);
                    }
                }
                // Runs on both branches, so the list is rebuilt and the refresh ends even after an
                // error.
                Recycler.DefaultImpls.recreateList(this$0);
                Recycler.DefaultImpls.onRefreshComplete(this$0);
                return;
            // The remaining kinds only pass target and the response to the called method.
            case 1:
                GraphRequest.Companion.c((GraphRequest.GraphJSONObjectCallback) this.target, graphResponse);
                return;
            case 2:
                ExceptionAnalyzer.a((InstrumentData) this.target, graphResponse);
                return;
            case 3:
                ANRHandler.a((List) this.target, graphResponse);
                return;
            default:
                DeviceAuthDialog.F1((DeviceAuthDialog) this.target, graphResponse);
                return;
        }
    }
}
