package com.pv.util.converter;

/**
 * Converts values between a source type S and a target type T, both ways.
 */
public interface Converter<T, S> {

	T fromSource(S source);

	S toSource(T target);
}
