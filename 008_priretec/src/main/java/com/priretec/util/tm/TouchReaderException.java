/*
 * Base reader error; being an IOException, it is caught wherever IOException is, keeping only a
 * message.
 */
package com.priretec.util.tm;

import java.io.IOException;

/**<b>Title:</b> Исключение работы Touch Memory.<br>
 */
public class TouchReaderException extends IOException {
    private static final long serialVersionUID = -2763117928682331837L;

    public TouchReaderException(String msg) {
		super(msg);
	}
}
