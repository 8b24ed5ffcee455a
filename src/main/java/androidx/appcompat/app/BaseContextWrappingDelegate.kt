/*
 * Passes every call to the wrapped delegate unchanged, with two exceptions. Attaching a base
 * context also runs the app's context hook. The wrapper also takes the inner delegate's place in
 * AppCompat's static list of active delegates, which it joins in onCreate and leaves in onDestroy.
 * Those two calls must pair up in the usual lifecycle order.
 */
package androidx.appcompat.app

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import com.dorderio.core.base.Config

/**
 * The AppCompat delegate of ToolbarActivity: everything goes to the activity's own delegate, and
 * the base context it attaches is wrapped by the app's context hook (its locale and resources).
 * It lives in AppCompat's package because AppCompatDelegate can only be extended from there.
 */
class BaseContextWrappingDelegate(private val superDelegate: AppCompatDelegate) : AppCompatDelegate() {

    override fun attachBaseContext2(context: Context): Context {
        // Order matters. The base implementation sees the raw context first, then the inner
        // delegate applies its own configuration, such as night mode. The hook wraps last, so its
        // locale and resources sit on top of everything else.
        val attached = superDelegate.attachBaseContext2(super.attachBaseContext2(context))
        // With no hook registered, the inner delegate's context is returned as it is.
        return Config.contextHook?.wrapContext(attached) ?: attached
    }

    override fun getSupportActionBar(): ActionBar? = superDelegate.supportActionBar

    override fun setSupportActionBar(toolbar: Toolbar?) = superDelegate.setSupportActionBar(toolbar)

    override fun getMenuInflater(): MenuInflater = superDelegate.menuInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        // The inner delegate registers itself as active during its own onCreate, so it can only be
        // swapped out after this call returns.
        superDelegate.onCreate(savedInstanceState)
        // Night mode and locale changes reach the active delegates: this wrapper takes the
        // place of the activity's own delegate there.
        removeActivityDelegate(superDelegate)
        addActiveDelegate(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) = superDelegate.onPostCreate(savedInstanceState)

    override fun onConfigurationChanged(newConfig: Configuration?) = superDelegate.onConfigurationChanged(newConfig)

    override fun onStart() = superDelegate.onStart()

    override fun onStop() = superDelegate.onStop()

    override fun onPostResume() = superDelegate.onPostResume()

    override fun setTheme(themeResId: Int) = superDelegate.setTheme(themeResId)

    override fun <T : View?> findViewById(id: Int): T? = superDelegate.findViewById(id)

    override fun setContentView(v: View?) = superDelegate.setContentView(v)

    override fun setContentView(resId: Int) = superDelegate.setContentView(resId)

    override fun setContentView(v: View?, lp: ViewGroup.LayoutParams?) = superDelegate.setContentView(v, lp)

    override fun addContentView(v: View?, lp: ViewGroup.LayoutParams?) = superDelegate.addContentView(v, lp)

    override fun setTitle(title: CharSequence?) = superDelegate.setTitle(title)

    override fun invalidateOptionsMenu() = superDelegate.invalidateOptionsMenu()

    override fun onDestroy() {
        superDelegate.onDestroy()
        // This runs after the inner delegate shuts down, so later global night-mode or locale
        // changes skip this finished activity.
        removeActivityDelegate(this)
    }

    override fun getDrawerToggleDelegate(): ActionBarDrawerToggle.Delegate? = superDelegate.drawerToggleDelegate

    override fun requestWindowFeature(featureId: Int): Boolean = superDelegate.requestWindowFeature(featureId)

    override fun hasWindowFeature(featureId: Int): Boolean = superDelegate.hasWindowFeature(featureId)

    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? = superDelegate.startSupportActionMode(callback)

    override fun installViewFactory() = superDelegate.installViewFactory()

    override fun createView(parent: View?, name: String?, context: Context, attrs: AttributeSet): View? =
        superDelegate.createView(parent, name, context, attrs)

    override fun setHandleNativeActionModesEnabled(enabled: Boolean) = superDelegate.setHandleNativeActionModesEnabled(enabled)

    override fun isHandleNativeActionModesEnabled(): Boolean = superDelegate.isHandleNativeActionModesEnabled

    override fun onSaveInstanceState(outState: Bundle?) = superDelegate.onSaveInstanceState(outState)

    /**
     * Recreating or updating for day/night is left entirely to the inner delegate.
     */
    override fun applyDayNight(): Boolean = superDelegate.applyDayNight()

    override fun setLocalNightMode(mode: Int) = superDelegate.setLocalNightMode(mode)

    override fun getLocalNightMode(): Int = superDelegate.localNightMode
}
