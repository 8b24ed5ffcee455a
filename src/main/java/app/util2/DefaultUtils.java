/*
 * Declares no members of its own and only extends Logger2.
 */
package app.util2;

import com.dorderio.core.util.Logger2;

public final class DefaultUtils extends Logger2 {
}
