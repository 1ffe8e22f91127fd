/*
 * Passes reads through to the wrapped stream but makes close do nothing, leaving that stream open.
 */
package com.priretec.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NoCloseInputStream extends FilterInputStream {
	public NoCloseInputStream(InputStream _in) {
		super(_in);
	}
	
	public void close() throws IOException {}
}
