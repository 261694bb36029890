package com.pv.types;

// A reference class for a boolean; the native side writes Value.
public class tm_boolean_class_j {
	public boolean Value;
	
	public tm_boolean_class_j(boolean value){
		Value = value;
	}
}
