/*
 * Contract for handlers that expose a screen fragment and a title view, and that take Event
 * objects in a method that may throw JSONException.
 */
package app.callbacks;

import com.dorderio.app.model.Event;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.view.TextView;

import org.json.JSONException;

public interface ScreenEventHandler {
    ScreenFragment getScreen2();
    TextView getTitleView();

    void onEventMainThread(Event event) throws JSONException;
}
