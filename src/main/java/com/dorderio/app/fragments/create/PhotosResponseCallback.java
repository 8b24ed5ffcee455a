package com.dorderio.app.fragments.create;

import com.dorderio.app.model.CacheKt;
import com.dorderio.app.model.Media;
import com.dorderio.app.utilities.FacebookKt;
import com.dorderio.core.base.recycler.Recycler;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.model.PaginationData;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;


/**
 * Handles a page of Facebook photos for FacebookPhotoPicker. On success the response is parsed
 * into Media items, and those matching the picker's removal predicate are dropped. The next-page
 * request is stored in the pagination data, the items either replace or extend the list depending
 * on reset, the refresh completes and another page check is deferred. On an error it completes the
 * refresh and shows the login when the error carries a recovery message.
 */
public final class PhotosResponseCallback implements GraphRequest.Callback {
    /**
     * When true the parsed items replace the picker's items, and when false they are appended.
     */
    public final boolean reset;
    public final FacebookPhotoPicker picker;

    public PhotosResponseCallback(FacebookPhotoPicker facebookPhotoPicker, boolean z) {
        this.reset = z;
        this.picker = facebookPhotoPicker;
    }

    @Override // com.facebook.GraphRequest.Callback
    public final void onCompleted(GraphResponse graphResponse) {
        FacebookPhotoPicker this$0 = this.picker;
        boolean z = this.reset;
        int i = FacebookPhotoPicker.DEFAULT_INDEX;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(graphResponse, "it");
        if (!FacebookKt.handleGraphError(this$0.getActivity(), graphResponse)) {
            ArrayList arrayList = new ArrayList();
            FacebookKt.addGraphData(graphResponse, arrayList, new FacebookPhotoPicker$fetchItems$1$1(Media.Companion));
            // Items are filtered before pagination and display, so removed photos never reach the
            // list.
            CollectionsKt.removeAll(arrayList, new FacebookPhotoPicker$fetchItems$1$2(this$0));
            FacebookPhotoPicker facebookPhotoPicker = this$0;
            PaginationData paginationData = CacheKt.getPagination(facebookPhotoPicker);
            // getRequestForPagedResults returns null when there is no next page, and morePages
            // mirrors that.
            paginationData.nextRequest = graphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            paginationData.setMorePages(paginationData.nextRequest != null);
            if (z) {
                this$0.addItems(arrayList);
            } else {
                Recycler.DefaultImpls.appendItems(this$0, arrayList);
            }
            Recycler.DefaultImpls.onRefreshComplete(this$0);
            // The next-page check runs only after the refresh has completed.
            this$0.checkForNewPageDeferred(true);
        } else {
            // The refresh is completed on the error path too, so loading ends before any login
            // prompt.
            Recycler.DefaultImpls.onRefreshComplete(this$0);
            FacebookRequestError error = graphResponse.getError();
            if ((error != null ? error.getErrorRecoveryMessage() : null) != null) {
                this$0.showLogin2();
            }
        }
    }
}
