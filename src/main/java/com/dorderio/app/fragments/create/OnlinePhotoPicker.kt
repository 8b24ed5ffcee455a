package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.OnlineElementPicker

/**
 * Stock photos (or illustrations, by the host's "argSearchType") from the marketplace; the search,
 * paging and licensing are those of the element picker. Without sign-in only the first page loads.
 */
class OnlinePhotoPicker : OnlineElementPicker() {
    override val defaultScreen: Screen
        get() = Screen.ONLINE_PHOTO_PICKER

    /**
     * Searches go to the marketplace image path; everything else comes unchanged from the element
     * picker.
     */
    override val defaultSearchPath: String get() = "business/marketplace/search/Image"
}
