/*
 * One Robolectric test. It captures the default HTTPS socket factory, initializes a
 * ConnectionController for a TVINFO where only the model year is set, and then checks by identity
 * that the default factory is still the same object.
 */
package com.samsung.smartview.service.msf;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.samsung.smartview.connection.ConnectionController;
import com.samsung.smartview.connection.IConnectionResponse;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSF2016TVServiceTest {

    /** Setting up a 2016 TV's connection leaves the certificate check of every other HTTPS connection as it was. */
    @Test
    public void connectionTo2016TvKeepsTheDefaultCertificateCheck() {
        // The default factory is static state shared by the whole process, so it is read before
        // initialize can change it.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        TVINFO tv = new TVINFO();
        tv.m_nModelYear = 7;
        // Unlike the auto-connect test, the second argument is false here, and initialize must
        // return true.
        assertTrue(new ConnectionController().initialize(tv, false, null, new IConnectionResponse() {
            @Override
            public void onComplete(Object... response) {
            }
        }));
        // assertSame compares references, so any replacement factory fails the test, even one that
        // behaves the same.
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
