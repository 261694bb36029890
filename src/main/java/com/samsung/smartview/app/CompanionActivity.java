/*
 * Serves as the common base for screens that pair a BaseUI with a UiController of type C. onCreate
 * builds both through the two abstract factory methods, and the lifecycle, back-press, result and
 * configuration callbacks are then forwarded to the controller whenever it is non-null. System
 * service lookups consult the application's ServiceRegistry before the platform. Each onCreate
 * calls onApplicationStart and each onDestroy calls onApplicationExit on the shared
 * CompanionApplication. In onStart, screens outside the listed setup and pairing activities check
 * whether the storage permission changed and relaunch the app if so.
 */
package com.samsung.smartview.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.samsung.companion.CompanionContext;
import com.samsung.companion.ServiceRegistry;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.UiController;
import com.samsung.smartview.ui.components.actionbar.ActionBarItem;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBar;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBarImpl;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.entry.EntryActivity;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.ui.pincode.PairingActivity;
import com.samsung.smartview.ui.pincode.PairingActivityTablet;
import com.samsung.smartview.ui.pincode.PinCodeActivity;
import com.samsung.smartview.ui.pincode.PinPairingActivity;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.ui.pincode.PinPairingActivityTablet;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.util.logging.Logger;

public abstract class CompanionActivity<C extends UiController> extends FragmentActivity implements CompanionContext
{
    private final Logger logger = Logger.getLogger(CompanionActivity.class.getName());

    private final String CLASS_NAME = getClass().getSimpleName();

    private ServiceRegistry serviceRegistry;

    private CompanionActionBar companionActionBar;

    private boolean destroyed;

    protected C controller;

    private CompanionSharedPreferences sharedPreferences;

    /**
     * Subclasses build the view layer first; the result is then handed to instantiateController,
     * so the controller can hold a reference to it.
     */
    protected abstract <U extends BaseUI> U instantiateUi(Bundle savedInstanceState);

    protected abstract <U extends BaseUI> C instantiateController(Bundle savedInstanceState, U ui);

    /**
     * On phones, requests portrait and returns true only if the current configuration is still not
     * portrait after the request, for example while the rotation has not yet been applied; on
     * other devices it returns false without changing orientation.
     */
    protected final boolean checkOrientation()
    {
        if (CompatibilityUtils.isPhone())
        {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // check again
            if (ResourceUtils.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.entering(CLASS_NAME, "onCreate");
        // Preferences, application start and the registry are set up before super.onCreate, so any
        // getSystemService call made from then on already sees the registry.
        sharedPreferences = new CompanionSharedPreferences(this);
        CompanionApplication application = getCompanionApplication();
        application.onApplicationStart();
        serviceRegistry = application.serviceRegistry;

        super.onCreate(savedInstanceState);

        // The controller exists only after super.onCreate returns, which is why every forwarding
        // method below checks it for null.
        BaseUI ui = instantiateUi(savedInstanceState);
        controller = instantiateController(savedInstanceState, ui);
    }

    @Override
    public Object getSystemService(String name)
    {
        // Registry first, platform second: a name the registry knows is answered from it, while an
        // unknown name, or any call made before onCreate sets the registry, falls through to
        // super.getSystemService.
        Object service = null;
        if (serviceRegistry != null)
        {
            service = serviceRegistry.getService(name);
        }

        if (service == null)
        {
            service = super.getSystemService(name);
        }

        return service;
    }

    public CompanionApplication getCompanionApplication()
    {
        return (CompanionApplication) getApplication();
    }

    public CompanionActionBar getCompanionActionBar()
    {
        return companionActionBar;
    }

    public void onCreateCompanionActionBar(CompanionActionBar actionBar)
    {
        if (controller != null)
        {
            controller.onCreateCompanionActionBar(actionBar);
        }
    }

    public boolean onCompanionActionBarItemSelected(ActionBarItem item)
    {
        return false;
    }

    /**
     * Precondition: onPostCreate must have run, since companionActionBar stays null until then.
     */
    public void invalidateCompanionActionBar()
    {
        companionActionBar.invalidate();
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // The action bar is built only after the content is created, and the controller gets to
        // populate it through onCreateCompanionActionBar.
        companionActionBar = new CompanionActionBarImpl(this);

        onCreateCompanionActionBar(companionActionBar);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        logger.entering(CLASS_NAME, "onRestart");
        if (controller != null)
        {
            controller.onRestart();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        logger.entering(CLASS_NAME, "onSaveInstanceState");
        // The controller writes its state before super saves the views; on restore the order is
        // reversed, so views are back before the controller reads its state.
        if (controller != null)
        {
            controller.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        logger.entering(CLASS_NAME, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (controller != null)
        {
            controller.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logger.entering(CLASS_NAME, "onActivityResult", "requestCode = " + requestCode + "; resultCode = " + resultCode);
        if (controller != null)
        {
            controller.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        logger.entering(CLASS_NAME, "onResume");
        super.onResume();
        if (controller != null)
        {
            controller.onResume();
        }
    }

    @Override
    protected void onStart()
    {
        logger.entering(CLASS_NAME, "onStart");

        // Activities matching any of these types skip isRestartRequired; all others run it before
        // super.onStart.
        if (this instanceof EntryActivity || this instanceof GuideActivity || this instanceof DeviceDiscoveryActivity
                || this instanceof PinPairingActivity || this instanceof PinPairingActivityPhone
                || this instanceof PinPairingActivityTablet || this instanceof PairingActivity
                || this instanceof PinPairingActivityPhone || this instanceof PairingActivityTablet || this instanceof PinCodeActivity)
        {
            // setup and pairing screens skip the permission check
        }
        else
        {
            isRestartRequired();
        }

        super.onStart();
        if (controller != null)
        {
            controller.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        logger.entering(CLASS_NAME, "onStop");

        if (controller != null)
        {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    public void finish()
    {
        logger.entering(CLASS_NAME, "finish");

        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        logger.entering(CLASS_NAME, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (controller != null)
        {
            controller.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed()
    {
        logger.entering(CLASS_NAME, "onBackPressed");

        // The default back behaviour runs only when the controller returns false or there is no
        // controller.
        boolean isHandledByController = false;
        if (controller != null)
        {
            isHandledByController = controller.onBackPressed();
        }
        if (!isHandledByController)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        logger.entering(CLASS_NAME, "onDestroy");

        if (controller != null)
        {
            controller.onDestroy();
        }
        super.onDestroy();

        // destroyed is set after super.onDestroy, so isDestroyed reports false while the
        // controller and superclass tear down; onApplicationExit pairs with the onApplicationStart
        // call in onCreate.
        destroyed = true;
        CompanionApplication application = getCompanionApplication();
        application.onApplicationExit();
    }

    public void onSingleTouch(View view)
    {
        logger.entering(CLASS_NAME, "onSingleTouch");
    }

    public void onHoldTouch(View view)
    {
        logger.entering(CLASS_NAME, "onHoldTouch");
    }

    public void onHoldTouchRelease(View view)
    {
        logger.entering(CLASS_NAME, "onHoldTouchRelease");
    }

    public C getController()
    {
        return controller;
    }

    public final boolean isActivityValid()
    {
        // True only while the activity is neither finishing, nor being recreated for a
        // configuration change, nor already destroyed.
        boolean valid = !isFinishing() && !isChangingConfigurations() && !isDestroyed();
        logger.info("isActivityValid isActivityValid = " + valid);
        return valid;
    }

    public void isRestartRequired()
    {
        // The current permission result is stored before the comparison, so a detected change
        // triggers one relaunch and the next call sees matching values. Example: stored 0
        // (PERMISSION_GRANTED) and actual -1 (PERMISSION_DENIED) differ, so the app relaunches; a
        // stored value of 100 never triggers a relaunch.
        int storedPermission = sharedPreferences.getStoragePermissionState();
        int actualPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        logger.info("Permission storedPermission : " + storedPermission + " actualPermission : " + actualPermission);

        sharedPreferences.setStoragePermissionState(actualPermission);
        if (storedPermission != actualPermission && storedPermission != 100)
        {
            logger.info("Permission Relaunching Application ");
            Context context = getBaseContext();
            // The package's launch intent with CLEAR_TASK and NEW_TASK replaces the whole task,
            // restarting the app from its launcher activity.
            Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
        }

    }
}
