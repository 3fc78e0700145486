/*
 * Stand-in for com.sun.image.codec.jpeg (the JPEG codec of old Sun JDKs, gone from the JDK), written
 * from its one caller, vkc.workflow.util.JaWEUtils; not the real library (README: "Stand-ins"). It
 * hands the image on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

/** the image cannot be written as JPEG */
public class ImageFormatException extends RuntimeException {

	public ImageFormatException(String message) {
		super(message);
	}
}
