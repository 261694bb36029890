/*
 * Names the NNavi plugin's single operation, GetDUID, and resolves wire names back to constants
 * through a map filled once when the enum loads; each constant also builds the Event that starts
 * it.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.Operation;

import java.util.HashMap;
import java.util.Map;

public enum NNaviOperation implements Operation {
	GET_DEVICE_UID("GetDUID") {
		@Override
		public Event onEvent() {
			return new Event(NNaviOperation.GET_DEVICE_UID);
		}
	};

	private static final Map<String, NNaviOperation> MAP_BY_NAME = new HashMap<String, NNaviOperation>();
	static {
		for (NNaviOperation operation : values()) {
			MAP_BY_NAME.put(operation.name, operation);
		}
	}

	public static NNaviOperation fromValue(String value) {
		// Returns null for any name other than GetDUID.
		return MAP_BY_NAME.get(value);
	}

	private final String name;
	
	NNaviOperation(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public abstract Event onEvent();
}
