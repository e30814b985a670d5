// Stand-in for the native core, which is not part of these sources: it carries out the commands
// of the app. Java commands (CustomCommand) run their own DoCustomCommand.
package com.welratec.starchart.jniinterface2;

import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.ui.SelectionManager;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CameraInterface;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;
import com.welratec.starchart.xplat.input.SelectionInterface;

public class CommandInterfaceSCCommon
{
	public static void DoCommand(CommandStructWrapper xCommand)
	{
		if (xCommand.GetID() == CommandID.CustomCommand)
		{
			xCommand.DoCustomCommand();
		}
		else
		{
			DoCommandWithID(xCommand.GetID());
		}
	}

	public static void DoCommandWithID(CommandID eID)
	{
		long lSelectedHash = SelectionInterface.GetSelectedHash();

		switch (eID)
		{
			case GoHome:
				AppStateInterface.SetAppState(AppStateInterface.AppState.Home);
				CameraInterface.Anchor(0);
				CameraInterface.BreakLock();
				break;
			case CloseDataBox:
				SelectionManager.GetInstance().deselectItem();
				break;
			case ZoomAuto:
				CameraInterface.ZoomAuto(lSelectedHash);
				break;
			case ZoomIn:
				CameraInterface.ZoomBy(0.5f);
				break;
			case ZoomOut:
				CameraInterface.ZoomBy(2.0f);
				break;
			case TravelToPlanet:
				AppStateInterface.SetAppState(AppStateInterface.AppState.Explore3D);
				CameraInterface.Anchor(lSelectedHash);
				CameraInterface.LockOnObject(lSelectedHash, true);
				break;
			case IAPPurchase_MeteorShowers:
				IAPModel.GetInstance().BuyProduct(AppDataElementEnum.MeteorShowers);
				break;
			case IAPPurchase_Satellites:
				IAPModel.GetInstance().BuyProduct(AppDataElementEnum.Satellites);
				break;
			case IAPPurchase_ExtendedSolarSystem:
				IAPModel.GetInstance().BuyProduct(AppDataElementEnum.ExtendedSolarSystem);
				break;
			case IAPPurchase_Comets:
				IAPModel.GetInstance().BuyProduct(AppDataElementEnum.Comets_IAP);
				break;
			default:
				break;
		}
	}
}
