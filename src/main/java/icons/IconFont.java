package icons;

import android.graphics.Typeface;

/**
 * Ties an Android Typeface and its font name to one IconChar.
 */
public interface IconFont {
	Typeface getTypeface();
	String getFontName();

	IconChar getIcon();
}
