/*
 * Adapts a discovered TVINFO to DeviceService: the address and name are read from its fields on
 * each call, and getService returns the TVINFO itself.
 */
package com.samsung.multiscreen.msf20.multiscreen.services;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * A TV found by the DMR (UPnP) discovery.
 */
public class DMRService implements DeviceService {
	private TVINFO tvInfo;

	public DMRService(TVINFO tvInfo) {
		this.tvInfo = tvInfo;
	}

	@Override
	public String getIPAddress() {
		return tvInfo.m_szIP;
	}

	@Override
	public Object getService() {
		return tvInfo;
	}

	@Override
	public String getName() {
		return tvInfo.m_szName;
	}
}
