/*
 * ENABLED is assigned in a static block rather than inline, so it is not a compile-time constant
 * and is not inlined into callers.
 */
package app.flags;

public final class FeatureFlags
{
	public static final boolean ENABLED;

	static
	{
		ENABLED = true;
	}

}// END CLASS
