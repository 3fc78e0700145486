/*
 * Stand-in for com.sun.image.codec.jpeg (the JPEG codec of old Sun JDKs, gone from the JDK), written
 * from its one caller, vkc.workflow.util.JaWEUtils; not the real library (README: "Stand-ins"). It
 * hands the image on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** writes images as JPEG to its stream */
public interface JPEGImageEncoder {

	void encode(BufferedImage image) throws IOException, ImageFormatException;
}
