/*
 * Routes socket traffic to registered plugins: outgoing events go to a plugin that lists the
 * event's operation, and incoming common or push payloads go to the plugin named in their plugin
 * field. Each public method turns a missing plugin or any exception into a logged warning and a
 * null result, so callers must check for null. Plugins live in a HashSet, so when several match,
 * which one wins depends on iteration order.
 */
package com.samsung.smartview.service.emp.spi.socket.message;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageHandler {

    private static final String PLUGIN_FIELD_NAME = "plugin";

    private static final String CLASS_NAME = SocketMessageHandler.class.getSimpleName();

    private final Logger logger = Logger.getLogger(SocketMessageHandler.class.getName());
    /**
     * Adding the same plugin twice keeps one entry, as judged by its equals and hashCode.
     */
    private final Collection<EmpPlugin> plugins = new HashSet<EmpPlugin>();

    public void addPlugin(EmpPlugin plugin) {
        plugins.add(plugin);
    }

    public SocketRequest buildSocketRequest(Event event) {

        EmpPlugin plugin = resolvePlugin(event.getOperation());
        if (plugin == null) {
            onFail("buildSocketRequest", "No plugin for event: " + event.getOperation());
            return null;
        }

        try {
            return plugin.buildSocketRequest(event);
        } catch (Exception e) {
            onFail("buildSocketRequest", e.getMessage(), e);
            return null;
        }
    }

    public EmpResponse parseCommonSocketResponse(Object... response) {
        try {

            JSONObject args;

            // The payload is the first argument, either JSON text parsed here or a ready
            // JSONObject; an empty array or another type raises an exception that the catch turns
            // into null.
            if (response[0] instanceof String) {
                args = new JSONObject((String) response[0]);
            } else {
                args = (JSONObject) response[0];
            }

            EmpPlugin plugin = getPlugin(args);
            if (plugin == null) {
                onFail("parseCommonSocketResponse", "No plugin");
                return null;
            }

            // Only the parsed object is passed on; any further arguments are ignored.
            return plugin.parseCommonSocketResponse(args);
        } catch (Exception e) {
            onFail("parseCommonSocketResponse", e.getMessage(), e);
            return null;
        }
    }

    public EmpEvent parsePushSocketResponse(Object... response) {
        try {
            JSONObject args;

            if (response[0] instanceof String) {
                args = new JSONObject((String) response[0]);
            } else {
                args = (JSONObject) response[0];
            }

            EmpPlugin plugin = getPlugin(args);
            if (plugin == null) {
                onFail("parsePushSocketResponse", "No plugin");
                return null;
            }

            return plugin.parsePushSocketResponse(args);
        } catch (Exception e) {
            onFail("parsePushSocketResponse", e.getMessage(), e);
            return null;
        }
    }

    /**
     * getString throws when the plugin field is absent, which ends the caller's parse with null;
     * the found plugin is then looked up again by its own name.
     */
    protected EmpPlugin getPlugin(JSONObject args) throws JSONException {

        EmpPlugin plugin = resolvePlugin(args.getString(PLUGIN_FIELD_NAME));
        if (plugin == null) return null;

        return resolvePlugin(plugin.getPluginName());
    }

    /**
     * Compares exact, case-sensitive names and returns the first hit in set order, or null when
     * none match.
     */
    protected EmpPlugin resolvePlugin(String pluginName) {

        for (EmpPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(pluginName)) return plugin;
        }
        return null;
    }

    protected EmpPlugin resolvePlugin(Operation operation) {

        for (EmpPlugin plugin : plugins) {
            if (plugin.containsOperation(operation)) return plugin;
        }
        return null;
    }

    /**
     * th is null for plain failures, and the message taken from getMessage may itself be null.
     */
    private void onFail(String methodName, String message, Throwable th) {
        logger.logp(Level.WARNING, CLASS_NAME, methodName, message, th);
    }

    private void onFail(String methodName, String message) {
        onFail(methodName, message, null);
    }
}
