package app.resource;

/**
 * View ids use the same packed format under a different type byte: 2131689485 is 0x7F0F000D.
 */
public final class ViewIds
{
	public static final int drawer = 2131689485;
	/**
	 * Blank final, so it is not inlined into callers and cannot appear as a switch case label.
	 */
	public static final int search;

	// Assigned here, so it is not a compile-time constant
	static
	{
		search = 2131689494;
	}
}
