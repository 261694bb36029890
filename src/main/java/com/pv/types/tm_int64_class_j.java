package com.pv.types;

// A reference class for a long; the native side writes Value.
public class tm_int64_class_j {
	public long Value;
	
	public tm_int64_class_j(long value){
		Value = value;
	}
}
