/*
 * Status code for NNavi plugin responses.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.emp.spi.message.EmpStatusCode;

/**
 * Result of an NNavi plugin call.
 */
public class NNaviStatusCode extends EmpStatusCode<NNaviError> {

	private static final long serialVersionUID = 1L;

	public NNaviStatusCode(NNaviError error) {
		super(error);
	}

	@Override
	public boolean hasError() {
		// Only BAD_REQUEST counts as an error; every other NNaviError value is treated as success.
		return getCode() == NNaviError.BAD_REQUEST;
	}
}
