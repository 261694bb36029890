package com.samsung.smartview.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.samsung.smartview.SmartViewShare;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionControllerTest {

    /** A 2014/2015 TV (PIN pairing) cannot be auto-connected without the stored pairing info. */
    @Test
    public void autoConnectTo2015TvNeedsPairingInfo() {
        SmartViewShare.getInstance().setTvInfo(null);
        TVINFO tv = new TVINFO();
        tv.m_nModelYear = 5;
        ConnectionController controller = new ConnectionController();
        assertFalse(controller.initialize(tv, true, null, new IConnectionResponse() {
            @Override
            public void onComplete(Object... response) {
            }
        }));
        assertNull(controller.getTVInfo());
        assertNull(SmartViewShare.getInstance().getTvInfo());
    }
}
