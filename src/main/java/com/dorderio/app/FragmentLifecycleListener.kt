package com.dorderio.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.utilities.registerEventBus
import com.dorderio.app.utilities.unregisterFromEventBus
import com.dorderio.core.base.Config

/**
 * Told of each screen fragment's lifecycle steps (ScreenFragment forwards them): a fragment gets the
 * events posted to the bus, through its onEventMainThread handlers, from its creation to its destruction.
 */
class FragmentLifecycleListener : Config.FragmentCallbacks {
    /**
     * Registered at create and unregistered at destroy, so events also arrive while the fragment
     * has no view (before onCreateView, after onDestroyView). Handlers must not assume a view
     * exists.
     */
    override fun onCreate(fragment: Fragment) = fragment.registerEventBus()
    override fun onDestroy(fragment: Fragment) = fragment.unregisterFromEventBus()

    /**
     * The other steps need nothing, but the interface requires each one.
     */
    override fun onPreAttach(fragment: Fragment) = Unit
    override fun onAttach(fragment: Fragment) = Unit
    override fun onActivityCreated(fragment: Fragment) = Unit
    override fun onCreateView(fragment: Fragment) = Unit
    override fun onViewCreated(fragment: Fragment) = Unit
    override fun onViewStateRestored(fragment: Fragment) = Unit
    override fun onStart(fragment: Fragment) = Unit
    override fun onResume(fragment: Fragment) = Unit
    override fun onPause(fragment: Fragment) = Unit
    override fun onStop(fragment: Fragment) = Unit
    override fun onDestroyView(fragment: Fragment) = Unit
    override fun onDetach(fragment: Fragment) = Unit
    override fun onSaveInstanceState(fragment: Fragment, outState: Bundle?) = Unit
    override fun onPostResume(fragment: Fragment) = Unit
    override fun onFragmentResumed(fragment: Fragment) = Unit
}
