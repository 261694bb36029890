package com.pv.twonky.sync.cdg;

/**
 * Draws what a {@link CDGReader} decodes: a 16-colour indexed picture with a border.
 */
public interface CDGRenderer {

	/** Sets a pixel to a colour index, or XORs the index into it. */
	void setPixel(int x, int y, int color, boolean xor);

	/** Sets a palette entry from its red, green and blue components. */
	void setColor(byte red, byte green, byte blue, int index);

	void clearScreen(int color);

	void clearBorder(int color);

	/** Shows the frame drawn so far. */
	void paint();
}
