package com.sec.android.app.qwertyremocon.rccore;

/**
 * Description of one TV as discovered by the native remote core (libRemoteApi) and as saved in the
 * TV cache file. The native side builds it through the 13-argument constructor, so field names and
 * the constructor signature are part of the JNI contract.
 */
public class TVINFO {

	public String m_szName;
	public String m_szMAC;
	public String m_szModelName;
	public String m_szIP;
	public int m_nDeviceType;
	public int m_nModelYear;
	public boolean m_bMHP;
	public boolean m_bTTX;
	public int m_nPort;
	public int m_nSupportFunction;
	public int m_nType;
	public String m_P2PMAC;
	public String m_szUDN;

	public TVINFO() {
		this("", "", "", "", 0, 0, false, false, 0, 0, 0, "", "");
	}

	public TVINFO(String name, String mac, String modelName, String ip, int deviceType, int modelYear,
			boolean mhp, boolean ttx, int port, int supportFunction, int type, String p2pMac, String udn) {
		m_szName = name;
		m_szMAC = mac;
		m_szModelName = modelName;
		m_szIP = ip;
		m_nDeviceType = deviceType;
		m_nModelYear = modelYear;
		m_bMHP = mhp;
		m_bTTX = ttx;
		m_nPort = port;
		m_nSupportFunction = supportFunction;
		m_nType = type;
		m_P2PMAC = p2pMac;
		m_szUDN = udn;
	}

	/** Same TV (same MAC address). */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TVINFO)) {
			return false;
		}
		String mac = ((TVINFO) o).m_szMAC;
		return m_szMAC == null ? mac == null : m_szMAC.equals(mac);
	}

	@Override
	public int hashCode() {
		return m_szMAC == null ? 0 : m_szMAC.hashCode();
	}

	/** Same TV with every field unchanged. */
	public boolean totallyEqual(TVINFO o) {
		return equals(o) && eq(m_szName, o.m_szName) && eq(m_szModelName, o.m_szModelName) && eq(m_szIP, o.m_szIP)
				&& m_nDeviceType == o.m_nDeviceType && m_nModelYear == o.m_nModelYear && m_bMHP == o.m_bMHP
				&& m_bTTX == o.m_bTTX && m_nPort == o.m_nPort && m_nSupportFunction == o.m_nSupportFunction
				&& m_nType == o.m_nType && eq(m_P2PMAC, o.m_P2PMAC) && eq(m_szUDN, o.m_szUDN);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return m_szName + " (" + m_szModelName + ", " + m_szIP + ", year " + m_nModelYear + ")";
	}
}
