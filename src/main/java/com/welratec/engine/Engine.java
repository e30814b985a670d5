package com.welratec.engine;

/**
 * The engine's per-frame tick. The Java engine keeps no state of its own that advances with the
 * frame: the renderer updates its entities, animations and the core itself, so there is nothing to do.
 */
public class Engine
{
	public static void update()
	{
	}
}
