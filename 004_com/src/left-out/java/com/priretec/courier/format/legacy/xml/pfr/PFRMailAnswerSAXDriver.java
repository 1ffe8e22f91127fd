/*
 * Builds a receipt-confirmation document as SAX events. It reuses PFRMailDescriptionSAXDriver's
 * generateIdMail and generateMailAttachList but replaces the root element and the signature
 * section. The root holds the generation timestamp, then the mail id, then the body signatures,
 * then the attachment list, in that order. The bytes of each signature are read from the given
 * archive, using the file names listed in signData.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;

import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.core.Zip;
import ru.priretec.pens.PensUtil;

public class PFRMailAnswerSAXDriver extends PFRMailDescriptionSAXDriver {

    private ZipFile zip;

    /**
     * конструктор для формирования описания письма с ответным подтверждением получения
     *
     * @param zipFile архив, куда уложены файлы подписей, определяемые из signData
     */
    public PFRMailAnswerSAXDriver(String subjectMail, List signData, Org org, List pfrDocList, String idMail, ZipFile zipFile) {
        // The superclass takes two values that this driver does not supply, and passes null for
        // both. The signatures instead come from the archive field below.
        super(subjectMail, null, signData, org, pfrDocList, idMail, null);
        // The archive is read during generateDocument, not here, so it must stay open until
        // generation finishes.
        this.zip = zipFile;
    }

    @Override
    protected void generateDocument() throws SAXException {
        Attributes atts = new AttributesImpl();
        // начало письма
        getContentHandler().startElement("", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", atts);
        {
            // дата получения
            getContentHandler().startElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", atts);
            {
                // As in the description driver, the timestamp is the moment of generation, not a
                // value passed in.
                Date date = new Date();
                String text = PensUtil.ATTR_DATE_TIME_XML.format(date);
                getContentHandler().characters(text.toCharArray(), 0, text.toCharArray().length);
            }
            getContentHandler().endElement("", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f");
            //Идентификатор принятого письма
            generateIdMail(atts);
            // подпись тела
            generateMailSign(atts);
            // список приложений
            generateMailAttachList(atts);
        }
        getContentHandler().endElement("", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f");
    }


    /**
     * Подпись тела письма
     */
    @Override
    protected void generateMailSign(Attributes atts) throws SAXException {
        // подписи тела письма
        getContentHandler().startElement("", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", atts);

        // начало реестра подписей
        getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", atts);
        // перебираем все подписи
        for (Object signObj : signData) {
            // Every signData entry must be a PFRSign. Signatures are written in list order, and an
            // empty list gives an empty signatures element.
            PFRSign pfrSign = (PFRSign) signObj;
            byte[] content = null;
            try {
                // Reads the archive entry whose name is the signature's file name.
                content = Zip.read(zip, pfrSign.getFileName());
            } catch (Exception ex) {
                // Any read failure, including a missing entry, is wrapped in a SAXException and
                // ends generation. Elements already opened stay unclosed, so the output is
                // incomplete.
                throw new SAXException("?????? ??? ????????? ??????? ?? ??????", ex);
            }
            // The inherited createSignElement receives the raw bytes together with the signature
            // type and writes one signature element.
            createSignElement(content, pfrSign.getType());
        }

        // конец реестра подписей
        getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u043f\u043e\u0434\u043f\u0438\u0441\u0438");
        // конец тела письма
        getContentHandler().endElement("", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430", "\u0442\u0435\u043b\u043e\u041f\u0438\u0441\u044c\u043c\u0430");
    }
}
