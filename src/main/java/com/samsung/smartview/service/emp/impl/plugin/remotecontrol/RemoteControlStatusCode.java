/*
 * Status code for RemoteControl plugin responses.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.emp.spi.message.EmpStatusCode;

/**
 * Result of a RemoteControl plugin call.
 */
public class RemoteControlStatusCode extends EmpStatusCode<RemoteControlError> {

	private static final long serialVersionUID = 1L;

	public RemoteControlStatusCode(RemoteControlError error) {
		super(error);
	}

	@Override
	public boolean hasError() {
		// Any value other than SUCCESS is an error, the opposite of NNaviStatusCode, which flags
		// only BAD_REQUEST.
		return getCode() != RemoteControlError.SUCCESS;
	}
}
