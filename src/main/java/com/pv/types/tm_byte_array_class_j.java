/*
 * Holds a mutable byte array reference, shared by reference rather than copied, and decodes it as
 * UTF-8 text on request.
 */
package com.pv.types;

import java.io.UnsupportedEncodingException;

// A reference class for a byte array.
public class tm_byte_array_class_j {
	public byte[] Value;
	
	public tm_byte_array_class_j(byte[] array){
		Value = array;
	}
	
	public String convertToString() {
		String res = null;
		try {
			// A null array returns null instead of throwing.
			if(Value != null)
				res = new String(Value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
}
