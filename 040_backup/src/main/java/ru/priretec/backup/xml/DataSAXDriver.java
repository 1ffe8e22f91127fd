/*
 * Writes stored data holders as XML through SAX events: one datalist element carrying the holder
 * class name, and an empty data element per holder. Each data element's params attribute is the
 * hex text of the holder's Java-serialized parameters. The iterator is consumed as elements are
 * emitted, so a second pass over the same driver yields an empty list.
 */
package ru.priretec.backup.xml;

import com.priretec.util.StringTools;
import com.priretec.util.xml.AbstractSAXDriver;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.backup.utils.DataHolder;

/**
 * Сохранение хранимых объектов в XML-формате
 */
public class DataSAXDriver extends AbstractSAXDriver implements TaskXMLTags {

    /**
     * Shared with the caller and advanced in place, never reset between runs.
     */
    private Iterator<? extends DataHolder> dataIterator;

    private String dataHolderClassName;

    public DataSAXDriver(Iterator<? extends DataHolder> _dataIterator, String _dataHolderClassName) {
        dataIterator = _dataIterator;
        dataHolderClassName = _dataHolderClassName;
    }

    /**
     * The params object is written with Java serialization and stored hex-encoded. If writing
     * fails, a SAXException is thrown.
     */
    protected Attributes createAttributes(DataHolder holder) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        // The ObjectOutputStream writes its stream header into this buffer when it is created,
        // before the params object.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(holder.getParams());
            attrs.addAttribute("", ATTR_PARAMS, ATTR_PARAMS, "CDATA", StringTools.toHexString(baos.toByteArray()));
        }
        catch (Exception ex) {
            throw new SAXException(ex);
        }
        return attrs;
    }

    protected void generateElement(DataHolder holder) throws SAXException {
        getContentHandler().startElement("", TAG_DATA, TAG_DATA, createAttributes(holder));
        getContentHandler().endElement("", TAG_DATA, TAG_DATA);
    }

    protected void generateDocument() throws SAXException {
        final AttributesImpl attrs = new AttributesImpl();
        // The holder class name goes on the list element once for the whole list, not on each data
        // element.
        attrs.addAttribute("", ATTR_CLASS_NAME, ATTR_CLASS_NAME, "CDATA", dataHolderClassName);
        getContentHandler().startElement("", TAG_DATA_LIST, TAG_DATA_LIST, attrs);
        while (dataIterator.hasNext()) {
            generateElement(dataIterator.next());
        }
        getContentHandler().endElement("", TAG_DATA_LIST, TAG_DATA_LIST);
    }

}
