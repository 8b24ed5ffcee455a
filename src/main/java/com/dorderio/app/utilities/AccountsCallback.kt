package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.model.SocialAccount
import com.facebook.GraphRequest
import com.facebook.GraphResponse

/**
 * The Facebook pages the user manages ("me/accounts"): the pages that allow creating content
 * become accounts of [authenticator], with the user token's expiry [expires].
 */
internal class AccountsCallback(
    private val authenticator: SocialNetworkAuthenticator,
    private val expires: Long
) : GraphRequest.Callback {
    override fun onCompleted(response: GraphResponse) {
        // The progress is hidden before the error check, so it goes away on failure as well as on
        // success.
        authenticator.setLoadingVisibility(View.GONE)
        // When the response carries an error it is handled here and no accounts are reported.
        if (handleGraphError(authenticator.activity as? FragmentActivity, response)) return
        val accounts = ArrayList<SocialAccount>()
        // Pages the parser does not turn into a SocialAccount are left out of the list.
        response.addGraphData(accounts) { page -> SocialNetworkAuthenticatorPageParser(expires)(page) as? SocialAccount }
        authenticator.onAccountsLoaded(accounts)
    }
}
