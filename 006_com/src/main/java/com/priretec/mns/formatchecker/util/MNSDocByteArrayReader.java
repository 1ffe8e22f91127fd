package com.priretec.mns.formatchecker.util;

import java.util.ArrayList;
import java.util.List;

public class MNSDocByteArrayReader extends ByteArrayReader {
	
	public static final String PRIZ_F_OTCH_MARKER = "ПризФОтч:";
	public static final String ID_DOC_MARKER = "ИдДок:";

	public MNSDocByteArrayReader(byte[] body, String encoding) {
		super(body, encoding);
	}
	
	public MNSDocByteArrayReader(byte[] body) {
		// Without an explicit encoding, the body is decoded as CP866.
		super(body, "CP866");   // по умолчанию CP866
	}
	
	/**
	 * Пытается определить по 16 следующим строкам все параметры основного заголовка
	 * @return
	 */
	public CaseInsensitiveHashMap<String> sniffMainHeader()
	{
		// Reads at most 16 lines and stops early at end of data or at "@@@", which is not stored.
		// A repeated name overwrites the earlier value regardless of case. reset() is called
		// before returning.
		CaseInsensitiveHashMap<String> res = new CaseInsensitiveHashMap<String>();
		for (int cnt=0; cnt<16; cnt++)
		{
			String s = readLineCP866();
			if (s==null || s.equals("@@@"))
				break;
			MNSReqAndValue rv = new MNSReqAndValue(s);
			res.put(rv.getName(), rv.getValue());
		}
		reset();
		
		return res;
	}
	
	
	/**
	 * Пытается считать параметры формы: до строки ### (после КНД) или @@@.
	 * После чтения позиция возвращается к метке.
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public CaseInsensitiveHashMap sniffFormHeader()
	{
		CaseInsensitiveHashMap res = new CaseInsensitiveHashMap();
		mark();
		// "###" ends the form header only after the КНД line has been read; one seen earlier is
		// parsed as an ordinary line. "@@@" or end of data stop at any point.
		boolean kndWas = false;
		for (;;)
		{
			String s = readLineCP866();
			if (  s==null 
				 || (kndWas && s.equals("###"))
				 || s.equals("@@@")
					)
				break;
			MNSReqAndValue rv = new MNSReqAndValue(s);
			String name = rv.getName();
			if (name.equalsIgnoreCase("КНД")) kndWas = true;
			res.put(name, rv.getValue());
		}
		resetToMark();
		
		return res;
	}
	
	
	/**
	 * Пропускает строки, пока не будет встречен следующий заголовок файла, секции или плательщика. 
	 * Возвращает количество пропущенных строк, -1 при неожиданном конце файла.
	 * @param lookForNextPayer 
	 * @return
	 */
	public int skipTillNextHeader(boolean lookForNextPayer)
	{
		int n = 0;
		for (;;)
		{
			String s = readLineCP866();
			if (s==null) return -1;
			// The "@@@" line is consumed and counted in the result.
			if (s.equals("@@@")) 
				return n+1;
			// A document header line is handed back through rollBack() and not counted, so the
			// caller reads it next.
			if (startsWithIgnoreCase(s, ID_DOC_MARKER))
			{
				rollBack();
				return n;
			}
			// A report-sign line stops skipping only from the third skipped line on, and only when
			// not looking for the next payer. Otherwise it is skipped like any other line.
			if (!lookForNextPayer && n>1)
			{
				if (startsWithIgnoreCase(s, PRIZ_F_OTCH_MARKER))
				{
					rollBack();
					return n;
				}
			}
			n++;
		}
	}
	
	
	/**
	 * Считывает строки до маркера конца блока (###, @@@ или ===) включительно
	 * @return Если маркера конца нет, то возвращает все строки до конца файла
	 */
	public List<String> readNextBlock()
	{
		List<String> res = new ArrayList<String>();
		
		for (;;)
		{
			String s = readLineCP866();
			if (s==null) 
				break;
			res.add(s);
			// The terminating marker line is kept as the last element.
			if (s.length()==3 && 
					(s.equals("###") || s.equals("@@@") || s.equals("===")))
				break;
		}
		
		return res;
	}
	
	
	public boolean endsWithCRLF()
	{
		if (this.body.length<2)
			return false;
		// Checks for the CR (13) and LF (10) byte pair at the very end of the body.
		return ((body[body.length-1]==10) && (body[body.length-2]==13));
	}
	
	/**
	 * Case-insensitive prefix test. A string shorter than the prefix never matches.
	 */
	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		int len = prefix.length();
		if (s.length()<len)
			return false;
		return s.regionMatches(true, 0, prefix, 0, len);
	}

}
