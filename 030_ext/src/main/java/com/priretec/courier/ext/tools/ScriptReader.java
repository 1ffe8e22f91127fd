package com.priretec.courier.ext.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Читатель скрипта: заменяет символы с кодом больше 128 на юникод-escape
 * и добавляет ';' в конце, если скрипт ею не заканчивается
 */
public class ScriptReader extends Reader {

	private Reader parent;
	private char[] buf = new char[6];
	/**
	 * pos equal to the buffer length means nothing is pending; smaller values point at the next
	 * staged character.
	 */
	private int pos = 6;
	private boolean end = false;
	private int lastChar;

	/**
	 * Конструктор
	 * @param file скрипт
	 * @throws FileNotFoundException если не удалось открыть файл
	 */
	public ScriptReader(File file)  throws FileNotFoundException {
		this(new FileReader(file));
	}

	public ScriptReader(String text) {
		this(new StringReader(text));
	}

	public ScriptReader(Reader reader) {
		this.parent = reader;
		buf[0] = '\\';
		buf[1] = 'u';
	}

	public int read(char[] cbuf, int offset, int length) throws IOException {
		int i = 0;
		if (parent != null)
			for (i = 0; i < length; i++) {
				int c = readChar();
				if (c == -1) break;
				cbuf[offset + i] = (char)c;
			}
		return i == 0 ? -1 : i;
	}

	public void close() throws IOException {
		if (parent != null)
			parent.close();
	}

	public boolean ready()  throws IOException {
		if (parent == null) return false;
		boolean rc = pos < buf.length || parent.ready();
		// When the source is drained and the last character was not ';', a single ';' is staged in
		// the final slot, and end blocks a second one.
		if (!rc && !end && ((char)lastChar != ';')) {
			buf[5] = ';';
			pos = 5;
			rc = true;
			end = true;
		}
		return rc;
	}

	private int readChar() throws IOException {
		int c;
		if (!ready()) {
			c = -1;
		}
		else if (pos < buf.length) {
			c = buf[pos++];
		}
		else {
			c = parent.read();
			if (c == -1 && !end) {
				end = true;
				if ((char)lastChar != ';')
					c = ';';
			}
			// Example: code 0x439 gives hex 439, padded to 0439; the backslash is returned now,
			// and pos 1 releases u0439 on the following reads.
			if (c > 128) {
				String hex = Integer.toHexString(c);
				int len = hex.length();
				int n = 2;
				for (int i = 4-len; i > 0; i--)
					buf[n++] = '0';
				for (int i = 0; i < len; i++)
					buf[n++] = hex.charAt(i);
				c = buf[0];
				pos = 1;
			}
		}
		lastChar = c;
		return c;
	}
}
