package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

/**
 * Status of a pairing step and the values it passes on (see PairingParam).
 */
public class PairingStepResponse {

    private final PairingStepStatus stepStatus;
    private final Bundle params;

    public PairingStepResponse(PairingStepStatus stepStatus) {
        this(stepStatus, new Bundle());
    }

    public PairingStepResponse(PairingStepStatus stepStatus, Bundle params) {
        this.stepStatus = stepStatus;
        this.params = params;
    }

    public PairingStepStatus getStepStatus() {
        return stepStatus;
    }

    public Bundle getParams() {
        return params;
    }
}
