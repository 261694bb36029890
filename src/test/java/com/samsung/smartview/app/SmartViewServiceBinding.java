package com.samsung.smartview.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Robolectric starts no services: this creates SmartViewService and answers bindService with its binder. */
public final class SmartViewServiceBinding {

    private SmartViewServiceBinding() {
    }

    /** What the first screen of the program does: CompanionApplication registers its services. */
    public static CompanionApplication startApplication() {
        CompanionApplication app = (CompanionApplication) RuntimeEnvironment.getApplication();
        app.onApplicationStart();
        return app;
    }

    public static SmartViewService register() {
        Application app = RuntimeEnvironment.getApplication();
        SmartViewService service = Robolectric.buildService(SmartViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartViewService.class),
                service.onBind(new Intent(app, SmartViewService.class)));
        return service;
    }
}
