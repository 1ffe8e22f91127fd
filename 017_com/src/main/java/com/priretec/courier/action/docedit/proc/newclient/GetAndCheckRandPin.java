package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.rand.Gen;
import com.priretec.courier.util.newclient.rand.Producer;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import ru.priretec.clf.Log;

/**
 * Produces a random digit string of the given length that is not yet stored as a PIN in the table
 * named by qref. On a collision it draws again, and after too many collisions it lengthens the
 * length.
 */
public class GetAndCheckRandPin {
    private static final Log logger = Log.getLogger(GetAndCheckRandPin.class.getName());

    public static final String STR_CLASS_ID =
    "@author <dev@mail.example>\n $Revision: 1.1 $ Date: 23.12.2004:1:47:43";

    private static final String STRING_PIN_VAL = "%PIN_VAL%";
    private static final String STRING_QREF_ORG_PIN = "%Qref_Org_Pin%";

    private long lCounter = 0;
    private int ikeySize = 0;

    public static final long MAX_ATTEMPT = 1000000;

    private String qref = "";

    /**
     * Метод получения сгенериованого значения
     * @return строку с числом - с генерированным значением
     */
    public String getGenVal(){
        // Starts from the counter and size given to the constructor. process works on its own
        // copies, so the fields never change and every call starts over from the same values.
        return process (lCounter, ikeySize);
    }

    public GetAndCheckRandPin(long _lCounter, int _ikeySize, String _qref) {
        lCounter = _lCounter;
        ikeySize = _ikeySize;
        qref = _qref;
    }


    /**
     * Draws candidates in a loop, drawing again on a collision. The counter goes up on each collision, and
     * the length grows by one only once it exceeds MAX_ATTEMPT. Starting from 0, that is the
     * 1,000,001st collision at one length; the counter then restarts at 0.
     */
    private String process(long lCounter, int ikeySize) {
        logger.fine(">>> [start] GetAndCheckRandPin.process: ");
        logger.fine("lCounter = \'" + lCounter + "\'");
        String reSt = "";
        KSelectDataPointImp data = null;

        while (true) {
            /**
             * Gen.StringGenerator - цифровой генератор значений
             * строковых, к которым привыкли
             */
            Gen.StringGenerator randStr = Producer.getRandomStingOfDigital(ikeySize);
            String stGeneratedVal = randStr.next();
            logger.fine("stGeneratedVal = \'" + stGeneratedVal + "\'");

            // The PIN value goes in first and the table name second. Both placeholders must match
            // STRING_PIN_VAL and STRING_QREF_ORG_PIN exactly, or they stay in the SQL.
            String _stCheckQuery = StringTools.replace("SELECT [ID] FROM [%Qref_Org_Pin%] WHERE [PIN] = \'%PIN_VAL%\' ;",
                                                      STRING_PIN_VAL, stGeneratedVal);
            //подставить имя таблицы qref
            _stCheckQuery = StringTools.replace(_stCheckQuery, STRING_QREF_ORG_PIN, qref);
            logger.fine("_stCheckQuery = \'" + _stCheckQuery + "\'");
            // The query is held statically on KSelectDataPointImp and is set just before the data
            // point below is created and read.
            KSelectDataPointImp.setStSelectQuery(_stCheckQuery);

            data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));
            logger.fine(">>> .process: Get select");
            // Only a non-null result with at least one row and a non-empty first row counts as a taken
            // PIN. A null or empty result accepts the candidate.
            if ((null != data.getMatrixOfRowsResault()) && (data.getMatrixOfRowsResault().length != 0) &&
                (data.getMatrixOfRowsResault()[0].length != 0)) {
                //данные найдены - значит PIN с таким значением сушествует в базе
                logger.fine(">>> .process: key '" + stGeneratedVal + "' is exist in DB!");
                lCounter++;
                if (MAX_ATTEMPT < lCounter) {
                    //Пробовали MAX_ATTEMPT раз - не удалось,
                    //увеличиваем длину ключа на единицу и начинаем заново
                    ikeySize++;
                    lCounter = 0;
                }
            } else {
                reSt = stGeneratedVal;
                break;
            }
        }

        logger.fine(">>> GetAndCheckRandPin.process [end] ");
        return reSt;
    }


    /**
     * Keeps callers from building an instance without a counter, a size and a table name.
     */
    private GetAndCheckRandPin() {
    }

}
