/*
 * Hosts the multimedia screen: it builds a MultiMediaUi and a MultiMediaController wired to it,
 * then forwards clicks to that controller, and volume keys as well when TV volume control is on.
 * On create it locks phones to portrait, initialises the controller, registers itself with the
 * CompanionApplication and starts SmartViewService. Each resume binds to that service, and destroy
 * unbinds it and unregisters the activity. The controller is null when no UI was built, which is
 * why init, click and key handling check it first.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class MultiMediaActivity extends CompanionActivity<MultiMediaController> implements View.OnClickListener {

    private static final String CLASS_NAME = MultiMediaActivity.class.getSimpleName();

    private final Logger logger = Logger.getLogger(MultiMediaActivity.class.getName()); 
    
    private SmartViewService smartViewService = null;
    
    /**
     * Created eagerly; onDestroy nulls it after unbinding and onResume recreates it when null, so
     * every bind has a connection object.
     */
    private ServiceConnection serviceConnection = new SmartViewServiceConnection();      

    private CompanionApplication application;

    @Override
    protected <U extends BaseUI> MultiMediaController instantiateController(
            Bundle savedInstanceState, U ui) {
        // A null UI, as when instantiateUi triggers recreate, gives a null controller, which is
        // why later uses of controller check for null.
        return (ui == null) ? null : new MultiMediaController(this, (MultiMediaUi) ui);
    }

    @Override
    protected MultiMediaUi instantiateUi(Bundle savedInstanceState) {
    	MultiMediaUi multiMediaUi=null;
    	
        // When checkOrientation() is true the activity is recreated instead of building a UI, and
        // null is returned so this short-lived instance gets no controller.
        if (checkOrientation()) {
            recreate();
            multiMediaUi=null;
        } else {
        	 multiMediaUi = new MultiMediaUi(this, R.layout.multimedia_activity, savedInstanceState);
        }
		return multiMediaUi;
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	     		
        super.onCreate(savedInstanceState);
        
        // Only phones are pinned to portrait; other devices keep their current orientation
        // handling.
        if (CompatibilityUtils.isPhone()) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }        
                
        if (controller != null) {
            controller.init(savedInstanceState);
        }
        
        // Registering this instance lets other code reach it through the application object;
        // onDestroy clears the reference again.
        application = (CompanionApplication) getApplication();        
        application.setMultiMediaActivity(this);     
         
        // A started service keeps running regardless of the binding made in onResume.
        startSmartViewService();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy(); 
 
        logger.entering(CLASS_NAME, "onDestroy");

        // unbindService throws IllegalArgumentException when the connection is not currently
        // bound, so that case is logged rather than failing destroy; the field is nulled
        // afterwards.
        if(serviceConnection != null) {    
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                logger.throwing(CLASS_NAME, "onDestroy ", e);
            }
            serviceConnection = null;
        }
        
        application.setMultiMediaActivity(null);
         
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        logger.entering(CLASS_NAME,"onStart");

    }
    
    @Override
    protected void onResume() {
        super.onResume();        
        
        try {
            // Recreate the connection if onDestroy discarded it.
            if(serviceConnection==null) {
                  serviceConnection = new SmartViewServiceConnection();
              }
    
            // Binds on every resume; a failure surfacing as AndroidRuntimeException is only
            // logged, leaving smartViewService as it was.
            bindService(new Intent(this, SmartViewService.class), serviceConnection, Context.BIND_IMPORTANT);
        } catch (AndroidRuntimeException e) {  
            logger.throwing(CLASS_NAME, "onResume ", e);
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyConsumed = false;
                
        // Only the two volume keys are intercepted; every other key goes straight to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            
            // The TwonkyService is looked up by a custom system-service name; its queue's
            // getTVVolumeControl flag decides whether volume keys go to the controller or to the
            // phone.
            TwonkyService service = (TwonkyService) getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE"); 
                    
            if(service.getMultiMediaDataQueue().getTVVolumeControl()) {
                if (controller != null) {
                    controller.controlVolumeKey(keyCode);
                }
                // Returning true consumes the key, so the phone's own volume does not change as
                // well.
                isKeyConsumed = true;
            } else {
                isKeyConsumed = super.onKeyDown(keyCode, event);
            }
           
        } else {
            isKeyConsumed = super.onKeyDown(keyCode, event);
        }
        
        return isKeyConsumed;
    }    
       
    /**
     * Stores the SmartViewService from its LocalBinder, but only while isActivityValid() is true;
     * a callback arriving otherwise is just logged.
     */
    private class SmartViewServiceConnection implements ServiceConnection {      

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.entering(CLASS_NAME, "onServiceConnected");
            
             if(isActivityValid()==false) {
                 logger.config("Activity is not valid!!!");
                 
             } else {
            
            // The binder is cast to SmartViewService.LocalBinder to reach the service instance
            // directly.
            SmartViewService.LocalBinder binder = (SmartViewService.LocalBinder) service;
            smartViewService = binder.getService();   
            if(smartViewService!=null) {
            }
             }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }

    }    
    
    private void startSmartViewService() {
        Intent intent = new Intent(getApplicationContext(), SmartViewService.class);
        startService(intent); 
    }

    @Override
    public void onClick(View view) {
        if (controller != null) {
            controller.onClick(view);
        }
    }

	/**
	 * Requires a non-null controller, meaning this instance must have built its UI.
	 */
	public void dismissProgressBar() {
		controller.dismissProgressDialog();
	}  
	
 
}
