/*
 * Stand-in for the desktop calls of the JDIC library, which Maven Central does
 * not serve: the work is handed on to java.awt.Desktop. A mailto link cannot
 * carry attachments, so their paths are added to the end of the body.
 */
package org.jdesktop.jdic.desktop;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Desktop {

	private Desktop() {
	}

	public static void browse(URL url) throws DesktopException {
		try {
			java.awt.Desktop.getDesktop().browse(url.toURI());
		} catch (Exception e) {
			throw new DesktopException(e.getMessage());
		}
	}

	public static void open(java.io.File file) throws DesktopException {
		try {
			java.awt.Desktop.getDesktop().open(file);
		} catch (Exception e) {
			throw new DesktopException(e.getMessage());
		}
	}

	public static void mail(Message message) throws Exception {
		StringBuilder body = new StringBuilder(message.getBody());
		for (String attachment : message.getAttachments()) {
			body.append("\n").append(attachment);
		}
		String uri = "mailto:" + String.join(",", message.getToAddrs())
				+ "?subject=" + encode(message.getSubject()) + "&body=" + encode(body.toString());
		java.awt.Desktop.getDesktop().mail(new URI(uri));
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
