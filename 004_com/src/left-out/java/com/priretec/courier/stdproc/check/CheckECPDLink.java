/*
 * Extends the ЭЦПД tag check to the document that owns the content and to linked documents whose
 * type system name PensUtil.isExistSubTypeDoc accepts, running the inherited verifyFile on each of
 * their attached files. Every failure is recorded against the checked content dc, so messages
 * about linked files land on the original document.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.Iterator;

import ru.priretec.pens.PensUtil;

/**
 * Проверка наличия в файле с данными, тега ЭЦПД, включая связанные документы
 */
public class CheckECPDLink extends CheckECPD {
    public CheckECPDLink() {
        super("Проверка наличия в файле с данными, тега ЭЦПД, включая связанные документы");
    }

    @Override
    public void checkDoc(DocContent dc) throws ECheckFailed {
        // Attachments come from the owning document's content, not from dc.getAttaches() as in the
        // parent class.
        for (DocAttach da : dc.getOwnedDoc().getContent().getAttaches()) {
            File file;
            try {
                // Any exception while locating a data file aborts the check, so later attachments
                // and all links go unchecked.
                file = CommonUtils.getAttachDataFile(da);
            } catch (Exception e) {
                throw new ECheckFailed(e);
            }
            verifyFile(dc, file, da.getData().getTextParam(AttachParams.FileName));
        }
        // все связи документа
        for (Iterator it = dc.getLinkList().iterator(); it.hasNext(); ) {
            Link link = (Link) it.next();
            Doc doc = null;
            try {
                // If the lookup throws, the failure is reported and doc stays null, so that link
                // is skipped; a link yielding null is skipped without a message.
                doc = link.getLinkDoc();
            } catch (Exception e) {
                fail(dc, "Ошибка получения связанного документа !");
            }
            if (doc != null) {
                // Only linked documents of a recognized sub type are checked; others are passed
                // over.
                if (PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {
                    for (DocAttach da : doc.getContent().getAttaches()) {
                        // обработка файла сведений
                        File file;
                        try {
                            file = CommonUtils.getAttachDataFile(da);
                        } catch (Exception e) {
                            throw new ECheckFailed(e);
                        }
                        verifyFile(dc, file, da.getData().getTextParam(AttachParams.FileName));
                    }
                }
            }
        }
    }
}
