/*
 * Maps result strings from NNavi plugin replies to a status enum; fromLibName treats any string
 * not in the table, such as a returned device UID, as SUCCESS.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import java.util.HashMap;
import java.util.Map;

public enum NNaviError {
	BAD_REQUEST("0001"),
	SUCCESS("success");
	
	private static final Map<String, NNaviError> ERROR_MAP = new HashMap<String, NNaviError>();
	static {	
		for (NNaviError error : values()) {
			ERROR_MAP.put(error.getLibName(), error);
		}
	}

	private final String libName;
	
	NNaviError(String libName) {
		this.libName = libName;
	}
	
	public String getLibName() {
		return libName;
	}
	
	public static NNaviError fromLibName(String libName) {
		return ERROR_MAP.containsKey(libName) ? ERROR_MAP.get(libName) : SUCCESS;
	}
}
