/*
 * Coordinates the Android UI around the OpenGL view. The constructor builds the main menu
 * controller, its thread manager and the purchase notification manager, then hooks up the action
 * bar and the IAP model. Every frame, Update chooses whether the action bar is visible from the
 * app state and the AR settings, updates the bar, and posts a menu padding refresh to the UI
 * thread when the bar height changes. Taps go to the action bar, and back presses go to the open
 * menu, a home command, or the background. Static accessors use spxInstance, which the most recent
 * constructor sets.
 */
package com.welratec.starchart.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.starchart.Button;
import com.welratec.starchart.R;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.iaps.IAPModelChangedListener;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.ui.actionbar.IActionBar;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuController;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuThreadManager;
import com.welratec.starchart.ui.mainmenu.factories.PageViewFactory;
import com.welratec.starchart.ui.mainmenu.mainmenu.IPlatformMenuView;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;

public class AndroidUIManager implements IAPModelChangedListener
{
  private static final String TAG = "AndroidUIManager";
  
  private MainMenuThreadManager 	mxMainMenuThreadManager 	= null;
  private Activity							  				mpxActivity;
  private Handler	  							  				mpxUIThreadHandler;
  private View                          mxOpenGLSurfaceView	= null;
  private IActionBar                    mxActionBar					= null;
  /**
   * Starts at -1, so the first UpdateMenuViewPadding posts a refresh unless the bar itself reports
   * a height of -1.
   */
  private int																	mfCachedActionBarHeight = -1;
  
  private NotificationManager              mpxNotificationManager;
  private IPlatformMenuView                mxMainMenuView;
  private CGRect													 mxScreenRect;
  /**
   * Read only in OnFirstFrame, where it decides whether purchase dialogs are hooked up.
   */
  private boolean													 mbMuteIAPNotifications;
  private IAPModel												 mxIAPModel;
  private UICommandDispatcher              mxCommandDispatcher;
  
  private static AndroidUIManager spxInstance = null;
  public static AndroidUIManager GetInstance()   { return spxInstance; }
  
  
  /**
   * Opens the location page through the default branch of OnOptionMenuSelected with a null
   * subcategory. It needs an instance to have been constructed.
   */
  public static void OpenLocationMenu()
  {
    spxInstance.OnOptionMenuSelected(MainMenuCategoryEnum.LOCATION_MENU, null);
  }
  
  
  public AndroidUIManager( Activity pxActivity, 
                           UICommandDispatcher xCommandDispatcher,
                           IActionBar xActionBar, 
                           IPlatformMenuView xMainMenuView, 
                           IAPModel xIAPModel,
                           LocationModel xLocationModel,
                           CGRect xScreenRect, 
                           boolean bMuteIAPPurchasedNotifications)
  {
    this.mpxActivity        = pxActivity;
    // The no-argument Handler binds to the looper of the constructing thread, so work posted
    // through it reaches the UI thread only if this constructor runs there.
    this.mpxUIThreadHandler = new Handler();
    // Published before the collaborators are hooked up, so GetInstance already returns this object
    // while the action bar and IAP model are initialised below.
    spxInstance             = this;
    
    this.mxMainMenuView = xMainMenuView;
    this.mxScreenRect   = xScreenRect;
    this.mbMuteIAPNotifications = bMuteIAPPurchasedNotifications;
    
    this.mxIAPModel = xIAPModel;
    
    this.mxCommandDispatcher = xCommandDispatcher;
    
    MainMenuController mxMainMenuController = new MainMenuController( this.mpxActivity,
                                                                      xCommandDispatcher,
                                                                      xMainMenuView,
                                                                      xIAPModel,
                                                                      xLocationModel );
    
    mxMainMenuThreadManager = new MainMenuThreadManager( mxMainMenuController, mpxUIThreadHandler, this.mpxActivity );
    mpxNotificationManager = new NotificationManager( this.mpxActivity, this.mpxUIThreadHandler );
    
    
    this.mxActionBar = xActionBar;
    this.mxActionBar.Initialise(this);
    // Registering this object lets any purchase close all menus. The notification manager is
    // registered separately in OnFirstFrame.
    this.mxIAPModel.RegisterIAPModelChangedListener(this);
    
    Button.SetScaleFromDPI();
  }
  
  
  public CGRect GetScreenRect()   { return this.mxScreenRect; }
  
  
  public void addGLView(final View xOpenGLView)
  {
    mxOpenGLSurfaceView = xOpenGLView;
    
    ViewGroup fLayout = (ViewGroup) mpxActivity.findViewById(R.id.content_layout);
    // Index 0 places the GL view first in the child order, behind views already in content_layout.
    fLayout.addView(mxOpenGLSurfaceView, 0);
  }
  
  
  public static int GetUIYOffset()   { return GetActionBarHeight(); }
  
  
  public static float getActualFontSize(int desiredSize) {
    DisplayMetrics dm = StarChartBase.getContext().getResources().getDisplayMetrics();
    
    // Scales by scaledDensity and by a further 1.5, with a floor of 10. For example, 8 at
    // scaledDensity 2 gives 24, while 2 at scaledDensity 1 gives 3, which is raised to 10.
    double actualSize = (double) desiredSize * dm.scaledDensity * 1.5;
    
    if (actualSize < 10)
      actualSize = 10;
    
    return (float) actualSize;
  }
  
  
  public static int GetActionBarHeight()
  {
    // Dereferences spxInstance and its action bar, so calling this before construction throws a
    // NullPointerException.
    return spxInstance.mxActionBar.GetActionBarHeight();
  }
  
  
  public void OnFirstFrame()
  {
    if (!mbMuteIAPNotifications)
    {
      // Purchase dialogs are attached only from the first frame on, and not at all when
      // notifications were muted at construction.
      this.mxIAPModel.RegisterIAPModelChangedListener( this.mpxNotificationManager );
    }
  }
  
  
  
  public void Update( float fDeltaTime )
  {
    // Visibility is settled before the bar updates, and the padding check runs last so it compares
    // against the height after this frame's update.
    UpdateActionBarVisibility();
    this.mxActionBar.Update();
    UpdateMenuViewPadding();
  }
  
  
  private void UpdateActionBarVisibility()
  {
    // The bar may show only in Home, Explore3D or Location_Menu, and not while both AutoAR and
    // ARMode are on. For example, Home with AutoAR on and ARMode off shows the bar, but Home with
    // both on hides it.
    final boolean bAppStatePermission = ((AppStateInterface.GetAppState() == AppStateInterface.AppState.Home)
        || (AppStateInterface.GetAppState() == AppStateInterface.AppState.Explore3D)
        || (AppStateInterface.GetAppState() == AppStateInterface.AppState.Location_Menu));
    final boolean bARModePermission = !AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.AutoAR_Setting)
        || !AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ARMode_Setting);
    final boolean bBarPermission = bAppStatePermission && bARModePermission;

    // Each branch acts only on a mismatch, so hide and show are called only when the wanted state
    // differs from the current one.
    if (this.mxActionBar.isActionBarShowing() && !bBarPermission)
    {
      this.mxActionBar.hideActionBar();
    }

    if (!this.mxActionBar.isActionBarShowing() && bBarPermission)
    {
      this.mxActionBar.showActionBar();
    }
  }
  
  
  private void UpdateMenuViewPadding()
  {
    // Compares against the height cached at the last refresh. The cache is updated right after
    // posting, so each height change posts exactly one refresh.
    if (mfCachedActionBarHeight != mxActionBar.GetActionBarHeight())    // action bar has changed.
    {
      Runnable runnable = new Runnable()
      {
        @Override
        public void run()
        {
          // The height is read again when the runnable runs on the UI thread, so the views get the
          // value current at that time, which may differ from the cached one.
          final int iNewPixelHeight = GetActionBarHeight();
          PageViewFactory.RefreshMenuViewPadding( mpxActivity, iNewPixelHeight );
          mxMainMenuView.RefreshTopMargin( iNewPixelHeight );
        }
      };
      
      mpxUIThreadHandler.post(runnable);
      
      mfCachedActionBarHeight = mxActionBar.GetActionBarHeight();
    }
  }
  
  
  public void Draw( float xViewportWidth, float fViewportHeight )
  {
    // The viewport sizes are truncated to whole pixels.
    this.mxActionBar.Draw( (int)xViewportWidth, (int)fViewportHeight );
  }
  
  
  public boolean OnScreenTapped(final CGPoint pxTapPos)
  {
    // Only the action bar is offered the tap. Its result tells the caller whether the tap was
    // consumed.
    boolean bHandledTap = this.mxActionBar.HandleTap( pxTapPos );
    return bHandledTap;
  }
  
  
  public void OnBackPressed()
  {
    // An open menu takes the back press first. Explore3D then queues a GoHome command for the
    // native side. Otherwise the whole task moves to the background instead of the activity
    // finishing.
    if( this.mxMainMenuThreadManager.IsMenuOpen() )
    {
      this.mxMainMenuThreadManager.OnBackPressed();
    }
    else if (AppStateInterface.GetAppState()==AppStateInterface.AppState.Explore3D)
    {
      this.mxCommandDispatcher.QueueCommand(new CommandStructWrapper(CommandID.GoHome));
    }
    else
    {
      mpxActivity.moveTaskToBack(true);
    }
  }
  
  
  @Override
  public void OnIAPModelChanged()
  {
  }
  
  
  @Override
  public void OnIAPBought(AppDataNativeInterface.AppDataElementEnum eBoughtIAPValue)
  {
    // Any purchase closes every open menu, whichever item was bought.
    CloseAllMenus();
  }
  
  
  public void OnAppResume()
  {
    this.mxActionBar.showActionBar();
  }
  
  
  public void OnOptionMenuSelected( final MainMenuCategoryEnum eMainCat, final MainMenuSubCategoryEnum eSubCat )
  {
    // "Home" toggles the main menu rather than opening a page.
    switch( eMainCat )
    {
    case HOME_MENU:
      // When IsMainMenuOpen reports false, any other open menus are closed first, so the main menu
      // opens on its own.
      if( this.mxMainMenuThreadManager.IsMainMenuOpen() )
      {
        CloseAllMenus();
      }
      else
      {
        CloseAllMenus();
        this.mxMainMenuThreadManager.OpenMenu();
      }
      break;
      
    default:
      // The subcategory is passed through as is and may be null, as OpenLocationMenu passes.
      this.mxMainMenuThreadManager.OpenPage( eMainCat, eSubCat );
      break;
    }
  }
  
  
  public void CloseAllMenus()
  {
    mxMainMenuThreadManager.CloseAllMenus();
  }
  
  
  public void onCreateOptionsMenu(Menu pxMenu)
  {
    mxActionBar.onCreateOptionsMenu(pxMenu);
  }
  
  
  public void onConfigurationChanged( final Configuration pxNewConfig )
  {
    mxMainMenuThreadManager.onConfigurationChanged( pxNewConfig );
  }


  public IAPModel getIAPModel() {
    return mxIAPModel;
  }
  
}
