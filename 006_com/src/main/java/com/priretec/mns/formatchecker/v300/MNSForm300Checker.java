/*
 * Validates the reporting period and correction number of a form-300 document from its parsed
 * header fields, and builds a payer summary. checkFormPeriod reads period type, number and year
 * from formHeaderInfo and turns them into start and end dates through MNSPeriodHelper. It then
 * checks the correction number against ПризВидДок and the year embedded in ИдДок, and finally
 * passes the dates and schema to checkFormatPeriodCommon. Failures in nested steps are rethrown
 * with a prefixed message, so the final exception text carries the whole chain of context.
 * getPayerInfo copies the header and the KBK and OKATO lists gathered by the base class into a
 * SimpleMNSPayer.
 */
package com.priretec.mns.formatchecker.v300;

import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.doc.SimpleMNSPayer;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;
import com.priretec.mns.formatchecker.util.MNSPeriodHelper;

import java.util.Date;

public class MNSForm300Checker extends GenericMNSFormChecker implements IMNSFormChecker {

    public MNSForm300Checker(IMNSFormatChecker dad, MNSDocByteArrayReader reader, CaseInsensitiveHashMap<String> formHeaderInfo) {
        super(dad, reader, formHeaderInfo);
    }

    /**
     * Always reports false for this form, whatever the first line holds.
     */
    @Override
    protected boolean prizFOtchFound(String firstLine) {
        return false;
    }

    /**
     * Logs problems through logError instead of throwing. If idDoc is shorter than 25 characters,
     * substring throws, and the caller's handler wraps that as an additional-checks error.
     */
    protected void checkFormPeriodExt(String idDoc, String varOtch, int numCorr, int perType, int perNum, int perYear)
    {
        String idDocYear = idDoc.substring(21, 25);
        if (!idDocYear.equals(perYear + ""))
           logError("Год отчетности "+perYear+" не совпадает с указанным в ИдДок (символы 22-25) "+idDocYear);
        // && binds tighter than ||. The error fires when a nonzero number comes with ПризВидДок
        // "1", or a zero number with any other value. For example, varOtch "3" with numCorr 0 is
        // logged.
        if (numCorr != 0 && varOtch.equals("1") || numCorr == 0 && !varOtch.equals("1"))
            logError("Некорректное сочетание ПризВидДок и НомерКорр или аналогичных им реквизитов");
    }

    @Override
    protected void checkFormPeriod(IMNSDocSchema schema) throws Exception
    {
        Date d1 = null, d2 = null;
        try
        {
            //Определяем период
            String perType = formHeaderInfo.get("ПризПериодОтч");
             // Falls back to a second spelling of the key; with neither present the type defaults
             // to "0" just below.
             if (perType == null)
                 perType = formHeaderInfo.get("ПризПеридОтч");
             if (perType == null) perType = "0";
            int perTypeN = 0;
            try
            {
                perTypeN = Integer.parseInt(perType);
            }catch(Exception ex)
            {
                // Thrown inside the outer try, so the message reaches the caller prefixed by the
                // general period-error text.
                throw new RuntimeException("Признак периода отчетности "+perType+" должен быть целым числом!");
            }

            String perNum = formHeaderInfo.get("НомерПериодОтч");
            if (perNum == null) perNum = "1";
            int perNumN = 1;
            try
            {
                perNumN = Integer.parseInt(perNum);
            }catch(Exception ex)
            {
                throw new RuntimeException("Номер периода отчетности "+perNum+" должен быть целым числом!");
            }

            String perYear = formHeaderInfo.get("ГодПериодОтч");
            // The year has no default: null or empty stops the check here, before any parsing.
            if (perYear == null || perYear.length() == 0)
                throw new RuntimeException("Не заполнен реквизит Год Отчетности!");

            int perYearN = 0;
            try
            {
                perYearN = Integer.parseInt(perYear);
            }catch(Exception ex)
            {
                throw new RuntimeException("Год периода отчетности "+perYear+" должен быть целым числом!");
            }
            // If the helper returns null for either date, the method ends with the exception at
            // the bottom rather than calling checkFormatPeriodCommon.
            d1 = MNSPeriodHelper.getPeriodStart(perNumN, perTypeN,  perYearN);
            d2 = MNSPeriodHelper.getPeriodEnd(perNumN, perTypeN,  perYearN);
            try
            {
                String idDoc = formHeaderInfo.get("ИдДок");
                String numCorrS   = formHeaderInfo.get("НомерКорр");
                String varOtch   = formHeaderInfo.get("ПризВидДок");

                // If ПризВидДок is missing, this call throws, and the catch below turns it into
                // the prefixed additional-checks message.
                boolean correction = varOtch.equals("3");
                // Only non-correction documents get a blank number replaced by 0. For a correction
                // a blank or missing value reaches parseInt and fails there.
                if (!correction && (numCorrS == null || numCorrS.equals("")))
                    numCorrS = "0";
                int numCorr = 0;
                try
                {
                    numCorr   = Integer.parseInt(numCorrS);
                }catch(Exception e1)
                {
                    throw new Exception("Номер Корректировки [" + numCorrS + "] не является числом!");
                }

                // Non-correction documents must carry 0. For corrections (ПризВидДок "3"), 1..999
                // is accepted, so "1000" is rejected.
                if (!correction && numCorr > 0)
                    throw new Exception("Номер Корректировки не должен указываться для первичных документов (ПризВидДок<>3)!");
                if (correction && (numCorr < 1 || numCorr > 999))
                    throw new Exception("Номер Корректировки [" + numCorrS + "] должен находиться в пределах 1..999 для корректирующих документов (ПризВидДок=3)!");

                // Runs only after the correction number has passed the checks above.
                checkFormPeriodExt(idDoc, varOtch, numCorr, perTypeN, perNumN, perYearN);
            }catch(Exception ex) {
                throw new Exception("Ошибка дополнительных проверок (ИдДок, ДатаДок и т.д.): "+ex.getMessage());
            }
            // Receives the raw header strings, not the parsed integers.
            checkPeriodCodeAndType(perNum, perType);
        } catch(Exception e)
        {
            // Messages nest. A bad correction ends as "Общая ошибка …: Ошибка дополнительных
            // проверок …: Номер Корректировки …".
            throw new Exception("Общая ошибка определения отчетного периода (проверьте реквизиты ПризПериодОтч, НомерПериодОтч, ГодПериодОтч): "+e.getMessage());
        }
        if (d1 != null && d2 != null)
        {
            checkFormatPeriodCommon(d1, d2, schema, checker.getSchemaCache());
            return;
        }
        throw new Exception("Не удалось определить отчетный период (проверьте реквизиты ПризПериодОтч, НомерПериодОтч, ГодПериодОтч)");
    }    

    @Override
    public SimpleMNSPayer getPayerInfo()
    {
        // Builds a new payer from the header map, then adds that same map as its single form
        // header.
        SimpleMNSPayer payerInfo = new SimpleMNSPayer(formHeaderInfo);
        payerInfo.getFormHeaders().add(formHeaderInfo);
        payerInfo.getKbkLists().addAll(kbkLists);
        payerInfo.getOkatoLists().addAll(okatoLists);
        return payerInfo;
    }
}
