package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * An operation of a remote-service event; its name is the opCode sent to the TV.
 */
public interface Operation {

    String getName();
}
