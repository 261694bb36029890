/*
 * Lists the operations the media control facade hands to its implementation, grouped as lifecycle,
 * listener registration, context and helper creation, ioCtl commands, options, network notices,
 * DTCP activation, DIAL devices and SOAP calls. As an interface it lets a proxy stand between the
 * facade and the implementation without either changing.
 */
package com.pv.twonky.mediacontrol.impl;

import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.DialAppStatus;
import com.pv.twonky.mediacontrol.DialDevice;
import com.pv.twonky.mediacontrol.DialDeviceListChangeListener;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;

import java.util.List;
import java.util.Map;

/**
 * The operations {@link MediaControl} delegates to its implementation. It is an interface so that
 * TraceMode can wrap the implementation in a proxy.
 */
public interface MediaControlDelegate {

	void init(Object context);

	boolean start(Object context, MediaControlSettings settings);

	/**
	 * Same as start, but also passes settings for the local server.
	 */
	boolean startWithServer(Object context, MediaControlSettings settings, LocalServerSettings serverSettings);

	void stop();

	boolean restart();

	void addStateListener(MediaControlStatusListener listener);

	void removeStateListener(MediaControlStatusListener listener);

	RendererContext createRendererContext();

	ServerContext createServerContext();

	LocalServer getMediaServer();

	DMHelper getDMHelper(Object context);

	DMHelper getDMHelper(Object context, DownloadNotificationListener listener);

	/**
	 * The ioCtl overloads take the same command string and differ by result: the type of def
	 * chooses a String or int result, and the one-argument form returns only a boolean.
	 */
	String ioCtl(String cmd, String def);

	int ioCtl(String cmd, int def);

	boolean ioCtl(String cmd);

	/**
	 * The async forms return an AsyncOperation instead of the result; the ? super bound lets, for
	 * example, an AsyncListener<Object> receive the String or Integer result.
	 */
	AsyncOperation ioCtlAsync(String cmd, AsyncListener<? super String> listener, long timeoutMillis);

	AsyncOperation ioCtlIntAsync(String cmd, AsyncListener<? super Integer> listener, long timeoutMillis);

	String getVersion();

	String getVersionLong();

	String getOption(String key);

	/**
	 * Options can be set by raw key string or, in the next overload, by LocalServerOption; only
	 * the string form has a matching getOption.
	 */
	boolean setOption(String key, String value);

	boolean setOption(LocalServerOption option, String value);

	MediaControl.RunState getRunState();

	boolean checkNetworkInterfaces();

	boolean notifyNetworkChange();

	void notifyNetworkConnectionChange(boolean connected);

	/**
	 * The two holder arguments are objects whose public Value field can be written, so the call
	 * can hand back a long and a boolean besides its own result.
	 */
	boolean checkDeviceAliveStatus(String parameter1, String parameter2, boolean parameter3, tm_int64_class_j parameter4, tm_boolean_class_j parameter5);

	void addEventListener(MediaControl.MediaControlEventListener listener);

	void removeEventListener(MediaControl.MediaControlEventListener listener);

	MediaControl.DTCPUActivationStatus getDTCPActivationStatus();

	MediaControlResult fetchDTCPActivationURL();

	void rescan();

	/**
	 * Setter paired with dialDevicesShownAsRenderers below.
	 */
	void showDialDevicesAsRenderers(boolean enable);

	boolean dialDevicesShownAsRenderers();

	List<DialDevice> getDialDevices();

	DialAppStatus getDialApplicationStatus(String deviceUrl, String appName);

	boolean launchDialApplication(String deviceUrl, String appName, String data);

	void addDialDeviceListChangeListener(DialDeviceListChangeListener listener);

	void removeDialDeviceListChangeListener(DialDeviceListChangeListener listener);

	boolean isRendererPlaysAll();

	boolean setRendererPlaysAll(boolean enable);

	SoapActionResponse invokeSoapAction(String deviceDescriptorUrl, String soapAction, String actionContent);

	AsyncOperation invokeSoapActionAsync(String deviceDescriptorUrl, String soapAction, String actionContent, AsyncListener<? super SoapActionResponse> listener, long timeoutMillis);

	/**
	 * Paired with getTransientSettings; options are keyed by LocalServerOption rather than raw
	 * strings.
	 */
	void setTransientSettings(Map<LocalServerOption, String> options);

	Map<LocalServerOption,String> getTransientSettings();
}
