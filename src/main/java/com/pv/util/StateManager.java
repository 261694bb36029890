package com.pv.util;

/**
 * Holds a state and tells its listeners when it changes.
 *
 * @param <STATE>  The object type representing state.
 * @param <LISTENER> The listener interface for state changes.
 */
public interface StateManager<STATE, LISTENER> {

	STATE getState();

	void setState(STATE state);

	void addStateListener(LISTENER listener);

	void removeStateListener(LISTENER listener);

	void removeAllStateListeners();
}
