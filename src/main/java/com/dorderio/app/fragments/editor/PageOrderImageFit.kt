/*
 * Adjusts Picasso requests for page images so that each image is scaled to fit its target view,
 * centred and without cropping.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import app.model.DesignPage as ProjectPage

    internal val PageOrderImageFit: Recycler<ProjectPage>.(RequestCreator) -> Unit = { request ->
        request.fit().centerInside()
    }
