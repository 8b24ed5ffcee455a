/*
 * Pairs a fixed list position with a promoted app, and carries a measured size that callers set
 * through the Sized interface after construction.
 */
package app.model;

import com.dorderio.app.model.Size;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdSlot implements Sized {
    public final int position;
    @NotNull
    public final PromoApp ourAd;
    /**
     * Transient, so Gson skips it when serializing; it stays null until setSize is called.
     */
    public transient Size size;

    public AdSlot(int position, @NotNull PromoApp ourAd) {
        this.position = position;
        this.ourAd = ourAd;
    }

    @Override
    public final void setSize(@Nullable Size size) {
        this.size = size;
    }

    @Nullable
    @Override
    public final Size getSize() {
        return this.size;
    }
}
