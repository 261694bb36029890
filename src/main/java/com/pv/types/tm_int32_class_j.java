package com.pv.types;

// A reference class for an int; the native side writes Value.
public class tm_int32_class_j {
	public int Value;
	
	public tm_int32_class_j(int value){
		Value = value;
	}
}
