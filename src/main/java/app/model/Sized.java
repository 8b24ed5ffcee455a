/*
 * Object that carries a settable Size, as GridArrangement does.
 */
package app.model;

import com.dorderio.app.model.Size;

public interface Sized {
    Size getSize();
    void setSize(Size size);
}
