// Stand-in for the native core, which is not part of these sources: the commands it takes.
package com.welratec.starchart.xplat;

public enum CommandID
{
	CustomCommand,
	GoHome,
	CloseDataBox,
	ZoomAuto,
	ZoomIn,
	ZoomOut,
	TravelToPlanet,
	IAPPurchase_MeteorShowers,
	IAPPurchase_Satellites,
	IAPPurchase_ExtendedSolarSystem,
	IAPPurchase_Comets
}
