package com.pv.types;

// A reference class for a String; the native side writes Value.
public class tm_string_class_j {
	public String Value;
	
	public tm_string_class_j(String value){
		Value = value;
	}
}
