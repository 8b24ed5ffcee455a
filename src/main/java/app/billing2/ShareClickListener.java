/*
 * Handles the share buttons of ShareYourLoveDialog. Index 0 opens FacebookShareActivity with a
 * page URL for a result, and any other index opens a tweet composer. Exceptions from either branch
 * are rethrown as they are through sneakyThrow.
 */
package app.billing2;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.utilities.FacebookShareActivity;

import java.net.URLEncoder;
import java.util.Arrays;

import kotlin.Pair;
import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

public final class ShareClickListener implements View.OnClickListener {

    public final int index;

    public final ShareYourLoveDialog dialog;

    @Override
    public final void onClick(View view) {
        try {
            switch (index) {
                case 0:
                    ShareYourLoveDialog shareYourLoveDialog = this.dialog;
                    Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                    Pair[] argsAndKeys = new Pair[1];
                    Pair pair = new Pair("argUrlString", "https://www.facebook.com/sampleapp/");
                    argsAndKeys[0] = pair;
                    Intent shareIntent = null;
                    FragmentActivity activity = shareYourLoveDialog.getActivity();
                    if (activity != null) {
                        // Anko builds an explicit intent and puts each Pair in as an extra, here
                        // the page URL under "argUrlString".
                        shareIntent = AnkoInternals.createIntent(activity, FacebookShareActivity.class, Arrays.copyOf(argsAndKeys, argsAndKeys.length));
                    }
                    shareYourLoveDialog.startActivityForResult(shareIntent, 9000);
                    return;
                default:
                    shareYourLoveDialog = this.dialog;
                    Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                    String sharedUrl = "https://app.example/";
                    String encoding = "utf-8";
                    // The link is encoded so its colon and slashes survive as one url query value.
                    sharedUrl = URLEncoder.encode(sharedUrl, encoding);
                    StringBuilder tweetUrl = new StringBuilder("https://www.twitter.com/intent/tweet?url=");
                    tweetUrl.append(sharedUrl);
                    tweetUrl.append("&hashtags=sampleapp");
                    Intent tweetIntent = new Intent("android.intent.action.VIEW", Uri.parse(((CharSequence) tweetUrl).toString()));
                    shareYourLoveDialog.startActivity(tweetIntent);
                    // Only the tweet branch records a pending key here.
                    shareYourLoveDialog.setPendingKey("prefsKeyTwitterShared");
                    return;
            }
        } catch (Throwable thrown) {
            // URLEncoder.encode declares a checked exception; it is passed on unchanged
            throw sneakyThrow(thrown);
        }
    }

    public ShareClickListener(ShareYourLoveDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
