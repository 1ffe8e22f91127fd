/*
 * Setters collect the named documents, the stylesheet location and string parameters. execute and
 * executeToFile both go through transform, which builds the XML source in toXml and applies the
 * stylesheet to it. Only execute reads the result back, and fill then copies the field values and
 * table rows into the target given to the one-argument addDocument. Documents keep their insertion
 * order, so they appear in the XML source in the order they were added.
 */
package com.priretec.courier.ext.oapi.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.Table;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XSLT document builder. The added documents are written as one XML source
 * (documents/document[@name] with field[@name] and table[@name]/row/cell[@name]), the rule
 * stylesheet in the XSLT folder runs over it with the added parameters, and its result
 * (a document element of the same form) fills the target document.
 */
public class Builder {

    private static final String TARGET = "target";

    /**
     * Defaults to the working directory; the rule file is resolved against it, and ruleXSLT has no
     * default.
     */
    private String pathXSLT = ".";

    private String ruleXSLT;

    /**
     * When set, transform asks for the Saxon factory by class name, so that class must be on the
     * classpath.
     */
    private boolean useSaxon;

    private Document target;

    private final Map<String, Document> documents = new LinkedHashMap<String, Document>();

    private final Map<String, Map<String, int[]>> selectedRows = new HashMap<String, Map<String, int[]>>();

    /**
     * Parameters are passed to the transformer in the order they were added; adding a name again
     * replaces its value.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void setUseSaxon(boolean useSaxon) {
        this.useSaxon = useSaxon;
    }

    public void setPathXSLT(String pathXSLT) {
        this.pathXSLT = pathXSLT;
    }

    public void setRuleXSLT(String ruleXSLT) {
        this.ruleXSLT = ruleXSLT;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** Adds the target document: the one the result fills. */
    public void addDocument(Document target) {
        this.target = target;
        documents.put(TARGET, target);
    }

    public void addDocument(String name, Document document) {
        addDocument(name, document, null);
    }

    /** Adds a source document; of a table named in selectedRows only those rows are written. */
    public void addDocument(String name, Document document, Map<String, int[]> selectedRows) {
        // Adding under an existing name replaces that document but keeps its place in the map, and
        // a row selection stored earlier under that name stays unless a new one is given.
        documents.put(name, document);
        if (selectedRows != null) {
            this.selectedRows.put(name, selectedRows);
        }
    }

    /** Runs the stylesheet and fills the target document from its result. */
    public void execute() throws Exception {
        DOMResult result = new DOMResult();
        transform(result);
        Node node = result.getNode();
        // A DOMResult given no node receives a new DOM Document from the transformer, so its
        // document element is used; a node that is already an element is used as it stands.
        Element root = node instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) node).getDocumentElement() : (Element) node;
        // Without a target document or a result element, nothing is written back.
        if (target != null && root != null) {
            fill(target, root);
        }
    }

    /** Runs the stylesheet and writes its result to the file. */
    public void executeToFile(File file) throws Exception {
        transform(new StreamResult(file));
    }

    private void transform(Result result) throws Exception {
        TransformerFactory factory = useSaxon
                ? TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", null)
                : TransformerFactory.newInstance();
        // The stylesheet is compiled anew on every call, so changes to the rule file apply to the
        // next run.
        Transformer transformer = factory.newTransformer(new StreamSource(new File(pathXSLT, ruleXSLT)));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            transformer.setParameter(parameter.getKey(), parameter.getValue());
        }
        transformer.transform(new DOMSource(toXml()), result);
    }

    private org.w3c.dom.Document toXml() throws Exception {
        org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = xml.createElement("documents");
        xml.appendChild(root);
        for (Map.Entry<String, Document> entry : documents.entrySet()) {
            Document document = entry.getValue();
            Map<String, int[]> rows = selectedRows.get(entry.getKey());
            Element element = xml.createElement("document");
            element.setAttribute("name", entry.getKey());
            element.setAttribute("id", "" + document.getId());
            element.setAttribute("type", document.getType());
            root.appendChild(element);
            for (String name : document.getContent().getFields().getNames()) {
                Element field = xml.createElement("field");
                field.setAttribute("name", name);
                field.setTextContent(document.getField(name).getStringValue());
                element.appendChild(field);
            }
            for (String name : document.getContent().getTables().getNames()) {
                Table table = document.getTable(name);
                Element tableElement = xml.createElement("table");
                tableElement.setAttribute("name", name);
                element.appendChild(tableElement);
                // Only the tables listed in this document's selection are limited; every other
                // table writes all its rows.
                int[] selected = rows != null ? rows.get(name) : null;
                int count = selected != null ? selected.length : table.getCountRows();
                for (int i = 0; i < count; i++) {
                    // The index attribute keeps the table's own row number, so a selection {4, 1}
                    // writes row 4 and then row 1, with index 4 and 1.
                    int index = selected != null ? selected[i] : i;
                    Element row = xml.createElement("row");
                    row.setAttribute("index", "" + index);
                    tableElement.appendChild(row);
                    for (String column : table.getColumns()) {
                        Element cell = xml.createElement("cell");
                        cell.setAttribute("name", column);
                        cell.setTextContent(table.getCell(column, index).getStringValue());
                        row.appendChild(cell);
                    }
                }
            }
        }
        return xml;
    }

    private void fill(Document document, Element root) throws Exception {
        for (Element field : children(root, "field")) {
            // A field the result names but getField returns null for is skipped.
            Field target = document.getField(field.getAttribute("name"));
            if (target != null) {
                target.setStringValue(field.getTextContent());
            }
        }
        for (Element tableElement : children(root, "table")) {
            Table table = document.getTable(tableElement.getAttribute("name"));
            if (table == null) {
                continue;
            }
            Element[] rows = children(tableElement, "row");
            // The table takes the result's row count before filling, so rows beyond it are
            // dropped, and cells a row leaves out are not written.
            table.setCountRows(rows.length);
            for (int i = 0; i < rows.length; i++) {
                for (Element cell : children(rows[i], "cell")) {
                    // Rows are filled by their position in the result, not by their index
                    // attribute.
                    table.getCell(cell.getAttribute("name"), i).setStringValue(cell.getTextContent());
                }
            }
        }
    }

    /**
     * Only direct child elements with the name count; text nodes and deeper elements are skipped.
     */
    private static Element[] children(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                list.add((Element) nodes.item(i));
            }
        }
        return list.toArray(new Element[0]);
    }
}
