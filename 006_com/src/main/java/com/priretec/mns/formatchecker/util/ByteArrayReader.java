package com.priretec.mns.formatchecker.util;

import java.nio.charset.Charset;

/**
 * Построчное чтение текста из массива байт (строки завершаются LF или CRLF) с возвратом к началу
 * последней прочитанной строки, к метке или к началу текста.
 */
public class ByteArrayReader {

	protected final byte[] body;
	protected final Charset charset;

	private int pos;
	private int lineNum;
	private int lastPos;
	private int lastLineNum;
	private int markPos;
	private int markLineNum;
	private String lastLine;

	public ByteArrayReader(byte[] body, String encoding) {
		this.body = body;
		this.charset = Charset.forName(encoding);
	}

	/**
	 * Следующая строка без символов конца строки; null в конце текста.
	 */
	public String readLineCP866() {
		if (pos >= body.length)
			return null;
		lastPos = pos;
		lastLineNum = lineNum;
		int end = pos;
		while (end < body.length && body[end] != '\n')
			end++;
		int next = end < body.length ? end + 1 : end;
		if (end > pos && body[end - 1] == '\r')
			end--;
		lastLine = new String(body, pos, end - pos, charset);
		pos = next;
		lineNum++;
		return lastLine;
	}

	/**
	 * Следующая строка; позиция чтения не меняется.
	 */
	public String peekLineCP866() {
		int savedPos = pos, savedLineNum = lineNum, savedLastPos = lastPos, savedLastLineNum = lastLineNum;
		String savedLastLine = lastLine;
		String s = readLineCP866();
		pos = savedPos;
		lineNum = savedLineNum;
		lastPos = savedLastPos;
		lastLineNum = savedLastLineNum;
		lastLine = savedLastLine;
		return s;
	}

	/**
	 * Возвращает к началу последней прочитанной строки.
	 */
	public void rollBack() {
		pos = lastPos;
		lineNum = lastLineNum;
	}

	public void mark() {
		markPos = pos;
		markLineNum = lineNum;
	}

	public void resetToMark() {
		pos = markPos;
		lineNum = markLineNum;
	}

	public void reset() {
		pos = 0;
		lineNum = 0;
	}

	/**
	 * Номер последней прочитанной строки (с единицы); 0, пока ничего не прочитано.
	 */
	public int getLineNum() {
		return lineNum;
	}

	public String getLastLine() {
		return lastLine;
	}
}
