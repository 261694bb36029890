package com.sec.android.app.qwertyremocon.rccore;

/**
 * Mouse buttons and wheel moves sent to the TV.
 */
public enum MOUSECODE {
	MOUSE_LBUTTON,
	MOUSE_RBUTTON,
	MOUSE_MBUTTON,
	MOUSE_SLBUTTON,
	MOUSE_SRBUTTON,
	MOUSE_WHEEL_FORWARD,
	MOUSE_WHEEL_BACKWARD
}
