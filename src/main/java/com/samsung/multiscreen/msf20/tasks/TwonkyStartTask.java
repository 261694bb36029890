/*
 * Waits on a background thread until the shared Twonky service reports ready, polling every 100
 * ms, then gives it the TV service from the device's DMR provider entry and applies the Twonky
 * option. The result is true once those steps finish; any exception along the way, including a
 * failed cast or a null in the lookup chain, is printed and yields false.
 */
package com.samsung.multiscreen.msf20.tasks;

import android.os.AsyncTask;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.concurrent.TimeUnit;

public class TwonkyStartTask extends AsyncTask<Void, Void, Boolean> {

    private static final int TWONKY_WAIT_TIME = 100;
    Device device;
    private TwonkyService twonkyController;

    public TwonkyStartTask(Device device){
        this.device = device;
        this.twonkyController = SmartViewShare.getInstance().getTwonkyService();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // An interrupted sleep is caught inside the loop, so it only prints the trace and
            // polling goes on until isReady() returns true.
            while (!twonkyController.isReady()) {
                try {
                    TimeUnit.MILLISECONDS.sleep(TWONKY_WAIT_TIME);
                } catch (InterruptedException intExe) {
                    intExe.printStackTrace();
                }
            }

            // The provider's service object must be a TVINFO; any other type throws
            // ClassCastException, which the outer catch turns into false.
            TVINFO service = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            twonkyController.setDevice(service);
            //twonky set
            twonkyController.setTwonkyOption();
        } catch (Exception e) {
            e.printStackTrace();
            onFail(e.getMessage(), e);
            return false;
        }
        return true;
    }

    private void onFail(String message, Throwable throwable) {

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

    }
}
