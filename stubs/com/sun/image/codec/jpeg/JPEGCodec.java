/*
 * Stand-in for com.sun.image.codec.jpeg (the JPEG codec of old Sun JDKs, gone from the JDK), written
 * from its one caller, vkc.workflow.util.JaWEUtils; not the real library (README: "Stand-ins"). It
 * hands the image on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** makes JPEG encoders */
public class JPEGCodec {

	private JPEGCodec() {
	}

	/** an encoder that writes to the stream (and leaves it open) */
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage image) throws IOException {
				if (image == null) {
					throw new ImageFormatException("no image");
				}
				BufferedImage rgb = image;
				if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
					// JPEG has no alpha channel
					rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = rgb.createGraphics();
					g.drawImage(image, 0, 0, null);
					g.dispose();
				}
				if (!ImageIO.write(rgb, "jpeg", out)) {
					throw new ImageFormatException("no JPEG writer in javax.imageio");
				}
			}
		};
	}
}
