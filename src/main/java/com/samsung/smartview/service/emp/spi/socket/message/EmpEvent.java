package com.samsung.smartview.service.emp.spi.socket.message;

/**
 * A push event received from the TV: the plugin that sent it and the plugin's own event.
 */
public class EmpEvent {

    private final String plugin;
    private final Object subEvent;

    public EmpEvent(String plugin, Object subEvent) {
        this.plugin = plugin;
        this.subEvent = subEvent;
    }

    public String getPlugin() {
        return plugin;
    }

    public Object getSubEvent() {
        return subEvent;
    }

    @Override
    public String toString() {
        return "EmpEvent{plugin=" + plugin + ", subEvent=" + subEvent + "}";
    }
}
