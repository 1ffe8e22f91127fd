/*
 * Verifies an outgoing document before sending: it must have at least one destination and enough
 * signatures, after which the blocking and signature-compatibility checkers are run on it. execute
 * stops at once on an empty destination list, then chekSign either passes or throws ECheckFailed,
 * so the two later checkers run only on a document whose signatures were accepted. The CheckDoc
 * and CheckDocAllSigns helpers are created lazily through protected getters, so subclasses can
 * supply their own.
 */
package com.priretec.courier.ext.process.checksigns;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckDoc;
import com.priretec.courier.process.CheckDocAllSigns;
import com.priretec.courier.process.CheckSignsForDestinations;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.OutgoingDocBlockingChecker;

import java.util.List;

/**
 * Класс проверки документа на подпись и наличие отправляемых получателей<p>
 * Дополнительно документ проверяется на блокировку для получателей
 * и на совместимость подписей с получателями.
 */
public class CheckSignedAndDestinations extends DocProcess {
    private OutgoingDocBlockingChecker outgoingDocBlockingChecker= new OutgoingDocBlockingChecker();
    private CheckSignsForDestinations signsForDestinationsChecker = new CheckSignsForDestinations();
    private CheckDocAllSigns checkDocAllSigns;
    private CheckDoc checkDoc;

    @Override
    public boolean execute(Doc doc) throws Exception {
        List<DocDestination> destinations= Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
        if(destinations.isEmpty()) throw new ECheckFailed("Не указаны получатели!");
        // The outgoing flag is set on every call, not only when the getter first creates the
        // checker, so an instance returned by an overriding getter is also put into outgoing mode.
        getCheckAllDocSigns().setOutcomingCall(true);
        boolean result= chekSign(doc);
        outgoingDocBlockingChecker.checkDocForBlocking(doc);
        signsForDestinationsChecker.checkSignsForCompatible(doc);
        return result;
    }

    private boolean chekSign(Doc doc) throws Exception{
        // Short-circuit order matters: CheckDoc runs only when the document is neither signed nor
        // checked, and the all-signs check below runs only if one of the three conditions held.
        boolean result= doc.isSigned() || doc.isChecked() || getCheckDoc().execute(doc);
        if(result) {
            getCheckAllDocSigns().execute(doc);
            // The outcome comes from the document's own all-signed state after the all-signs check
            // has run, not from that check's return value.
            result = doc.isAllSigned();
        }
        // Because of this throw, chekSign never returns false; a lack of signatures surfaces as
        // ECheckFailed and stops execute before the blocking checks.
        if(!result) throw new  ECheckFailed("Недостаточно подписей под документом!");

        return result;
    }

    /**
     * Процесс проверки основного документа
     * @return процесс проверки основного документа
     */
    protected CheckDoc getCheckDoc(){
        if(checkDoc==null){
            checkDoc=new CheckDoc();
        }
        return checkDoc;
    }

    /**
     * Процесс проверки документа всех подписей
     * @return процесс проверки документа всех подписей
     */
    protected CheckDocAllSigns getCheckAllDocSigns(){
        if(checkDocAllSigns==null){
            checkDocAllSigns=new CheckDocAllSigns();
            checkDocAllSigns.setOutcomingCall(true);
        }
        return checkDocAllSigns;
    }

}
