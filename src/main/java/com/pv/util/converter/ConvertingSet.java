/*
 * A ConvertingCollection restricted to a Set source, adding no behavior of its own.
 */
package com.pv.util.converter;

import java.util.Set;

public class ConvertingSet<TYPE, SOURCE> extends ConvertingCollection<TYPE, SOURCE> implements Set<TYPE>
{
    public ConvertingSet(Set<SOURCE> source, Converter<TYPE, SOURCE> converter)
    {
        super(source, converter);
    }
}
