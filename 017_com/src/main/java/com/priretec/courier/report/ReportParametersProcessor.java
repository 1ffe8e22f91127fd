/*
 * Turns a numeric sum into written words for a currency and language, taking and returning C-style
 * byte strings. The constructor looks up the currency code in the "valut" dictionary. It picks
 * English or Russian column names and pattern by the locale string, then joins the row's values
 * into the descriptor passed to Sum2Str.getInstance. formatString splits the sum at its dot,
 * formats it, and capitalises the first character.
 */
package com.priretec.courier.report;

import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.util.sum2str.Sum2Str;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Locale;

public class ReportParametersProcessor
{	
	/**
	 * Each names array lists dictionary columns in the order its pattern joins them, so its length
	 * matches the pattern's placeholders: 2 for English, 9 for Russian.
	 */
	private static final String[] ENGLISH_NAMES = { "NAMEVAL", "MODAVAL" };
	private static final String	ENGLISH_PATTERN = "{0},{1}";	
        
	private static final String[] RUS_NAMES = { "RODVAL", "CH1VAL", "CH2VAL", "CH5VAL", "MODAVAL",
													"RODVALD", "CH1VALD", "CH2VALD", "CH5VALD" };											
	private static final String	RUS_PATTERN = "{0},{1},{2},{3},{4},{5},{6},{7},{8}";
	
	private static final String DICT_TABLE_NAME = "valut";
    private static final String[] FIELD_NAMES = { "KOD" };
    
	private Sum2Str s2s;

    /**
     * s2s is null when the dictionary or the currency row is missing; formatString then returns
     * the sum unchanged.
     */
    public ReportParametersProcessor(byte[] byteCodeVal, byte[] byteLocale) throws Exception
	{
		s2s = getSumToStringInstance(StringTools.fromCString(byteCodeVal), 
						 			 StringTools.fromCString(byteLocale));
	}
    
	public byte[] formatString(byte[] byteSum) throws Exception 
	{
		if (s2s == null) return byteSum;
		String sum = StringTools.fromCString(byteSum);
		
		// With "123.45", the integer part "123" and the fraction 45 go to the two-argument format;
		// the fraction is parsed as an int, so "123.05" gives 5. No dot, or a dot at position 0,
		// passes the whole string to the one-argument format.
		int pos = sum.indexOf(".");
		if(pos > 0)
		{
			String intValue = sum.substring(0, pos);
			String fractStr = sum.substring(pos + 1);
	        int fract = Integer.valueOf(fractStr).intValue();
			sum = s2s.format(intValue, fract);
		}
		else
			sum = s2s.format(sum);

        //  Первый символ в строке делаем заглавным
        String javaString = new StringBuffer(sum.substring(0, 1).toUpperCase()).
        					append(sum.substring(1, sum.length())).toString();
    	return StringTools.getCString(javaString);
	}
	
	//	------------ Получение параметров для прописи сумм одним из Sum2Str.getInstance

	private Sum2Str getSumToStringInstance(String codeVal, String strLocale) throws Exception
	{
		String		descFields[];
		MessageFormat descFormat;
		Locale		locale;

		//  Определяем параметры для прописи	(русские или английские)
		if("EN".compareTo(strLocale) == 0)
		{
			descFields = ENGLISH_NAMES;
			descFormat = new MessageFormat(ENGLISH_PATTERN);
			locale = Locale.ENGLISH;
		}
		else
		{
			descFields = RUS_NAMES;
			descFormat = new MessageFormat(RUS_PATTERN);
			locale = new Locale("ru", "RU");
		}
		
		// A null result, from a missing dictionary or currency code, leaves the processor without
		// a Sum2Str.
		Object[] vals = getDictionaryValues(codeVal, descFields);

		Sum2Str sumToStr = null;
		if ( vals != null )
			sumToStr = Sum2Str.getInstance(descFormat.format(vals), locale);
		
		return sumToStr;
	}
	
	//	------------ Получение данных из справочника DICT_TABLE_NAME
	
	private Object[] getDictionaryValues(String codeVal, String[] descFields) throws Exception
	{
		Dictionary dict = QuickReferens.getDictionary( DICT_TABLE_NAME );

        Object[] vals = null;
		if (dict != null)
		{
			DictionaryTable table = new DictionaryTable( dict );
			DBMS db = dict.getDataSource().getDBMS();

            // The connection is locked around the select and released in finally even when the
            // query or the read throws; the inner finally closes the result set's statement first.
            db.lockConnection();
			try
			{
                ResultSet rs = table.select( FIELD_NAMES, new String[] { codeVal } , false );
                try
				{
                    // Only the first matching row is used, and its values are fetched by column
                    // name in descFields order.
                    if( rs.next() )
					{
						int n = descFields.length;
						vals = new Object[n];
						for(int i = 0; i < n; i++)
							vals[i] = rs.getObject( descFields[i] );
                    }
                }
				finally
				{
					rs.getStatement().close();
				}
			}
			finally
			{
				db.releaseConnection();
			}
		}
		return vals;
	}
}
