/*
 * Asks the TV for its device UID through the NNavi plugin. buildSocketRequest always produces a
 * GetDUID POST on the common call channel, whatever event it gets. parseCommonSocketResponse turns
 * the reply into an EmpResponse whose status comes from NNaviError and whose params hold the UID.
 * Push messages are not handled.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.request.JsonRequestArg;
import com.samsung.smartview.service.emp.spi.socket.message.request.MethodName;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONObject;

public class NNaviPlugin extends EmpPlugin {

	public static final String PLUGIN_NAME = "NNavi";
	
	public NNaviPlugin() {
		// Registers every NNaviOperation constant with the base plugin under the same version
		// string that is sent in each request body.
		super("EMP", PLUGIN_NAME, null, "1.000", EnumSet.allOf(NNaviOperation.class));
	}
	
	@Override
	public SocketRequest buildSocketRequest(Event event) throws Exception {	
		JsonRequestArg args = new JsonRequestArg();
		
		args.setMethod(MethodName.POST);
		
		JSONObject json = new JSONObject();
		json.put("plugin", PLUGIN_NAME);
		json.put("version", "1.000");
		json.put("api", NNaviOperation.GET_DEVICE_UID.getName());
		args.setBody(json);

		return new SocketRequest(SocketEventType.CALL_COMMON, args.getJSONObject());
	}

	@Override
	public EmpResponse parseCommonSocketResponse(Object... results) throws Exception {
		JSONObject json = (JSONObject) results[0];
		
		String result = json.getString("result");
		NNaviOperation operation = NNaviOperation.fromValue(json.getString("api"));
		
		EmpResponse response = new EmpResponse();
		response.setOperation(operation);
		response.setStatusCode(new NNaviStatusCode(NNaviError.fromLibName(result)));
		
		// The result field doubles as payload: "0001" yields BAD_REQUEST and no params, while any
		// other string, say "ABC123", yields SUCCESS and is stored under the key "GetDUID".
		if (!result.equals(NNaviError.BAD_REQUEST.getLibName())) {
			switch (operation) {
			case GET_DEVICE_UID:
				response.getParams().putString(NNaviOperation.GET_DEVICE_UID.getName(), result);
				break;
			default:
			}
		}
		
		return response;
	}

	@Override
	public EmpEvent parsePushSocketResponse(Object... results) throws Exception {
		return null;
	}
}
