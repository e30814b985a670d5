// Stand-in for the native core, which is not part of these sources: what the core asks of the
// platform's UI (the app implements it in UIManagerXPlatAdapter).
package com.welratec.starchart.xplat.input;

public interface IPlatformUIManager
{
	void ProcessEvents();

	void Update(float fFOV);

	float GetScreenWidth();

	float GetScreenHeight();
}
