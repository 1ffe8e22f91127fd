package com.priretec.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Поток печати, перекодирующий текст в заданную кодовую страницу консоли
 * (например, Cp866).
 */
public class CodepagePrintStream extends PrintStream {

    public CodepagePrintStream(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(out, true, encoding);
    }
}
