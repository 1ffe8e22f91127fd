package com.priretec.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Класс, обеспечивающий вывод в выходные потоки, игнорирующий
 * закрытие потока.
 * Несколько похож на апачные ProxyOutputStream и CloseShieldOutputStream
 *
 */
public class NoCloseOutputStream extends FilterOutputStream {
	public NoCloseOutputStream(OutputStream _out) {
		super(_out);
	}

	/**
	 * Close does nothing: the wrapped stream is neither closed nor flushed here.
	 */
	public void close() throws IOException {}
}
