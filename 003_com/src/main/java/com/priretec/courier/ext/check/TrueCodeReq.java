/*
 * Fails the check when the first two characters of the ManagerCode field differ from those of the
 * ClientCode field or of the ReceiverCode field, reporting each mismatch on its own line.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.MessageFormat;

/**
 * Сверка кода распорядителя с кодами заказчика и получателя
 *
 */
public class TrueCodeReq extends AbstractCheckProc {
    private static final String msgItogSum = "Несоответствие кода распорядителя {0} в {1} {2}";

    public TrueCodeReq () {
        super("Проверка соответствия кодов организаций");
    }

    /**
     * Always throws, wrapping the collected text in ECheckFailed.
     */
    protected void CheckFailedCode (String buffer) throws ECheckFailed {
        String msg = new String(buffer) ;
        throw new ECheckFailed(msg);
    }

    @Override
    public void checkDoc(DocContent dc) throws ECheckFailed {
        
        StringBuffer msgText = new StringBuffer();
        String ManagerCode = dc.getField("ManagerCode").getValue();
        String ClientCode  = dc.getField("ClientCode").getValue();
        String ReceiverCode = dc.getField("ReceiverCode").getValue();

        // Only the first two characters take part; a code of two characters or fewer is compared
        // whole. Example: manager "4710" and receiver "4799" both become "47", so no receiver line
        // is added.
        if(ManagerCode.length() > 2) ManagerCode = (((ManagerCode).substring(0, 2)));
        if(ClientCode.length() > 2) ClientCode = ((ClientCode).substring(0, 2));
        if(ReceiverCode.length() > 2) ReceiverCode = ((ReceiverCode).substring(0, 2));

        if((!(ManagerCode.equals(ClientCode)))) {
            msgText.append(MessageFormat.format(msgItogSum, ManagerCode, "коде заказчика", ClientCode));
        }
        if((!(ManagerCode.equals(ReceiverCode)))) {
            if(msgText.length() > 0) {
                msgText.append('\n');
            }
            msgText.append(MessageFormat.format(msgItogSum, ManagerCode, "коде получателя", ReceiverCode));
        }
        // Throws only when at least one mismatch was recorded.
        if(msgText.length() > 0) CheckFailedCode(msgText.toString());
    }


}
