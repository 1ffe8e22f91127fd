package com.priretec.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/**
 * Вычисление выражений XPath над XML-источником (через Saxon).
 */
public class XPathTools {

    private XPathTools() {
    }

    /**
     * Вычислить выражение над документом.
     *
     * @param source документ,
     * @param query  выражение XPath.
     * @return элементы результата по порядку: атомарные значения - как объекты Java
     *         (xs:boolean - Boolean, строки - String...), узлы - как XdmNode.
     */
    public static List<Object> evaluateXPathQuery(Source source, String query) throws SaxonApiException {
        Processor processor = new Processor(false);
        XdmNode document = processor.newDocumentBuilder().build(source);
        XdmValue value = processor.newXPathCompiler().evaluate(query, document);
        List<Object> result = new ArrayList<Object>();
        for (XdmItem item : value) {
            result.add(item.isAtomicValue() ? ((XdmAtomicValue) item).getValue() : item);
        }
        return result;
    }
}
