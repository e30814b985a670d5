/*
 * Holds the Samsung store settings: the map from each purchasable element to its store item id,
 * the helper mode, and the resource ids of the dialog texts the bridge uses.
 */
package com.welratec.starchart.iaps.samsung;

import com.welratec.starchart.R;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.HashMap;

public class SamsungStoreConstants 
{
	public static final boolean ENABLE_DEBUG_DIALOGS = false;
	
	// Maps each IAP element to the Samsung store item id used when buying it.
	public static final HashMap<AppDataElementEnum, String> saxIAP_SKUMap;
	//IAP operation mode passed to the helper
	static final int SELECTED_MODE = 0;
	
	//Samsung store item group id
	public static final String ITEM_GROUP_ID = "100000100309";
	//Samsung store item type
	public static final String ITEM_TYPE = "01";
	
	static 
	{
		// The map is filled in a local and then assigned once, because the final static field can
		// only be set in a single assignment.
		HashMap<AppDataElementEnum, String> xTempMap = new HashMap<AppDataElementEnum, String>();
		
		// The item ids are distinct, so the reverse lookups in the bridge find at most one key per
		// id. Adding a purchasable element needs an entry here, or its purchases are ignored.
		xTempMap.put(AppDataElementEnum.MeteorShowers, "000001001397");
		xTempMap.put(AppDataElementEnum.Satellites, "000001001399");
		xTempMap.put(AppDataElementEnum.ExtendedSolarSystem, "000001001398");	
		saxIAP_SKUMap = xTempMap;
	}
	
	// String resource ids for store dialogs
    public static final int IAP_TITLE                  = R.string.in_app_purchase;
    public static final int IAP_UPGRADE_IS_REQUIRED     = R.string.msg_iap_upgrade_is_requred;
    public static final int DLG_TITLE_ERROR             = R.string.dlg_title_error;
    public static final int DLG_TITLE_PAYMENT_ERROR     = R.string.dlg_title_payment_error;
    public static final int MSG_SUCCESS_INIT_IAP           = R.string.msg_success_initialize_iap;
    public static final int MSG_FAILED_INIT_IAP           = R.string.msg_failed_to_initialize_iap;
    public static final int MSG_INVALID_PURCHASE       = R.string.msg_invalid_purchase;
    /**
     * These ids are package-private because only the bridge in this package reads them.
     */
    static final int IAP_SERVICE_BIND_FAILED_MSG = R.string.msg_iap_service_bind_failed;
    static final int INVALID_IAP_PACKAGE = R.string.invalid_iap_package;
    static final int DLG_TITLE_PAYMENT_CANCELLED = R.string.dlg_title_payment_cancelled;
    static final int DLG_TITLE_SAMSUNG_ACCOUNT_AUTHENT = R.string.dlg_title_samsungaccount_authentication;
	static final int MSG_PAYMENT_PROCESS_FAILURE = R.string.msg_payment_was_not_processed;
    static final int MSG_AUTHENT_CANCELLED = R.string.msg_authentication_has_been_cancelled;
}
