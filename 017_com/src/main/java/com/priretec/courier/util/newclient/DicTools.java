/*
 * Looks up values in reference dictionaries and turns numeric error codes into readable messages.
 * Three lookup methods find the row whose key field equals a given value, using either the
 * DictRegistry extraction API or a scan of a QuickReferens dictionary, and raise ECheckFailed when
 * nothing is found. getErrorMessageFromSQL loads the error codes not above the given one from the
 * system DBMS into a descending TreeMap. getErrorStringVal then splits the code into those known
 * codes and joins their names. lineBreaker wraps long messages, and execSQL runs an update on the
 * locked system connection.
 */
package com.priretec.courier.util.newclient;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.DBMS;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.priretec.clf.Log;

public final class DicTools {

    /**
     * Prefix for the error raised when QuickReferens has no dictionary of the requested name.
     */
    private static final String STR_UNKNOWN_DIC_MSG = " Ошибк! Неизвестный справочник: ";

    private static Log logger = Log
            .getLogger(DicTools.class.getName());

    private DicTools() {
    }

    /**
     * Returns the named output field of the first row whose key field equals the given value. An
     * empty result raises ECheckFailed, whether it comes from no matching row or from an empty
     * cell.
     */
    public static String getFieldValByAnotherFieldNameAndValue_RelDict(
            String _qrefIN_Name,
            String _qrefIN_FieldName,
            String _qrefIN_FieldValue,
            String _qrefOUT_NameField
    ) throws Exception {

        String resultValue = "";
        DictRegistry dr = DictRegistry.getInstance();
        Extraction extr = null;
        try {
            Table table = dr.getTableByName(_qrefIN_Name);
            TableColumn keyColumn = table.getColumnByName(_qrefIN_FieldName);
            ExtractCondition keyCondition = new ExtractCondition(new TableCell(keyColumn, _qrefIN_FieldValue));
            ExtractionFactory factory = ExtractionFactory.getInstance();
            extr = factory.extract(table, keyCondition);
            extr.reload();
		    if(0 < extr.getRowCount()) {
            	resultValue = extr.getRowAt(0).getCell(_qrefOUT_NameField).getValueAsString();
			}
            if("".equals(resultValue)) {
                throw new ECheckFailed(new StringBuffer().append("Значения ('").append(_qrefIN_FieldValue).append("')").
                        append(" у поля ('").append(_qrefIN_FieldName).append("') в справочнике: '").
                        append(_qrefIN_Name).append("' нет! ").toString());
            }
        } finally {
             // The extraction is closed on every path, including when the ECheckFailed above is
             // thrown.
             if(extr != null) {
                 extr.close();
             }
         }
        return resultValue;

    }


    /**
     * stCodeError must parse as an integer, or new Integer throws NumberFormatException. Code 0
     * yields a fixed no-errors message and ignores the query results. A failed query is rethrown
     * as SQLException only for a non-zero code.
     */
    public static String getErrorMessageFromSQL(String stCodeError) throws SQLException {

        String retStr = "";
        stCodeError = stCodeError.trim();
        // keys sorted in descending order
        TreeMap theMap = new TreeMap(new Comparator() {

            public int compare(Object a, Object b) {

                Integer intA = (Integer) a;
                Integer intB = (Integer) b;
                return intB.compareTo(intA);
            }

        });
        
        String stVal = "";
        Integer stKey = null;
        String query = "";
        DBMS theDBMS = null;
        ResultSet theResultSet = null;
        Statement stmt = null;

        // Single quotes in the code are doubled so the value stays inside the SQL string literal.
        query = new StringBuffer().append("SELECT [ErrorCode], [ErrorCodeName] FROM [qref_ImpTypeOfError] WHERE ([ErrorCode] <= '").append(stCodeError.replace("'", "''")).append("');").toString();
        theDBMS = DBMS.getSystemDBMS();

        try {
            try {
                theDBMS.lockConnection();
                stmt = theDBMS.getStatement();
                theResultSet = stmt.executeQuery(query);

                while (theResultSet.next()) {
                    // A row whose ErrorCode does not parse as an integer is logged and skipped, so
                    // one bad row does not stop the remaining rows from loading.
                    try {
                        final String s = theResultSet.getString("ErrorCode").trim();
                        stKey = new Integer((s));
                        logger.fine(new StringBuffer().append("stKey = '").append(stKey).append("'").toString());

                        stVal = theResultSet.getString("ErrorCodeName");

                        logger.fine(new StringBuffer().append("stVal = '").append(stVal).append("'").toString());

                        if (stKey != null && !"".equals(stKey)) {

                            theMap.put(stKey, stVal);
                        }
                    } catch (Exception ex) {
                        logger.fine(">>> DicTools.getErrorMessageFromSQL ERROR");
                        ex.printStackTrace();
                        ex.printStackTrace(System.out);
                    }

                }


            } finally {
                if (theResultSet != null) {
                    theResultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (theDBMS != null) {
                    theDBMS.releaseConnection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // For code 0 the failure is swallowed, because the result for that code does not use
            // the map.
            if (new Integer(stCodeError).intValue() != 0) {
                SQLException sqle = new SQLException(e.getMessage());
                sqle.initCause(e);
                throw sqle;
            }
        }

        if (new Integer(stCodeError).intValue() == 0) {
            retStr = "нет ошибок";
        } else {
            retStr = getErrorStringVal(new Integer(stCodeError), theMap);

        }
        logger.fine(new StringBuffer().append(">>> [end] DicTools.getErrorMessageFromSQL: retStr = '").
                append(retStr).
                append("'").toString());

        return retStr;
    }

    // decomposes the code into a sum of known error codes, largest first
    private static String getErrorStringVal(Integer _integer, TreeMap theMap) {

        logger.fine(">>> DicTools.getErrorStringVal ");
        if (theMap.size() == 0) {

            return "";
        }
        Integer max = (Integer) theMap.firstKey();
        int iMax = max.intValue();
        logger.fine(new StringBuffer().append("iMax = ").append(iMax).toString());

        // With only one known code, its name is returned whatever the input code is. A null or
        // empty name falls through to the loop.
        if (theMap.size() == 1) {

            String _stVal = "";
            _stVal = (String) theMap.get(new Integer(iMax));
            if (_stVal != null && !"".equals(_stVal)) {
                return lineBreaker(_stVal, 120, "\n");
            }
        }

        char charBreaker = ';';
        StringBuffer sb = new StringBuffer("");
        int i = _integer.intValue();
        boolean isFirst = true;
        for (Iterator it = theMap.entrySet().iterator(); it.hasNext();) {

            Map.Entry entry = (Map.Entry) it.next();

            int _intInKey = ((Integer) entry.getKey()).intValue();
            String _stNameVal = (String) entry.getValue();

            // Each code not above the remaining value is taken and subtracted. Example with codes
            // 8, 4, 2, 1 and input 13: 8 leaves 5, 4 leaves 1, 2 is skipped, and 1 leaves 0. The
            // result is the names of 8, 4 and 1 joined by semicolons.
            if (i >= _intInKey) {
                iMax = _intInKey;
                // A code whose name is null is still subtracted but adds no text.
                if (null != theMap.get(new Integer(iMax))) {
                    if (isFirst) {
                        isFirst = false;
                        sb.append(_stNameVal);
                    } else {
                        sb.append(new StringBuffer().append(charBreaker).append(_stNameVal).toString());
                    }
                }
                i -= iMax;
            }
        }
        // Only the first occurrence of this phrase, together with its leading space, is removed
        // before wrapping.
        String retVal = sb.toString().replaceFirst(" нет ошибок", "");
        return lineBreaker(retVal, 120, "\n");
    }


    /**
     * Turns newlines into spaces, then cuts the text into chunks of iFormat2Size characters, each
     * followed by strBreakerSymb; breaks may fall inside words. Null, empty or short enough input
     * is returned unchanged, newlines included. iFormat2Size must be positive. Example: 250
     * characters at width 120 give chunks 0 to 120 and 120 to 240, each followed by the breaker,
     * then the last 10 characters with no breaker. If the length is an exact multiple of the
     * width, such as 240, the output ends with a breaker.
     */
    public static String lineBreaker(String inStr, int iFormat2Size, String strBreakerSymb) {

        logger.fine(new StringBuffer().append(">>> Utils$FieldAndValue.lineBreaker: inStr = '").
                append(inStr).
                append("'").toString());
        if (inStr == null || "".equals(inStr) || inStr.length() <= iFormat2Size) {

            return inStr;
        }
        final String sb = inStr.replaceAll("\n", " ");
        StringBuffer sb_temp = new StringBuffer();
        int iPosBeg = 0;
        int iPosEnd = iFormat2Size;
        do {
            sb_temp.
                    append(sb.substring(iPosBeg, iPosEnd)).
                    append(strBreakerSymb);

            logger.fine(new StringBuffer().
                    append("sb_temp = '").
                    append(sb_temp).
                    append("'").toString());

            iPosEnd += iFormat2Size;
            iPosBeg += iFormat2Size;
            logger.fine(new StringBuffer().append("iPosBeg = '").append(iPosBeg).append("'").toString());
            logger.fine(new StringBuffer().append("iPosEnd = '").append(iPosEnd).append("'").toString());
            if (iPosBeg >= sb.length()) {

                break;
            } else if (iPosEnd > sb.length()) {

                sb_temp.append(sb.substring(iPosBeg));
                break;
            }

        } while (true);
        logger.fine(new StringBuffer().append(">>> [end] DicTools.lineBreaker: return val = '").append(sb_temp).append("'").toString());
        return sb_temp.toString();
    }


    /**
     * Prints two sample messages, wrapped at widths 40 and 120.
     */
    public static void main(String args[]) {

        System.out.println(
                lineBreaker(
                        "неправильный счет по кредиту. Счет документа по кредиту отсутствует в плане счетов (основные пичины",
                        40,
                        "\n")
        );
        System.out.println(lineBreaker(
                "неправильный счет по кредиту. Счет документа по кредиту отсутствует в плане счетов (основные причины, приводящие к ошибке: отсутствует признак \"счет по умолчанию\" на корр. счете для данной валюты ) системная ошибка ( неверный БИК плательщика, нет кода КПП)", 120, "\n"

        ));
    }
    

    /**
     * Like the single-field lookup, but returns the value of each listed field from the first
     * matching row, in list order. Empty cell values are kept. ECheckFailed is raised only when no
     * row matches or the field list is empty.
     */
    public static List getFieldsValByAnotherFieldNameAndValue_RelDict(
            String _qrefIN_Name,
            String _qrefIN_FieldName,
            String _qrefIN_FieldValue,
            List _ArrayOfQrefOUT_NameFields) throws Exception
    {   
    	    List arrResValue = new ArrayList();
    	    Iterator it;
    	    String o;
	        DictRegistry dr = DictRegistry.getInstance();
	        
	        Table table = dr.getTableByName(_qrefIN_Name);
	        
	        Extraction extr = null;
            try {
 	            TableColumn keyColumn = table.getColumnByName(_qrefIN_FieldName);
	            ExtractCondition keyCondition = new ExtractCondition(new TableCell(keyColumn, _qrefIN_FieldValue));
	            ExtractionFactory factory = ExtractionFactory.getInstance();
	            extr = factory.extract(table, keyCondition);
	            extr.reload();
			    if(0 < extr.getRowCount()) {
					it = _ArrayOfQrefOUT_NameFields.iterator();
					while (it.hasNext()){
				        o = (String) it.next();
	            		arrResValue.add(extr.getRowAt(0).getCell(o).getValueAsString());
				        }
			    }
			    if(arrResValue == null || arrResValue.size() <= 0) {
	                throw new ECheckFailed(new StringBuffer().append("Значения (").append(_qrefIN_FieldValue).append(")").
	                        append(" у поля (").append(_qrefIN_FieldName).append(") в справочнике: ").
	                        append(_qrefIN_Name).append(" нет! ").toString());
	            }
            }  finally {
             if(extr != null) {
                 extr.close();
             }
            }
    		return arrResValue;        
    }
    
	/**
	 * Scans the dictionary's rows and compares the trimmed key field with _qrefIN_FieldValue,
	 * which itself is not trimmed. At the first match it collects the listed fields, trimmed, with
	 * null stored as an empty string, and stops scanning. Raises ECheckFailed for an unknown
	 * dictionary, for no matching row, or for an empty field list.
	 */
	public static List getFieldValByAnotherNameAndValue_Dict(
            String _qrefIN_Name,
            String _qrefIN_FieldName, 
            String _qrefIN_FieldValue, 
            List _ArrayOfQrefOUT_NameFields) throws Exception 
    {
        Dictionary dict = QuickReferens.getDictionary(_qrefIN_Name);
        if (null == dict) {
            throw new ECheckFailed(new StringBuffer().append(STR_UNKNOWN_DIC_MSG).append(_qrefIN_Name).toString());
        }
        DictionaryTable table = new DictionaryTable(dict);
        ResultSet results = table.select(false);
        Statement statement = results.getStatement();
        List arrayRez = new ArrayList();
        boolean isFindIndex = false;
        try {
        while (results.next()) {

            String str = results.getString(_qrefIN_FieldName);
            String tmpKnown = null != str ? str.trim() : "";
            if(!tmpKnown.equals(_qrefIN_FieldValue))
                continue;
			isFindIndex = true;
			Iterator it = _ArrayOfQrefOUT_NameFields.iterator();
			while (it.hasNext()){
		        String o = (String) it.next();
			    
            	str = results.getString(o);
            	arrayRez.add(str != null ? str.trim() : "");
	        }
            break;
        }
        } finally {
            // Closes the statement behind the result set whether or not the scan throws.
            statement.close();
        }
		if(!isFindIndex || arrayRez == null || arrayRez.size() <= 0) {
            throw new ECheckFailed(new StringBuffer().append(" Значения (").append(_qrefIN_FieldValue).append(")").
                    append(" у поля (").append(_qrefIN_FieldName).append(") в справочнике: ").
                    append(_qrefIN_Name).append(" нет! ").toString());
        }
        return arrayRez;
    }


    /**
     * Runs an update on the system DBMS while its connection is locked and returns the affected
     * row count. Any SQLException or other failure is printed and the method returns 0, so a
     * caller cannot tell a failure from an update that touched no rows.
     */
    public static int execSQL(String strResult) {
        int rowcount = 0;
        DBMS theDBMS = null;
        ResultSet theResultSet = null;
        Statement stmt = null;

        theDBMS = DBMS.getSystemDBMS();

        try {
            try {
                theDBMS.lockConnection();
                stmt = theDBMS.getStatement();
                try {
                    rowcount = stmt.executeUpdate(strResult);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } finally {
                if (theResultSet != null) {
                    theResultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                // Releasing the connection in finally keeps it from staying locked after an error.
                if (theDBMS != null) {
                    theDBMS.releaseConnection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace(System.out);
        }
        return rowcount;
    }
    
}
