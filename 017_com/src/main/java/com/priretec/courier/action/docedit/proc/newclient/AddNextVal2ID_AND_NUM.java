/*
 * Stores two counter values for the program's dictionaries: it writes iMaxID into the LastID
 * column of the Counters row for the fixed name in stQref, and writes iMaxNum into the MAXNUM
 * column of the row with a given SYSTEMNAME in a given ..._NEXTVAL table. The constructor takes
 * the two numbers, setSQLString bakes them and the names into five SQL strings, and addValuesInSQL
 * runs them. setSQLString must be called first; until then every query string is empty. Failed
 * statements are only logged, never thrown.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.DicTools;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import ru.priretec.clf.Log;

/**
 * Сохранение значений счётчиков: поля [LastID] в таблице «Counters»
 * и поля «MAXNUM» в таблице ..._NEXTVAL по полю SYSTEMNAME.
 */

public class AddNextVal2ID_AND_NUM {
    /**
     * Counter name used in the WHERE clause of both Counters queries.
     */
    public static final String stQref = "Qref_Org_Session_Key";
    public static final String STR_CLASS_ID =
            "@author <developer@mail.example> \n$Revision: 1.1 $ Date: 21.12.2004 : 13:03:06";
    private static final Log logger = Log.getLogger(
            (AddNextVal2ID_AND_NUM.selfClass == null
                    ? AddNextVal2ID_AND_NUM.selfClass = loadClass("com.priretec.courier.action.docedit.proc.newclient.AddNextVal2ID_AND_NUM")
                    : AddNextVal2ID_AND_NUM.selfClass)
                    .getName());
    /**
     * Set once in the constructor and copied into the SQL text by setSQLString, as quoted string
     * literals.
     */
    private int iMaxID = 0, // для ID
            iMaxNum = 0; // для NUM
    private String _Select_LAST_ID = ""; // строка sql запроса для Counters
    
    private String _Update_LAST_ID = ""; // строка sql запроса для Counters
    
    private String _Select_LAST_NUM = ""; 
    private String _Update_LAST_NUM = ""; // строка sql запроса для ..._NEXTVAL
    private String _Insert_LAST_NUM = "";
    private String _Insert_LAST_NUM_NVL = "";
    public AddNextVal2ID_AND_NUM(int _iMaxID, int _iMaxNum) {
        logger.fine(">>> AddNextVal2ID_AND_NUM.AddNextVal2ID_AND_NUM ");
        logger.fine("_iMaxID = '" + _iMaxID + '\'');
        logger.fine("_iMaxNum = '" + _iMaxNum + '\'');
        iMaxID = _iMaxID;
        iMaxNum = _iMaxNum;
    }

    public void setSQLString(String stQrefName, String stSystemNameVal){
        logger.fine(">>> AddNextVal2ID_AND_NUM.setSQLString [begin]");
        // Doubled quotes keep the system name inside its SQL literal: ab'c becomes ab''c. The
        // table name stQrefName is put into the text unchanged.
        stSystemNameVal = escapeSql(stSystemNameVal);
        // Инициализация строки для нахождения значения MAX в _Counters_
        _Select_LAST_ID = 
            StringTools.replace("SELECT LastID FROM Counters WHERE (Name = '" +
                ("%" + stQref + "%") + "');", "%" + stQref + "%", stQref);
        logger.fine("_GetSelect_NEXTVAL = '" + _Select_LAST_ID + '\'');
    
        _Update_LAST_ID = 
            StringTools.replace("UPDATE Counters SET  [LastID] = '%MAXID_VAL%' WHERE (Name = '" +
                            "%" + stQref + "%" + "');", "%" + stQref + "%", stQref);
        _Update_LAST_ID = StringTools.replace(_Update_LAST_ID, "%MAXID_VAL%", ("" + iMaxID));
        logger.fine("_Update_LAST_ID = '" + _Update_LAST_ID + '\'');    
      
        _Select_LAST_NUM =
                StringTools.replace("SELECT [MAXNUM] FROM [%Qref_Org_Session_Key_NEXTVAL%] WHERE " +
                        "[SYSTEMNAME] = '%SYSTEMNAME_VAL%';", "%Qref_Org_Session_Key_NEXTVAL%", stQrefName);
        _Select_LAST_NUM =
                StringTools.replace(_Select_LAST_NUM, "%SYSTEMNAME_VAL%", stSystemNameVal);
        logger.fine("_GetSelect_NEXTVAL = '" + _Select_LAST_NUM + '\'');
        _Insert_LAST_NUM =
                StringTools.replace(" INSERT INTO [%Qref_Org_Session_Key_NEXTVAL%]  " +
                        "([ID], [SYSTEMNAME], [MAXNUM]) " +
                        "SELECT  MAX([ID])+1, '%SYSTEMNAME_VAL%', '%MAXNUM_VAL%' FROM %Qref_Org_Session_Key_NEXTVAL%;", "%Qref_Org_Session_Key_NEXTVAL%", stQrefName);
        _Insert_LAST_NUM =
                StringTools.replace(_Insert_LAST_NUM, "%SYSTEMNAME_VAL%", stSystemNameVal);
        _Insert_LAST_NUM =
                StringTools.replace(_Insert_LAST_NUM, "%MAXNUM_VAL%", ("" + iMaxNum));
        logger.fine("_InsertSelect_NEXTVAL = '" + _Insert_LAST_NUM + '\'');
        
        // Inserts a row with ID 1; used only when the MAX-based insert reports no rows written.
        _Insert_LAST_NUM_NVL = 
        		StringTools.replace(" INSERT INTO [%Qref_Org_Session_Key_NEXTVAL%] " +
		                "VALUES ('1', '%SYSTEMNAME_VAL%', '%MAXNUM_VAL%'); ", "%Qref_Org_Session_Key_NEXTVAL%", stQrefName);
        _Insert_LAST_NUM_NVL = 
            StringTools.replace(_Insert_LAST_NUM_NVL, "%SYSTEMNAME_VAL%", stSystemNameVal);
        _Insert_LAST_NUM_NVL =
            StringTools.replace(_Insert_LAST_NUM_NVL, "%MAXNUM_VAL%", ("" + iMaxNum));
    	logger.fine("_Insert_LAST_NUM_NVL = '" + _Insert_LAST_NUM_NVL + '\'');        


        // With the main method's input, (1, 10) and ("qref_nextVal", "strSysNameValue"), this
        // becomes UPDATE [qref_nextVal] SET [MAXNUM] = '10' WHERE ([SYSTEMNAME] =
        // 'strSysNameValue').
        _Update_LAST_NUM =
                StringTools.replace(" UPDATE [%Qref_Org_Session_Key_NEXTVAL%]  SET  [MAXNUM] = '%MAXNUM_VAL%' " +
                        "WHERE  ([SYSTEMNAME] = '%SYSTEMNAME_VAL%');", "%Qref_Org_Session_Key_NEXTVAL%", stQrefName);
        _Update_LAST_NUM =
                StringTools.replace(_Update_LAST_NUM, "%SYSTEMNAME_VAL%", stSystemNameVal);
        _Update_LAST_NUM =
                StringTools.replace(_Update_LAST_NUM, "%MAXNUM_VAL%", ("" + iMaxNum));
        logger.fine("_UpdateSelect_NEXTVAL = '" + _Update_LAST_NUM + '\'');
    }

    public void addValuesInSQL() {
        logger.fine(">>> AddNextVal2ID_AND_NUM.addValuesInSQL [begin]");
        KSelectDataPointImp data = null;
        // The query is set through a static setter before each new data point is made, so the
        // second data point below needs its own setter call.
        KSelectDataPointImp.setStSelectQuery(_Select_LAST_ID);

        data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));
        Object[][] arrObjRez = data.getMatrixOfRowsResault();

        int iExec = 0, _intMaxID=0;
        // The Counters update runs only when the select gave at least one row with one column; if
        // there is no row for the name, LastID is neither written nor inserted.
        if (!(null == arrObjRez || 0 == arrObjRez.length || 0 == arrObjRez[0].length)) {
                // The first cell is cast to String; an empty string counts as 0, while other
                // non-numeric text makes Integer.parseInt throw NumberFormatException. The parsed
                // value is only logged, not compared with iMaxID.
                String _tmp = (String) arrObjRez[0][0];
                _intMaxID = Integer.parseInt("".equals(_tmp) ? "0" : _tmp);
                logger.fine("_intMaxID = '" + _intMaxID + '\'');                
            iExec = DicTools.execSQL(_Update_LAST_ID);
            logger.fine("_Update_LAST_ID = '" + _Update_LAST_ID + '\'');
            // A result of zero or less means no row was changed; this is logged and the method
            // goes on.
            if(0>=iExec){
                logger.fine(">>> AddingKeysValue2Dic$AddNextVal2ID_AND_NUM" +
                        ".addValuesInSQL:\n\t Error DicTools.execSQL(_UpdateSelect_NEXTVAL) =" + iExec);
            }
        }
        
        KSelectDataPointImp.setStSelectQuery(_Select_LAST_NUM);
        data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));
        Object[][] arrObjRezNum = data.getMatrixOfRowsResault();
        int _intMaxNum = 0;
        // A row for the system name means the counter exists and is overwritten; no row means a
        // new one is inserted.
        if (!(null == arrObjRezNum || 0 == arrObjRezNum.length || 0 == arrObjRezNum[0].length)) {
            String _tmpN = (String) arrObjRezNum[0][0];
            _intMaxNum = Integer.parseInt("".equals(_tmpN) ? "0" : _tmpN);
            logger.fine("_intMaxNum = '" + _intMaxNum + '\'');
            iExec = DicTools.execSQL(_Update_LAST_NUM);

            if(0>=iExec){
                logger.fine(">>> AddingKeysValue2Dic$AddNextVal2ID_AND_NUM" +
                        ".addValuesInSQL:\n\t Error DicTools.execSQL(_UpdateSelect_NEXTVAL) =" + iExec);
            }
        }else{
                // The insert runs first; its result decides whether the insert with the fixed ID
                // is tried.
                iExec = DicTools.execSQL(_Insert_LAST_NUM);

                if(0>=iExec){
                    logger.fine(">>> AddingKeysValue2Dic$AddNextVal2ID_AND_NUM" +
                            ".addValuesInSQL:\n\t DicTools.execSQL(_InsertSelect_NEXTVAL)=" + iExec);

                    // The fallback result is logged but not checked, so if both inserts fail the
                    // method still ends normally.
                    iExec = DicTools.execSQL(_Insert_LAST_NUM_NVL);
                    logger.fine(">>> AddNextVal2ID_AND_NUM.addValuesInSQL: \n\t Error " +
                            "DicTools.execSQL(_Insert_LAST_NUM_NVL) = " + iExec);
                }
        }
        logger.fine("iMaxID = '" + iMaxID + '\'');
        logger.fine("iMaxNum = '" + iMaxNum + '\'');
        logger.fine(">>> AddNextVal2ID_AND_NUM.addValuesInSQL [end]");
    }

    /**
     * Sample run: sets ID to 1 and NUM to 10 for system name strSysNameValue in table
     * qref_nextVal, on the system database.
     */
    public static void main(String[] args){
        AddNextVal2ID_AND_NUM addNextVal2IDANDNUM = new AddNextVal2ID_AND_NUM(1, 10);
        addNextVal2IDANDNUM.setSQLString("qref_nextVal", "strSysNameValue");
        addNextVal2IDANDNUM.addValuesInSQL();
    }

    /**
     * Экранирует одинарные кавычки для подстановки значения в строковый литерал SQL.
     */
    private static String escapeSql(String s) {
        // Null passes through as null; every single quote is doubled.
        return s == null ? null : s.replace("'", "''");
    }

    /** Static reference to Class object for current class */
    static Class selfClass;
    /**
     * <br> Load class with given name.
     * <br>  Any exception is wrapped with {@link NoClassDefFoundError NoClassDefFoundError}.
     *
     * @param      className  the name of class to load.
     *
     * @return     loaded <code>Class</code>.
     *
     * @exception     NoClassDefFoundError if there is any problem when loading requested class
     */
    static Class loadClass(String className) {

        // Used once, to set selfClass on first use, so the logger is named after this class.
        try {

            return Class.forName(className);
        } catch (ClassNotFoundException e) {

            // The checked ClassNotFoundException becomes an unchecked error, so the static logger
            // field can call this method without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
