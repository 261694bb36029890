/*
 * Checks that InverseConverter swaps the fromSource and toSource of the converter it wraps. It
 * also checks that CompositeConverter chains two converters through their shared Integer type.
 * Both checks use a decimal-text and a hexadecimal-text converter.
 */
package com.pv.util.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Inverse and composite converters swap and chain the directions. */
public class ConverterTest {

    /** Integer from its decimal text. */
    private static final Converter<Integer, String> DECIMAL = new Converter<Integer, String>() {
        public Integer fromSource(String source) {
            return Integer.valueOf(source);
        }

        public String toSource(Integer target) {
            return target.toString();
        }
    };

    /** Integer from its hexadecimal text. */
    private static final Converter<Integer, String> HEX = new Converter<Integer, String>() {
        public Integer fromSource(String source) {
            // Radix 16 parses ff as 255; toHexString writes lower-case digits.
            return Integer.valueOf(source, 16);
        }

        public String toSource(Integer target) {
            return Integer.toHexString(target);
        }
    };

    @Test
    public void inverseSwapsDirections() {
        // The inverse's fromSource takes an Integer and gives DECIMAL's text, and its toSource
        // parses text through DECIMAL.
        Converter<String, Integer> text = new InverseConverter<String, Integer>(DECIMAL);
        assertEquals("42", text.fromSource(42));
        assertEquals(Integer.valueOf(7), text.toSource("7"));
    }

    @Test
    public void compositeGoesThroughTheSharedType() {
        // hex text -> Integer -> decimal text, and back
        Converter<String, String> hexToDecimal = new CompositeConverter<String, String, Integer>(DECIMAL, HEX);
        // fromSource parses ff with HEX to 255 and writes it with DECIMAL; toSource parses 31 as
        // decimal and writes it as hex, 1f.
        assertEquals("255", hexToDecimal.fromSource("ff"));
        assertEquals("1f", hexToDecimal.toSource("31"));
    }
}
