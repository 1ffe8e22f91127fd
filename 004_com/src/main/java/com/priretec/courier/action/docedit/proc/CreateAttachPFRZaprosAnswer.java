/*
 * Builds a small XML request description from the content's SendDate, REGNUM and AttachFileName
 * fields and writes it to a temporary file. That file then becomes the data of the content's first
 * attachment. If the content has no attachment yet, a new one of the type named in
 * DOC_ATTACH_TYPE_DESC is created. Errors from either step are logged and not rethrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.xml.Dom;

public class CreateAttachPFRZaprosAnswer extends AbstractEditProc {

    private static final String ATTR_ZAPROSANSWER_DATESEND = "SendDate";
    private static final String ATTR_ZAPROSANSWER_REGNUM = "REGNUM";
    private static final String ATTR_ZAPROSANSWER_FILENAME = "AttachFileName";
    /**
     * Attachment type name looked up through AttachBuilder when a new attachment is needed.
     */
    private final String DOC_ATTACH_TYPE_DESC = "PFRзапросКвитанция";

    public CreateAttachPFRZaprosAnswer() {
        this("Формирование вложения запросКвитанция");
    }

    /**
     * The name is passed on to the base class; the no-argument constructor supplies the default
     * one.
     */
    public CreateAttachPFRZaprosAnswer(String name) {
        super(name);
    }

    public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {

        File zaprosFile = null;


        try {
            // If writing fails, zaprosFile stays null and the attachment step below still runs
            // with that value.
            zaprosFile = WriteZaprosXML(docContent);
        } catch (ParserConfigurationException ex) {
            Msg.logStackTrace(ex);
        } catch (TransformerException ex) {
            Msg.logStackTrace(ex);
        } catch (IOException ex) {
            Msg.logStackTrace(ex);
        }

        try {
            List<DocAttach> attachList = docContent.getAttachList();
            // Only the first existing attachment gets the new file; any further attachments keep
            // their data.
            if (!attachList.isEmpty()) {
                DocAttach attach = attachList.get(0);
                attach.setDataFile(zaprosFile);
            } else {
                AttachType type = AttachBuilder.getInstance().findAttachType(DOC_ATTACH_TYPE_DESC);
                // A fresh data object is created for the type and wrapped in a new attachment,
                // with a fixed file name and setRemoveSource(true).
                DocAttach docAttach = type.createAttach(type.createData());
                docAttach.setRemoveSource(true);
                docAttach.setDataFile(zaprosFile);
                docAttach.getData().setTextParam(AttachParams.FileName, "запросКвитанция.xml");
                // setAttach is used here rather than adding to a list.
                docContent.getAttaches().setAttach(docAttach);
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
        }
    }

    /**
     * Child order is fixed: send date, then registration number, then file name. Field values are
     * copied verbatim as text nodes.
     */
    private File WriteZaprosXML(DocContent docContent) throws ParserConfigurationException, TransformerException, IOException {
        Document doc = Dom.create();

        Element rootElement = doc.createElement("описаниеЗапроса");
        Element dateSend = doc.createElement("датаВремяОтправки");
        dateSend.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROSANSWER_DATESEND).getValue()));
        rootElement.appendChild(dateSend);

        Element codeUPFR = doc.createElement("регистрационныйНомерОрганизации");
        codeUPFR.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROSANSWER_REGNUM).getValue()));
        rootElement.appendChild(codeUPFR);

        Element fileName = doc.createElement("имяФайла");
        fileName.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROSANSWER_FILENAME).getValue()));
        rootElement.appendChild(fileName);

        // The root is attached to the document only after all three children are in place.
        doc.appendChild(rootElement);

        // A new temporary file is created on each call and the DOM is serialised into it.
        File file = CFile.createTempFileName("описаниеЗапроса", null);
        Dom.write(doc, file);

        return file;

    }
}
