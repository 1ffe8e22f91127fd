/*
 * A TouchReaderException subtype that only passes its message upward.
 */
package com.priretec.util.tm;

public class ENoTouchReader extends TouchReaderException {
    private static final long serialVersionUID = -3083132850246171250L;

    public ENoTouchReader(String msg) {
		super(msg);
	}
}
