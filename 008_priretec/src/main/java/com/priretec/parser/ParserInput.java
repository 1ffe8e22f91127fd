package com.priretec.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

/** Класс реализует входной поток парсера.<br>
 * <p>
 * Критерии, которым должен отвечать поток:
 * <ul>
 * <li> подсчитывать количество строк во входном потоке
 * <li> иметь возможность возвратиться на 1 символ назад
 * <li> различать конец файла
 */
public class ParserInput {
	private LineNumberReader ir;
	private String fname;
	private boolean eof;
	/**
	 * prev_char lets rollBack undo exactly one getChar.
	 */
	private char curr_char, prev_char;
	private char back_char;
	private boolean char_backed;

	public ParserInput(InputStream is, String f) throws IOException {
		ir = new LineNumberReader(new InputStreamReader(is));
		fname = f;
		// прочитать первый символ, чтобы он стал текущим
		getChar();
	}

	public ParserInput(Reader is, String f) throws IOException {
		ir = new LineNumberReader(is);
		fname = f;
		// прочитать первый символ, чтобы он стал текущим
		getChar();
	}

	/**
	 * @return true, если достигнут предел входного потока
	 */
	public boolean isEOF() { return eof; }

	/**
	 * @return текущий символ
	 */
	public char currChar() { return curr_char; }

	/**
	 * <p>
	 * Возвращает текущий символ и считывает следующий из входного потока.
	 * Между вызовами getChar читать поток нельзя.
	 * <p>
	 * Символ = 0 в двух случаях, когда еще ничего не
	 * считано, либо когда произошла обработка undo.
	 * 
	 * @return символ, прочитанный из потока
	 * @throws IOException
	 * @throws EOFException
	 */

	public char getChar() throws IOException  {
		// Reading past the end throws, so a comment or string left open ends in EOFException.
		if (isEOF())
		    throw new EOFException(Messages.getString("ParserInput.endOfFile")+getLoc()); //$NON-NLS-1$

		prev_char = curr_char;
		
		if (char_backed) {
			curr_char = back_char;
			char_backed = false;
		} else {
			// At end of input, curr_char becomes (char)-1 and eof is set, so callers must test
			// isEOF rather than the character.
			int c=ir.read();
			curr_char = (char)c;
			eof = (c==-1);
		}
		
		return prev_char;
	}

	/** пропускает символ
	 *
	 */
	public void skipChar() throws IOException { getChar(); }

	/** Забэкать текущий символ назад
	 *
	 */
	public void rollBack() {
		// prev_char is cleared here, so a second rollBack in a row gives 0.
		back_char = curr_char;
		char_backed = true;
		curr_char = prev_char;
		prev_char = 0;
	}

	/**
	 * <p>
	 * Возвращает описание месторасположения лексемы в исходном файле,
	 * который читался парсером.  В основном используется для
	 * генерации ошибок на этапе компиляции.
	 * 
	 * @return текущая позиция во входном потоке
	 */

	public SourceLocation getLoc() {
		// LineNumberReader counts from zero, hence the +1. The count includes the character
		// already read ahead.
		return new SourceLocation(fname,ir.getLineNumber()+1);
	}
}
