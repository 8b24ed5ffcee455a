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

/**
 * index 0 opens the Facebook share activity expecting a result with request code 9000; any other
 * index opens a Twitter tweet intent.
 */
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
                    Intent intent2 = null;
                    FragmentActivity activity = shareYourLoveDialog.getActivity();
                    if (activity != null) {
                        // With no attached activity the intent stays null and is still passed to
                        // startActivityForResult.
                        intent2 = AnkoInternals.createIntent(activity, FacebookShareActivity.class, Arrays.copyOf(argsAndKeys, argsAndKeys.length));
                    }
                    shareYourLoveDialog.startActivityForResult(intent2, 9000);
                    return;
                default:
                    shareYourLoveDialog = this.dialog;
                    Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                    String tmpEnc = "https://app.example/";
                    String param3 = "utf-8";
                    // The shared URL is percent-encoded so it can sit as a single query value
                    // after "url=".
                    tmpEnc = URLEncoder.encode(tmpEnc, param3);
                    StringBuilder t = new StringBuilder("https://www.twitter.com/intent/tweet?url=");
                    t.append(tmpEnc);
                    t.append("&hashtags=sampleapp");
                    Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(((CharSequence) t).toString()));
                    shareYourLoveDialog.startActivity(intent3);
                    shareYourLoveDialog.setPendingKey("prefsKeyTwitterShared");
                    return;
            }
        } catch (Throwable thrown) {
            // URLEncoder.encode declares a checked exception; it is passed on unchanged
            throw sneakyThrow(thrown);
        }
    }

    public ShareClickListener(ShareYourLoveDialog shareYourLoveDialog, int i) {
        this.index = i;
        this.dialog = shareYourLoveDialog;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
