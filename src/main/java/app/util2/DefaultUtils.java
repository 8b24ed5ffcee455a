package app.util2;

import app.common.Logger2;

public final class DefaultUtils extends Logger2 {
}
