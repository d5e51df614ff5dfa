/*
 * Holds an optional color index override; storing an index sets a flag that flagColor reports.
 */
package com.valvolin.j3d.loaders.DXF;

final class PropertyOverriding
{
	final int COLOR = 1 << 0;

	private int flags;
	private int colorIndex;

	int getColorIndex()
	{
		return colorIndex;
	}

	void setColorIndex(int pi)
	{
		colorIndex = pi;
		// Nothing here clears this flag once it is set.
		flags |= COLOR;
	}

	boolean flagColor()
	{
		if ((flags & COLOR) != 0)
			return true;
		else
			return false;
	}
}
