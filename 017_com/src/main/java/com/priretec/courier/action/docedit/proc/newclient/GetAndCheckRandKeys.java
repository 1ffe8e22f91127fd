/*
 * Produces a random all-digit key of a given length that is not yet stored for a system name. Each
 * attempt generates a candidate and builds a SELECT against the table named by
 * KeysRandSetter.getQref(). The query is passed to KSelectDataPointImp through a static setter
 * before the data point is constructed. getVal repeats attempts until one returns a value, and an
 * attempt returns null whenever a matching row exists. lCounter and ikeySize persist across
 * attempts, so after too many collisions the key gets one digit shorter and counting restarts.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.rand.Gen;
import com.priretec.courier.util.newclient.rand.Producer;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import ru.priretec.clf.Log;

public class GetAndCheckRandKeys
{
    private static final Log logger = Log.getLogger(GetAndCheckRandKeys.class.getName());

    private static final String STRING_QREF_ORG_SESSION_KEY__SYSTEMNAME = "%SYSTEMNAME%";
    private static final String STRING_QREF_ORG_SESSION_KEY__KEY = "%KEY%";
    private static final String STRING_QREF_ORG_SESSION_KEY = "%Qref_Org_Session_Key%";

    /**
     * Counts collisions since the last length reduction, starting from the value the caller passes
     * in.
     */
    private long lCounter = 0;
    private int ikeySize = 0;
    private static final long lMAX_ATTEMPT = 1000000;
    private KeysRandSetter keysRandSetter = null;
    public static final String STR_CLASS_ID = "@author <developer@mail.example>\n $Revision: 1.1 $ Date: 23.12.2004:2:40:37";

    /**
     * Hidden so that no instance exists without a length and a KeysRandSetter.
     */
    private GetAndCheckRandKeys()
    {
    }

    public GetAndCheckRandKeys(long lCounter, int ikeySize, KeysRandSetter keysRandSetter)
    {
        logger.fine(">>> [start] GetAndCheckRandKeys.GetAndCheckRandKeys: ");

        this.lCounter = lCounter;
        this.ikeySize = ikeySize;
        this.keysRandSetter = keysRandSetter;

        logger.fine(">>> GetAndCheckRandKeys.GetAndCheckRandKeys [end] ");
    }

    /**
     * Loops until an attempt yields an unused key; the only thing that changes between attempts is
     * the shrinking key length.
     */
    public String getVal()
    {
        String reSt;
        do
        {
            reSt = getAndCheckRandKeys();
        } while (null == reSt);
        return reSt;
    }

    /**
     * Returns the candidate key, or null when it already exists in the table.
     */
    private String getAndCheckRandKeys()
    {
        logger.fine(">>> [start] GetAndCheckRandKeys.getAndCheckRandKeys: ");
        logger.fine(new StringBuffer().append("lCounter = '").append(lCounter).append('\'').toString());
        String reSt = "";
        KSelectDataPointImp data = null;
        // Generates a fresh digit string of the current ikeySize on every attempt.
        Gen.StringGenerator randStr = Producer.getRandomStingOfDigital(ikeySize);
        String stGeneratedVal = randStr.next();
        logger.fine(">>> GetAndCheckRandKeys.getAndCheckRandKeys: stGeneratedVal generated");

        // quotes in the system name are doubled to keep the SQL literal intact
        String stSysName = keysRandSetter.getStrSysNameValue();
        if (null != stSysName)
        {
            stSysName = StringTools.replace(stSysName, "'", "''");
        }

        // Placeholders are filled in order: the system name, then the generated key, then the
        // table name.
        String _stCheckQuery =
                StringTools.replace
                        (
                                "SELECT [ID] FROM [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME] = '%SYSTEMNAME%' AND [KEY] = '%KEY%';",
                                STRING_QREF_ORG_SESSION_KEY__SYSTEMNAME,
                                stSysName
                        );

        _stCheckQuery = StringTools.replace(_stCheckQuery, STRING_QREF_ORG_SESSION_KEY__KEY, stGeneratedVal);
        _stCheckQuery = StringTools.replace(_stCheckQuery, STRING_QREF_ORG_SESSION_KEY, keysRandSetter.getQref());

        logger.fine(new StringBuffer().
                append("GetAndCheckRandKeys.getAndCheckRandKeys:").
                append('\n').
                append("_stCheckQuery built").
                toString());

        // The query goes in through a static setter, so it is set immediately before the data
        // point that runs it is created.
        KSelectDataPointImp.setStSelectQuery(_stCheckQuery);
        data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

        logger.fine(">>> GetAndCheckRandKeys.getAndCheckRandKeys: Get Select");
        // Any result with at least one row and one column counts as a collision; a null or empty
        // result means the key is free.
        if ((null != data.getMatrixOfRowsResault()) &&
                (0 != data.getMatrixOfRowsResault().length) &&
                (0 != data.getMatrixOfRowsResault()[0].length)
                )
        {
            logger.fine(">>> GetAndCheckRandKeys.getAndCheckRandKeys: key is in DB!");

            // after too many collisions the key size is reduced by one
            if (lMAX_ATTEMPT < ++lCounter)
            {
                ikeySize = ikeySize - 1;
                lCounter = 0;
                reSt = null;
            } else
            {
                logger.fine(">>> GetAndCheckRandKeys.getAndCheckRandKeys: else");
                reSt = null;
            }
        } else
        {
            // The unused candidate becomes the result and ends getVal's loop.
            reSt = stGeneratedVal;
        }
        logger.fine(">>> GetAndCheckRandKeys.getAndCheckRandKeys [end] ");
        return reSt;
    }
}
