/*
 * Defines the base for plugins that translate between application events and socket messages. Each
 * plugin carries its identifying strings and a set of operations it handles, and subclasses supply
 * request building plus parsing of common and push responses. The operation set is what
 * SocketMessageHandler checks to pick a plugin for an outgoing event, while the plugin name is
 * matched against the plugin field of incoming payloads. getRegistrationObject packs the type and
 * plugin name into JSON.
 */
package com.samsung.smartview.service.emp.spi.plugin;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmpPlugin {

    private static final String EVENT_TYPE_PARAM_NAME = "eventType";
    private static final String PLUGIN_PARAM_NAME = "plugin";

    private final String type;
    private final String pluginName;
    private final String pluginEmpName;
    private final String version;
    private final Set<? extends Operation> operations;

    protected EmpPlugin(String type,
                        String pluginName,
                        String pluginEmpName,
                        String version,
                        Set<? extends Operation> operations) {

        this.type = type;
        this.pluginName = pluginName;
        this.pluginEmpName = pluginEmpName;
        this.version = version;
        // A null set becomes an empty set, so containsOperation returns false for every operation
        // instead of failing.
        this.operations = (operations == null) ? new HashSet<Operation>() : operations;
    }

    public String getType() {
        return type;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginEmpName() {
        return pluginEmpName;
    }

    public String getVersion() {
        return version;
    }

    public boolean containsOperation(Operation operation) {
        return operations.contains(operation);
    }

    public abstract SocketRequest buildSocketRequest(Event event) throws Exception;

    public abstract EmpResponse parseCommonSocketResponse(Object... response) throws Exception;

    public abstract EmpEvent parsePushSocketResponse(Object... response) throws Exception;

    /**
     * Builds a new object on each call with eventType set to the type field and plugin set to
     * pluginName; pluginEmpName and version are not included.
     */
    public JSONObject getRegistrationObject() {

        JSONObject data = new JSONObject();
        try {
            data.put(EVENT_TYPE_PARAM_NAME, type);
            data.put(PLUGIN_PARAM_NAME, pluginName);
        } catch (JSONException e) {
            // The checked JSONException is wrapped unchecked so callers of this method need no
            // handler.
            throw new RuntimeException(e);
        }

        return data;
    }
}
