package com.pv.nmc;

// Generates thumbnails for the local server; returns 0 on success.
public interface tm_nmc_thumbnailGeneratorInterface {
	int generateVideoThumbnail(String infile, String outFile, int targetWidth, int targetHeight, int rotation);

	int generateImageThumbnail(String infile, String outFile, int targetWidth, int targetHeight, int rotation);
}
