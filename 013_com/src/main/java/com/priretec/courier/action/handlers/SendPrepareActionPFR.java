/*
 * Extends the send-preparation handler with this exchange's checks. A document is main when the
 * property entry for its type says so. For PROTOCOLANSWER documents, checkDoc also finds the
 * linked PROTOCOL document and blocks sending while that document is in the awaiting-signature
 * state. It then returns a message naming the sign level, the sender, the receive date and the
 * folder.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.process.ProcessResult;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.sql.SQLException;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class SendPrepareActionPFR extends SendPrepareActionBase {

    public boolean isMainDoc(Doc doc) {
        try {
            return PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
        }
        catch (SQLException ex) {
            Log.error("Ошибка проверки документа на главность", ex);
            return false;
        }
    }

    @Override
    public ProcessResult checkDoc(Doc doc) {
        // The base result is computed first and is returned unchanged unless the answer check
        // below produces its own result.
        ProcessResult returnValue = super.checkDoc(doc);
        if (doc.getType().getSystemName().equals("PROTOCOLANSWER")) {
            Doc linkDoc = null;
            try {
                // If several PROTOCOL links exist, the last one in the returned order wins.
                for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
                    if (link.getType().getSystemName().equals("PROTOCOL")) {
                        linkDoc = link.getLinkDoc();
                    }
                }
            }
            catch (Exception e) {
                String msg = "Ошибка получения связанных документов";
                Log.error(msg, e);
                return new ProcessResult(doc, msg);
            }
            if (linkDoc == null) {
                // With no linked protocol there is nothing more to check.
                return returnValue;
            }
            // получим статус ожидание подписи
            DocState state;
            try {
                // A failed state lookup returns a result carrying the exception message. States
                // are compared by system name, not by object identity.
                state = Session.getCoreManager().getStateManager().getDocStateByID(12);
            }
            catch (Exception ex) {
                return new ProcessResult(doc, ex.getMessage());
            }
            if (linkDoc.getState().getSystemName().equals(state.getSystemName())) {
                //в статуса протокола - ожидает подписи. отправлять нельзя
                StringBuffer msg = new StringBuffer();
                msg.append("Отсутствует подпись \"");
                msg.append(getSignLevel()).append("\"");
                msg.append(" под документом \"").append(linkDoc.getType().getName()).append("\".\n");
                msg.append("    Отправитель: ").append(linkDoc.getOrg().getSystemName());
                msg.append("\n    Дата получения: ").append(PensUtil.ATTR_DATE_TIME.format(linkDoc.getRegisterDate()));
                msg.append("\n\nДокумент находится в папке \"").append(linkDoc.getFolder().getName()).append("\"\n\n ");
                msg.append("Необходимо выполнить операцию приема документа");
                String message = msg.toString();
                // The message is logged at info level, and the result built from it replaces the
                // base result.
                Log.info(message);
                return new ProcessResult(doc, message);
            }
        }
        return returnValue;
    }

    /**
     * Получение уровня подписи
     * @return String
     */
    public String getSignLevel() {
        // Reads Sign.DefaultSignLevel from the default config and falls back to the built-in level
        // from getDefaultSignLevel when the key is absent.
        ConfigProp cf = ConfigFactory.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel() {
        return "бухгалтер";
    }

}
