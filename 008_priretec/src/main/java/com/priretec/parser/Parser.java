package com.priretec.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Stack;

/**
 * Парсер исходных текстов.
 * <p> 
 * Парсер возвращает лексемы, но ничего с ними кроме определения границ не
 * происходит.
 */
public class Parser {
	// ограничения на размеры лексем
	private final static int MAX_NAME_SIZE = 32;
	private final static int MAX_NUMBER_SIZE = 80;
	private final static int MAX_STRING_SIZE = 1024;  /** константные строки ограничены 1K*/
					
	// множество разделителей
	private final static String DELIMS = "<>!=~^|&.,+-*/%();{}[]"; //$NON-NLS-1$
	// символы, допустимые внутри числа
	private final static String NUMBER_SYMB = Messages.getString("Parser.decimalPointSymbol"); //$NON-NLS-1$

	// исходный файл
	private ParserInput in;
	// лексема
	protected Lexem token;
	// история проанализированных лексем
	private Stack prev_tokens = new Stack();
				
	// конструктор
	public Parser(InputStream is, String fname) throws IOException, EParseError {
		in = new ParserInput(is,fname);
		getToken();
	}

	// конструктор
	public Parser(Reader is, String fname) throws IOException, EParseError {
		in = new ParserInput(is,fname);
		getToken();
	}

	// прочитать следующую лексему из потока
	private void readToken() throws IOException, EParseError {
		char c;
		String word;
		int type;

		skipWhite();
		if (in.isEOF())
		    throw new java.io.EOFException(Messages.getString("Parser.endOfFile")+getLoc()); //$NON-NLS-1$

		// определить тип
		c = in.currChar();
		if (DELIMS.indexOf(c)!=-1) {
			word = readDelimiter();
			type = Lexem.DELIMITER;
		} else if (Character.isLetter(c)) {
			word = readName();
			type = Lexem.NAME;
		} else if (Character.isDigit(c)) {
			word = readNumber();
			type = Lexem.NUMBER;
		} else if (c=='"') { /** Строковая константа начинается с кавычки*/
			// функция чтения строки возвращает строку без кавычек
			in.skipChar(); // пропустить текущий символ (")
			word = readString();
			if (in.isEOF())
			    throw new EOFException(Messages.getString("Parser.endOfFile")+in.getLoc()); //$NON-NLS-1$
			if ((c = in.currChar())!='"') 
			    throw new ESyntaxError(getLoc());
			// все нормально, пропускаем закрывающую кавычку
			in.skipChar(); // да, не в этой функции !!
			type = Lexem.STRING;
		} else throw new ESyntaxError(getLoc());

		token = new Lexem(word,type);
	}

	// name = < or > or ! or or... whatever delimiter
	private String readDelimiter() throws IOException {
	    final char[] buf=new char[2];

	    buf[0]=in.getChar();
	    buf[1]=in.currChar();
	    
	    switch(buf[0]){
	    case '=':case '>':case '<':case '!':case '*':case '/':case '%':case '^': if ( buf[1]=='=' ) { in.skipChar(); } else return new String(buf,0,1); break; 
	    case '+':case '-':case '&':case '|': if ( buf[1]=='=' || buf[1]==buf[0] ) { in.skipChar(); } else return new String(buf,0,1); break; 
	    default: return new String(buf,0,1);
	    }
	    
	    return new String(buf); 
	}
			
	// name = alphanumeric string  
	private String readName() throws IOException, ELexemTooLarge {
		final char[] buf;

		// выделим память
		buf = new char[MAX_NAME_SIZE];
		
		for (int i=0; i<MAX_NAME_SIZE; i++) {
			if (isDelimiter(in.currChar())) {
				return new String(buf,0,i);
			} else
				buf[i] = in.getChar();
		}
		if (isDelimiter(in.currChar()))
			return new String(buf);
		throw new ELexemTooLarge(getLoc());
	}

	// name = numeric string  
	private String readNumber() throws IOException, ELexemTooLarge {
		final char[] buf;

		// выделим память
		buf = new char[MAX_NUMBER_SIZE];
		
		for (int i=0; i<MAX_NUMBER_SIZE; i++) {
			char c = in.currChar();
			
			if (isDelimiter(c) && NUMBER_SYMB.indexOf(c)==-1) {
				return new String(buf,0,i);
			} else
				buf[i] = c;
			in.skipChar();
		}
		char last = in.currChar();
		if (isDelimiter(last) && NUMBER_SYMB.indexOf(last)==-1)
			return new String(buf);
		throw new ELexemTooLarge(getLoc());
	}

	/** Считывает строковую константу из входного потока.*/
	private String readString() throws IOException, ELexemTooLarge {
		final char[] buf;

		buf = new char[MAX_STRING_SIZE];
		
		char c;
		int j=0;
		while( (c = in.currChar()) != '"' ) {
			if ( j >= MAX_STRING_SIZE )
			    throw new ELexemTooLarge(getLoc());
			if ( c != '\\' )
				buf[j++] = c;
			else { // это может быть спец. символ
				in.skipChar();
				c = in.currChar();
				switch( c ) {
				case 'a':
					buf[j] = '\u0007';
				break;
				case 'f':
					buf[j] = '\f';
				break;
				case 'n':
					buf[j] = '\n';
				break;
				case 'r':
					buf[j] = '\r';
				break;
				case 't':
					buf[j] = '\t';
				break;
				default:
					buf[j] = c;
				}
				j++;
			}
			in.skipChar();
		}
		
		// закрывающая кавычка остается текущим символом
		return new String(buf,0,j);
	}

	// пропуск комментариев
	private boolean skipComments() throws IOException {
		char c = in.currChar();

		// C-style comments?
		// 1. c == '/' ?
		if (c!='/') return false;

		// there was a / symbol
		in.skipChar();
		if(in.isEOF()) return false;
		
		// C++-style comment?
		// 2. c == '/' ?
		if ( (c = in.currChar()) == '/' ) {
			while( in.getChar() != '\n' );
			return true;
		} else if (c=='*') {
			in.skipChar();
			while( in.getChar()!='*' || in.currChar()!='/');
			in.skipChar(); // закрывающий '/'
			return true;
		} else {
			in.rollBack();
			return false;
		}
	}

	// пропустить все пробельные символы
	private void skipWhite() throws IOException {
		do {
			// скип пробелов
			while(!in.isEOF()) {
				if (Character.isWhitespace(in.currChar()))
					in.skipChar();
				else break;
			}
			if (in.isEOF()) return; // пропускать нечего
		} while( skipComments() || Character.isWhitespace(in.currChar()) );
	}

	// проверить, содержится ли указанный символ в списке разделителей
	private static boolean isDelimiter( char c ) {
		return c==0 || DELIMS.indexOf(c)!=-1 || Character.isWhitespace(c);
	}
			
	// получить следующую лексему: из истории, если она не пуста,
	// иначе из потока
	public void getToken() throws IOException, EParseError {
		if( !prev_tokens.empty() ) { // есть лексемы в истории?
			token = (Lexem)prev_tokens.pop();
			return;
		}
		readToken();
	}
			
	// сделать переданную лексему текущей,
	// а прежнюю текущую сохранить в истории
	public void putBack(Lexem t) {
		prev_tokens.push(token); // запомнить в истории
		token = t; // теперь это текущая лексема
	}

	// вернуть указатель на текущую лексему
	public Lexem currToken() {
		return token;
	}
	
	public SourceLocation getLoc() {
		return in.getLoc();
	}
}
