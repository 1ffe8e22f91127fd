/*
 * Turns one document into SAX events on the content handler, so whatever consumes the events
 * receives the document as XML. generateDocElement fixes the order: the document element with
 * type, ID, creator and formatted creation date, then fieldlist (plain fields, then tables), then
 * attachments with encoded data. Signed documents then get their signatures, a legacy sign block
 * first and the individual signs after it. Links, reloaded into the content, come last. The
 * correspondent given to the constructor filters signatures: when null every sign is written,
 * otherwise only those whose algorithm and format equal the correspondent's exchange agreement.
 * The date format and encoder belong to the instance and are used without locking.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkField;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.bin2ascii.CharacterEncoder;
import com.priretec.util.bin2ascii.HexEncoder;
import com.priretec.util.xml.AbstractSAXDriver;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Класс предназначен для сериализации документа
 * в формате Courier XML.
 */
abstract class DocSAXDriver extends AbstractSAXDriver implements DocXMLTags {
    /** Формат даты для сериализации */
    protected DateFormat df;
    /** Корреспондент, для которого формируются документы */
    private final Org correspondent;
    /**
     * Hex encoder used both for streaming attachment data and for signature bytes; its encoding
     * name goes into the bin2ascii attribute of attdata.
     */
    private CharacterEncoder encoder;

    protected DocSAXDriver(Org correspondent, String dateFormat) {
        this.correspondent = correspondent;
        // df formats the created attribute of every document element.
        df = new SimpleDateFormat(dateFormat);
        this.encoder = new HexEncoder();
    }

    /**
     * Сгенерировать тэг <TT>field</TT> с заданным полем
     * @param name имя поля
     * @param value значение поля
     * @throws SAXException ошибка записи документа
     */
    protected void generateField(String name, String value) throws SAXException {
        // The value becomes the element text through toCharArray, so it must not be null.
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", ATTR_FIELD_NAME, ATTR_FIELD_NAME, "CDATA", name);
        getContentHandler().startElement("", TAG_FIELD, TAG_FIELD, attrs);
        char c[] = value.toCharArray();
        getContentHandler().characters(c, 0, c.length);
        getContentHandler().endElement("", TAG_FIELD, TAG_FIELD);
    }

    /**
     * Сгенерировать таблицу документа
     * @param table таблица для сериализации
     * @throws SAXException ошибка записи документа
     */
    private void generateTableField(IDocTable table) throws SAXException {
        // Emits the table as a field element named after the table, holding one empty row element
        // per row, with each non-empty cell as an attribute named after its column. The enclosing
        // field element is opened lazily at the first row that has at least one attribute, so a
        // table whose cells are all null or empty produces no output. Unlike the signing text,
        // cell values are not trimmed and columns keep the order columnNames returns.
        boolean tagSet = false;
        String[] colNames = table.columnNames();
        for (int row = 0; row < table.getRowCount(); row++) {
            AttributesImpl rowAttrs = new AttributesImpl();
            for (int column = 0; column < colNames.length; column++) {
                Object value = table.getValue(row, colNames[column]);
                if (value != null) {
                    TableColumnType t = table.getColumnType(colNames[column]);
                    String svalue = t.object2String(value);
                    if(svalue.length() > 0)
                        rowAttrs.addAttribute("", colNames[column], colNames[column], "CDATA", svalue);
                }
            }
            if(rowAttrs.getLength() > 0) {
                if (!tagSet) {
                    AttributesImpl attrs = new AttributesImpl();
                    attrs.addAttribute("", ATTR_FIELD_NAME, ATTR_FIELD_NAME, "CDATA", table.getName());
                    getContentHandler().startElement("", TAG_FIELD, TAG_FIELD, attrs);
                    tagSet = true;
                }
                getContentHandler().startElement("", TAG_TABLE_ROW, TAG_TABLE_ROW, rowAttrs);
                getContentHandler().endElement("", TAG_TABLE_ROW, TAG_TABLE_ROW);
            }
        }
        // Closes the field element only if it was opened, keeping start and end events balanced.
        if (tagSet)
            getContentHandler().endElement("", TAG_FIELD, TAG_FIELD);
    }

    /**
     * Сгенерировать список полей и таблиц документа
     * @param cont содержимое документа
     * @throws SAXException ошибка записи документа
     */
    private void generateFields(DocContent cont) throws SAXException {
        getContentHandler().startElement("", TAG_FIELD_LIST, TAG_FIELD_LIST, EMPTY_ATTRIBUTES);

        // Сохранение полей
        DocFieldContent fcont = cont.getFields();
        // Only persistent fields with a non-zero-length value are written; the value is not
        // trimmed, so a whitespace-only value is still emitted.
        Iterator fieldIt = fcont.iterator();
        while (fieldIt.hasNext()) {
            DocField field = (DocField) fieldIt.next();
            if (!field.isPersistent())
                continue;
            String fval = field.getValue();
            if (fval.length() == 0)
                continue;
            generateField(field.getName(), fval);
        }
        // Сохранение таблиц
        DocTableContent tcont = cont.getTables();
        Iterator tableIt = tcont.iterator();
        // Tables follow the plain fields inside the same fieldlist element, each handled by
        // generateTableField.
        while (tableIt.hasNext()) {
            IDocTable table = (IDocTable) tableIt.next();
            generateTableField(table);
        }
        getContentHandler().endElement("", TAG_FIELD_LIST, TAG_FIELD_LIST);
    }

    /**
     * Обёртка, транслирующая записываемые данные обработчику SAX
     */
    protected class ContentWriter extends Writer {
        public void write(char[] c, int off, int len) throws IOException {
            try {
                getContentHandler().characters(c, off, len);
            } catch (SAXException ex) {
                throw new IOException(ex.toString());
            }
        }

        public void flush() {
        }

        public void close() {
        }
    }

    /**
     * Сгенерировать вложение для документа
     * @param attach вложение документа
     * @param docID идентификатор документа в базе данных
     * @throws SAXException ошибка записи документа
     */
    protected void generateAttach(DocAttach attach, int docID) throws SAXException {
        AttributesImpl attachAttrs = new AttributesImpl();
        attachAttrs.addAttribute("",
                                 ATTR_ATTACH_TYPE,
                                 ATTR_ATTACH_TYPE,
                                 "CDATA",
                                 attach.getAttachType().getSystemName());
        getContentHandler().startElement("", TAG_ATTACH, TAG_ATTACH, attachAttrs);

        // Parameters are the map's keys and are written in its iteration order; those not marked
        // viewable are skipped, and each value is written through toString.
        Map params = attach.getParams();
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            AttachParam p = (AttachParam)it.next();
            if (!p.isViewable())
                continue;
            generateField(p.getSystemName(), params.get(p).toString());
        }

        AttributesImpl adataAttrs = new AttributesImpl();
        // The attribute records the name of the encoder that produces the data text below.
        adataAttrs.addAttribute("", ATTR_BIN_TO_ASCII, ATTR_BIN_TO_ASCII, "CDATA", encoder.getEncodingName());
        getContentHandler().startElement("", TAG_ATTACH_DATA, TAG_ATTACH_DATA, adataAttrs);

        try {
            // BufferedWriter holds encoded characters, and writer.close in the finally block
            // flushes them into ContentWriter. It must therefore run before the attdata end tag is
            // emitted, or the tail of the data would fall outside the element.
            Writer writer = new BufferedWriter(new ContentWriter());
            try {
                InputStream ais = attach.getDataStream(docID);
                // A null stream leaves the attdata element with no text.
                if (ais != null) {
                    try {
                        // Кодирование данных вложения
                        encoder.encodeBuffer(ais, writer);
                    } finally {
                        ais.close();
                    }
                }
            } finally {
                writer.close();
            }
        } catch (Exception ex) {
            // Any failure while reading or encoding is wrapped in a SAXException with the original
            // kept as its cause.
            throw (SAXException)new SAXException("Ошибка чтения вложения").initCause(ex);
        }
        getContentHandler().endElement("", TAG_ATTACH_DATA, TAG_ATTACH_DATA);
        getContentHandler().endElement("", TAG_ATTACH, TAG_ATTACH);
    }

    /**
     * Сгенерировать вложения для документа
     * @param cont содержимое документа
     * @param docID идентификатор документа в базе данных
     * @throws SAXException ошибка записи документа
     */
    private void generateAttachments(DocContent cont, int docID) throws SAXException {
        Iterator it = cont.getAttaches().iterator();
        while (it.hasNext()) {
            generateAttach((DocAttach)it.next(), docID);
        }
    }

    /**
     * Сгенерировать описание ключа подписи
     * @param key ключ подписи
     * @throws SAXException ошибка записи документа
     */
    private void generateSignKey(SignKey key) throws SAXException {
        // The provider attribute appears only when the algorithm reports one; the algorithm name
        // and key reference are always written, and the key's name becomes the element text.
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", ATTR_SIGNKEY_ALG, ATTR_SIGNKEY_ALG, "CDATA", key.getSignAlgorithm().getAlgName());
        String provider = key.getSignAlgorithm().getProvider();
        if (provider != null)
            attrs.addAttribute("", ATTR_SIGNKEY_PROVIDER, ATTR_SIGNKEY_PROVIDER, "CDATA", provider);
        attrs.addAttribute("", ATTR_SIGNKEY_KEYID, ATTR_SIGNKEY_KEYID, "CDATA", key.getPublicKeyRef());

        getContentHandler().startElement("", TAG_SIGN_KEY, TAG_SIGN_KEY, attrs);
        char c[] = key.getName().toCharArray();
        getContentHandler().characters(c, 0, c.length);
        getContentHandler().endElement("", TAG_SIGN_KEY, TAG_SIGN_KEY);
    }

    /**
     * Сгенерировать данные подписи
     * @param data данные подписи
     * @throws SAXException ошибка записи документа
     */
    private void generateSignData(byte[] data) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", ATTR_BIN_TO_ASCII, ATTR_BIN_TO_ASCII, "CDATA", "Hex");
        getContentHandler().startElement("", TAG_SIGN_DATA, TAG_SIGN_DATA, attrs);
        // The signature bytes are encoded with the instance encoder into one text block.
        char c[] = encoder.encodeBuffer(data).toCharArray();
        getContentHandler().characters(c, 0, c.length);
        getContentHandler().endElement("", TAG_SIGN_DATA, TAG_SIGN_DATA);
    }

    /**
     * Writes one sign element with its children in a fixed order: timestamp, signformat, signkey,
     * signdata.
     */
    private void generateSign(Doc doc, Sign sign) throws SAXException {
        getContentHandler().startElement("", TAG_SIGN, TAG_SIGN, EMPTY_ATTRIBUTES);
        generateSignDate(doc, sign);
        generateSignFormat(sign.getSignFormat());
        SignKey key = sign.getSignKey();
        generateSignKey(key);
        generateSignData(sign.getData());
        getContentHandler().endElement("", TAG_SIGN, TAG_SIGN);
    }

    private void generateSignDate(Doc doc, Sign sign) throws SAXException {
        try {
            // A sign without its own date falls back to the document's last modification date.
            Date date = sign.getDate();
            if (date == null)
                date = doc.getLastModifyDate();
            getContentHandler().startElement("", TAG_SIGN_TIMESTAMP, TAG_SIGN_TIMESTAMP, EMPTY_ATTRIBUTES);
            getContentHandler().startElement("", TAG_SIGN_TIMESTAMP_DATE, TAG_SIGN_TIMESTAMP_DATE,
                                             EMPTY_ATTRIBUTES);
            // A new SimpleDateFormat on each call, so nothing is shared between threads; the same
            // instance is then re-patterned for the time part, which yields hours, minutes,
            // seconds, milliseconds and a numeric zone offset such as +0300.
            SimpleDateFormat sdf = new SimpleDateFormat(SIGN_TIMESTAMP_DATE_PATTERN);
            char[] c = sdf.format(date).toCharArray();
            getContentHandler().characters(c, 0, c.length);
            getContentHandler().endElement("", TAG_SIGN_TIMESTAMP_DATE, TAG_SIGN_TIMESTAMP_DATE);

            getContentHandler().startElement("", TAG_SIGN_TIMESTAMP_TIME, TAG_SIGN_TIMESTAMP_TIME,
                                             EMPTY_ATTRIBUTES);
            sdf.applyPattern(SIGN_TIMESTAMP_TIME_PATTERN);
            c = sdf.format(date).toCharArray();
            getContentHandler().characters(c, 0, c.length);
            getContentHandler().endElement("", TAG_SIGN_TIMESTAMP_TIME, TAG_SIGN_TIMESTAMP_TIME);
            getContentHandler().endElement("", TAG_SIGN_TIMESTAMP, TAG_SIGN_TIMESTAMP);
        } catch (NoSuchMethodError ex) {
            // ignore
        }
    }

    private void generateSignFormat(SignFormat signFormat) throws SAXException {
        getContentHandler().startElement("", TAG_SIGN_FORMAT, TAG_SIGN_FORMAT, EMPTY_ATTRIBUTES);
        char[] c = signFormat.getSystemName().toCharArray();
        getContentHandler().characters(c, 0, c.length);
        getContentHandler().endElement("", TAG_SIGN_FORMAT, TAG_SIGN_FORMAT);
    }

    private void generateSigns(Doc doc, List signs) throws SAXException {
        if (correspondent == null) {
            Iterator it = signs.iterator();
            while (it.hasNext()) {
                Sign sign = (Sign)it.next();
                generateSign(doc, sign);
            }
        } else {
            generateNormalSignsWithChecks(doc, signs);
        }
    }

    /**
     * Reads the algorithm and format from the correspondent's exchange agreement once, then writes
     * only signs matching both by equals. Non-matching signs are dropped silently, so a signed
     * document can end up with no sign element.
     */
    private void generateNormalSignsWithChecks(Doc doc, List signs) throws SAXException {
        SignAlgorithm signAlgorithm = correspondent.getExchangeAgreement().getSignAlgorithm();
        SignFormat signFormat = correspondent.getExchangeAgreement().getSignFormat();
        Iterator it = signs.iterator();
        while (it.hasNext()) {
            Sign sign = (Sign)it.next();
            if (sign.getSignAlgorithm().equals(signAlgorithm) && sign.getSignFormat().equals(signFormat))
                generateSign(doc, sign);
        }
    }

    /**
     * Сгенерировать связь документа
     * @param link связь документа
     * @throws SAXException ошибка записи документа
     */
    private void generateLink(Link link) throws SAXException {
        getContentHandler().startElement("", TAG_LINK, TAG_LINK, EMPTY_ATTRIBUTES);
        // Link fields are visited in the fixed order of LinkField.getNames, and only those with a
        // non-null string value become field elements inside the link element.
        String[] names = LinkField.getNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            LinkField field = link.getField(name);
            String value = field.getValueString();
            if (value != null)
                generateField(name, value);
        }
        getContentHandler().endElement("", TAG_LINK, TAG_LINK);
    }

    /**
     * Сгенерировать связи документа
     * @param cont содержимое документа
     * @throws SAXException ошибка записи документа
     */
    private void generateLinks(DocContent cont) throws SAXException {
        List links = cont.getLinkList();
        for (Iterator i = links.iterator(); i.hasNext();) {
            Link link = (Link)i.next();
            // Feedback links and links whose getRemove is non-null are not written.
            if (link.isFeedback())
                continue;
            if (link.getRemove() != null)
                continue;
            generateLink(link);
        }
    }

    /**
     * Сформировать атрибуты элемента документа
     * @param doc документ
     * @throws SAXException ошибка записи документа
     */
    protected Attributes createDocAttributes(Doc doc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", ATTR_DOC_TYPE, ATTR_DOC_TYPE, "CDATA", doc.getType().getSystemName());
        // The id attribute is the creator-side ID as a decimal string, the same value as the id
        // line of the signing text.
        attrs.addAttribute("", ATTR_DOC_ID, ATTR_DOC_ID, "CDATA", doc.getDBCreatorID() + "");
        attrs.addAttribute("", ATTR_DOC_CREATOR, ATTR_DOC_CREATOR, "CDATA", doc.getOrg().getSystemName());
        // created uses the pattern given to the constructor, not the fixed yyyyMMdd of the signing
        // text.
        attrs.addAttribute("", ATTR_DOC_CREATED, ATTR_DOC_CREATED, "CDATA", df.format(doc.getCreateDate()));
        return attrs;
    }

    protected void generateDocElement(Doc doc) throws SAXException {
        getContentHandler().startElement("", TAG_DOC, TAG_DOC, createDocAttributes(doc));
        DocContent cont = doc.getContent();
        generateFields(cont);
        generateAttachments(cont, doc.getDBID());
        // Signatures are read only for signed documents; failures while loading the sign block or
        // sign list become a SAXException with the cause kept.
        if (doc.isSigned()) {
            try {
                generateLegacySigns(SignBlock.getSignBlock(doc));
                generateSigns(doc, Sign.getSignList(doc));
            } catch (Exception ex) {
                throw (SAXException)new SAXException("Ошибка чтения подписей документа").initCause(ex);
            }
        }
        try {
            // The link list is reloaded from Link.getLinkList and stored into the document content
            // before it is written, so the content passed in is changed and any links set on it
            // earlier are replaced.
            cont.setLinkList(Link.getLinkList(doc));
        } catch (Exception ex) {
            throw (SAXException)new SAXException("Ошибка чтения списка связей документа").initCause(ex);
        }
        generateLinks(cont);
        getContentHandler().endElement("", TAG_DOC, TAG_DOC);
    }

    /**
     * When the block is null no signblock element is written; otherwise the same correspondent
     * rule as for individual signs applies.
     */
    private void generateLegacySigns(SignBlock signBlock) throws Exception {
        if (signBlock != null) {
            if (correspondent == null) {
                generateLegacySign(signBlock);
            } else {
                generateLegacySignsWithChecks(signBlock);
            }
        }
    }

    private void generateLegacySignsWithChecks(SignBlock signBlock) throws SAXException {
        SignAlgorithm signAlgorithm = correspondent.getExchangeAgreement().getSignAlgorithm();
        SignFormat signFormat = correspondent.getExchangeAgreement().getSignFormat();
        if (signBlock.getSignAlgorithm().equals(signAlgorithm) && signBlock.getSignFormat().equals(signFormat))
            generateLegacySign(signBlock);
    }

    /**
     * The legacy block carries only the algorithm name as attribute, an optional firstline element
     * (left out when null) and the encoded signature data.
     */
    private void generateLegacySign(SignBlock signBlock) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", ATTR_SIGNKEY_ALG, ATTR_SIGNKEY_ALG, "CDATA", signBlock.getSignAlgorithm().getAlgName());
        getContentHandler().startElement("", TAG_SIGN_BLOCK, TAG_SIGN_BLOCK, attrs);

        generateFirstLine(signBlock.getFirstLine());
        generateSignData(signBlock.getData());

        getContentHandler().endElement("", TAG_SIGN_BLOCK, TAG_SIGN_BLOCK);
    }

    private void generateFirstLine(String firstLine) throws SAXException {
        if(firstLine != null) {
            getContentHandler().startElement("", TAG_FIRST_LINE, TAG_FIRST_LINE, EMPTY_ATTRIBUTES);
            char[] firstLineChars = firstLine.toCharArray();
            getContentHandler().characters(firstLineChars, 0, firstLineChars.length);
            getContentHandler().endElement("", TAG_FIRST_LINE, TAG_FIRST_LINE);
        }
    }
}
