/*
 * Builds a new document from a source document by following an XML creator configuration. The
 * configuration element is found by creator name in a file, DOM document or element, or by
 * destination and source type in the file named by the session's "CreatorDoc" property. The new
 * document is created through a "New" or "Copy" fill group and linked to the source. Then each
 * child rule (field, attribute, query, querydoc, nested creator) writes values into it. Row
 * selection is shared instance state: callers may fix source rows beforehand, and query loops set
 * the destination row while they run, so one instance should handle one creation at a time.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.util.DBMS;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreatorNewDoc {
    /**
     * Element names recognised in the configuration, compared case-sensitively with equals.
     */
    private final String TAG_ATTRIBUTE = "attribute";
    private final String TAG_CLASS = "class";
    private final String TAG_COLUMN = "column";
    private final String TAG_CREATOR = "creator";    
    private final String TAG_DOCUMENT = "document";    
    private final String TAG_FIELD = "field";
    private final String TAG_LINK = "link";
    private final String TAG_PARAM = "param";
    private final String TAG_QUERY = "query";
    private final String TAG_QUERYDOC = "querydoc";
    private final String TAG_SOURCE = "source";
    private final String TAG_SOURCE_CLASS = "source-class";
    private final String TAG_TEXT = "text";
    /**
     * Attribute names read from configuration elements; a missing DOM attribute reads as an empty
     * string, not null.
     */
    private final String ATTR_COPY = "copy";
    private final String ATTR_LINK = "link";
    private final String ATTR_NAME = "name";
    private final String ATTR_ROWS = "rows";
    private final String ATTR_SOURCE = "source";
    private final String ATTR_TYPE = "type";

    /**
     * package and proc on a class or source-class element are joined into the class name of the
     * field-value procedure.
     */
    private final String ATTR_PACKAGE = "package";
    private final String ATTR_PROC = "proc";
    
    /**
     * file on a nested creator element names another XML file in which to search for the included
     * creator.
     */
    private final String ATTR_FILE = "file";

    StringBuffer msg = new StringBuffer();
    
    /**
     * -1 means no fixed destination row. loadQuery and loadQueryDoc set this to the current
     * result-row index, and FieldInfo.getRow then uses it for destination specs in place of any
     * ":row" suffix.
     */
    int rowInDestTable = -1;
    /**
     * When >= 0, source specs read this row instead of their own. rowsInSrcTable instead lists the
     * source rows to copy, in order, into destination rows 0..n-1.
     */
    int rowInSrcTable = -1;    
    int[] rowsInSrcTable;
    
    /**
     * Clears the row list so the two selections never apply together; for example, after
     * setRowInSourceDoc(3) a source spec "items.price" reads row 3.
     */
    public void setRowInSourceDoc(int row) {
        rowInSrcTable = row;
        rowsInSrcTable = null;
    }
    
    /**
     * Clears the single row. With rows {4, 7}, a whole-column copy writes source row 4 into
     * destination row 0 and source row 7 into row 1.
     */
    public void setRowsInSourceDoc(int[] rows) {
        rowInSrcTable = -1;
        rowsInSrcTable = rows;
    }
    
    /**
     * The name is matched exactly against the name attribute of creator elements at any depth, and
     * the creator's type attribute gives the destination type's system name.
     */
    public Doc createNewDoc(
        String nameCreator, Doc srcDoc, String configFile) throws Exception {
            
        return createNewDoc(
            srcDoc, seekDocumentInfo(nameCreator, configFile));
    }

    public Doc createNewDoc(
        String nameCreator, Doc srcDoc, File configFile) throws Exception {

        return createNewDoc(
            srcDoc, 
            seekDocumentInfo(nameCreator, configFile));
    }

    public Doc createNewDoc(
        String nameCreator, Doc srcDoc, Document xdoc) throws Exception {
        
        return createNewDoc(
            srcDoc, 
            seekDocumentInfo(nameCreator, xdoc));
    }
    
    public Doc createNewDoc(
        String nameCreator, Doc srcDoc, Element xnode) throws Exception {
        
        return createNewDoc(
            srcDoc, 
            seekDocumentInfo(nameCreator, xnode));
    }

    /**
     * Picks the first document element whose type and source attributes match the two system
     * names, ignoring case. With no match it passes null, so the result is a bare new document
     * with no links and no rule-filled fields.
     */
    public Doc createNewDoc(
        DocType destType, Doc srcDoc) throws Exception {

        Element xnode = seekDocumentInfo(destType, srcDoc.getType());
        return createNewDoc(destType, srcDoc, xnode);
    }
    
    /**
     * The order matters: the fill group first sets defaults, links are added next, and the
     * configured rules run last, so they overwrite the defaults.
     */
    public Doc createNewDoc(
        DocType destType, Doc srcDoc, Element xnode) throws Exception {

        Doc destDoc;
        if (xnode != null) {
            // Boolean.valueOf is true only for "true" in any case; a missing attribute reads as ""
            // and selects createDoc.
            boolean copy = Boolean.valueOf(xnode.getAttribute(ATTR_COPY));
            destDoc = copy 
                ? createCopy(destType, srcDoc)
                : createDoc(destType);
                
            // A non-empty link attribute takes precedence, and link elements are then ignored.
            // getElementsByTagName searches all descendants, so link elements inside nested rules
            // count too.
            String linkName = xnode.getAttribute(ATTR_LINK);
            if (linkName != null && linkName.length() > 0) {
                addLink(destDoc, srcDoc, linkName);
            } else {
                NodeList xList = xnode.getElementsByTagName(TAG_LINK);
                int len = xList.getLength();
                for (int i = 0; i < len; i++) {
                    Element xLink = (Element) xList.item(i);
                    linkName = xLink.getAttribute(ATTR_TYPE);
                    // An absent type attribute yields "", which addLink skips through its length
                    // check.
                    if (linkName != null) {
                        addLink(destDoc, srcDoc, linkName.trim());
                    }
                }
            }
            loadInfo(xnode, destDoc, srcDoc);
        } else {
            destDoc = createDoc(destType);
        }
        return destDoc;
    }
    
    /**
     * Applies a configuration's rules to an existing document, without creating it or adding
     * links.
     */
    public void fillDoc(Doc destDoc, Doc srcDoc, Element xnode) throws Exception {
        loadInfo(xnode, destDoc, srcDoc);
    }
    
    /**
     * The creator's type attribute is resolved to a DocType through the session's type manager
     * before the shared creation path runs.
     */
    private Doc createNewDoc(Doc srcDoc, Element xnode) throws Exception {

            DocType destType = Session.getCoreManager().getDocTypeManager()
                .getTypeForSystem(xnode.getAttribute(ATTR_TYPE));
            return createNewDoc(destType, srcDoc, xnode);
    }

    /**
     * Runs the "New" fill group over the fresh content. Any exception from looking up or running
     * the group is swallowed, so the document comes back as constructed.
     */
    private Doc createDoc(DocType destType) {
        Doc destDoc = new Doc(destType);
        try {
            FillGroupManager.getInstance()
                .getFillGroup(destType, "New")
                .processDoc(destDoc.getContent());
        } catch (Exception ex) {
            
        }
        return destDoc;
    }
    
    /**
     * Runs the "Copy" fill group instead of "New", with the same swallowed exceptions; values from
     * srcDoc arrive only through the later loadInfo rules.
     */
    private Doc createCopy(DocType destType, Doc srcDoc) throws Exception {
        Doc destDoc = new Doc(destType);
        try {
            FillGroupManager.getInstance()
                .getFillGroup(destType, "Copy")
                .processDoc(destDoc.getContent());
        } catch (Exception ex) {
            
        }
        return destDoc;
    }

    private Element seekDocumentInfo(DocType destType, DocType srcType) throws Exception {

        String destTypeName = destType.getSystemName();
        String srcTypeName = srcType.getSystemName();

        // The path comes from the "CreatorDoc" session property with a relative default, and the
        // file is parsed again on every call.
        String xmlFileName = Session.getSession().getConfig()
            .getProperty("CreatorDoc", "config/CreatorDoc.xml");
            
        Document xdoc = DOMTools.createDocument(false, new File(xmlFileName));

        // Document elements are scanned in document order, so the first match wins when several
        // share a type pair.
        NodeList xlist = xdoc.getElementsByTagName(TAG_DOCUMENT);
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            Element xnode = (Element) xlist.item(i);
            if (destTypeName.equalsIgnoreCase(xnode.getAttribute(ATTR_TYPE))
                &&  srcTypeName.equalsIgnoreCase(xnode.getAttribute(ATTR_SOURCE))) {
                    return xnode;
            }
        }
        return null;
    }    
    
    private Element seekDocumentInfo(String nameCreator, String xmlFile) throws Exception {

        return seekDocumentInfo(nameCreator, new File(xmlFile));
    }

    private Element seekDocumentInfo(String nameCreator, File xmlFile) throws Exception {

        Document xdoc = DOMTools.createDocument(false, xmlFile);
        return seekDocumentInfo(nameCreator, xdoc);
    }

    private Element seekDocumentInfo(String nameCreator, Document xdoc) throws Exception {

        return seekDocumentInfo(
            nameCreator, xdoc.getDocumentElement());
    }

    /**
     * getElementsByTagName searches every descendant, so nested creator elements are candidates
     * too; the first exact, case-sensitive name match wins, and null means none.
     */
    private Element seekDocumentInfo(String nameCreator, Element xnode) throws Exception {

        NodeList xlist = xnode.getElementsByTagName(TAG_CREATOR);        
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            Element xChild = (Element) xlist.item(i);
            if (xChild.getAttribute(ATTR_NAME).equals(nameCreator)) {
                return xChild;
            }
        }
        return null;
    }
    
    /**
     * Only direct children are taken, and non-element nodes are skipped. No result set exists at
     * this level, so column rules inside top-level field elements do nothing.
     */
    private void loadInfo(Element xnode, Doc destDoc, Doc srcDoc) throws Exception {
        
        NodeList xList = xnode.getChildNodes();
        int countFields = xList.getLength();

        for (int numField = 0; numField < countFields; numField++) {
            Node xNode = xList.item(numField);
            if (xNode.getNodeType() == Node.ELEMENT_NODE) {
                loadChild((Element) xNode, destDoc, srcDoc, null);
            }
        }    
    }
    
    private void loadChild(
        Element xField, Doc destDoc, Doc srcDoc, ResultSet rs) throws Exception {
    
        DBMS db = Session.getCoreManager().getDBMS();
        // For query and querydoc the element text is the statement name; for the other kinds it is
        // passed over, because each loader reads its own text.
        String destName = trim(XMLTools.getNodeText(xField));
        String name = xField.getNodeName();
        // Element names other than the five handled here fall through and are ignored.
        if (name.equals(TAG_QUERY)) {
            loadQuery(xField, destName, db, destDoc, srcDoc);  
        } else if (name.equals(TAG_QUERYDOC)) {
            loadQueryDoc(xField, destName, db, destDoc, srcDoc);
        } else if (name.equals(TAG_FIELD)) {
            loadField(xField, destDoc, srcDoc, rs);
        } else if (name.equals(TAG_ATTRIBUTE)) { 
            loadAttribute(xField, destDoc, srcDoc);
        } else if (name.equals(TAG_CREATOR)) {
            loadInclude(xField, destDoc, srcDoc);
        }
    }  
    
    /**
     * The element's text names the destination spec. A source or text child writes once and stops
     * the scan, so later children are ignored. The other child kinds each write and continue, so a
     * later one overwrites an earlier one for the same destination.
     */
    private void loadField(
        Element xField, Doc destDoc, Doc srcDoc, ResultSet rs) throws Exception {

        String destName = trim(XMLTools.getNodeText(xField));
        NodeList xChildList = xField.getChildNodes();
        int len = xChildList.getLength();

        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                String src = XMLTools.getNodeText((Element) xChild);

                if (name.equals(TAG_SOURCE)) {
                    putField(destDoc, destName, srcDoc, trim(src));
                    break;
                } else if (name.equals(TAG_TEXT)) {
                    putText(destDoc, destName, src);
                    break;
                  } else if (name.equals(TAG_FIELD)) {
                      putField(destDoc, destName, destDoc, trim(src));
                  } else if (name.equals(TAG_COLUMN) && rs != null) {
                    int index;
                    try {
                      // A positive number reads the column by 1-based JDBC index, for example "2"
                      // reads rs.getString(2). Anything else, including "0", is used as a column
                      // label.
                      index = Integer.parseInt(src.trim());
                    } catch (Exception exc) {
                      index = -1;
                    }
                    src = index > 0 ? rs.getString(index) : rs.getString(trim(src));
                    putText(destDoc, destName, src);
                  } else if (name.equals(TAG_ATTRIBUTE)) {
                      // Reads a property of the source document through DocProperties, keyed by
                      // the child's text.
                      DocProperties prop = new DocProperties(srcDoc);
                      putText(destDoc, destName, prop.getProperty(trim(src)));
                  } else if (name.equals(TAG_CLASS)) {
                      putClass(destDoc, destName, destDoc, (Element) xChild);
                  } else if (name.equals(TAG_SOURCE_CLASS)) {
                      putClass(destDoc, destName, srcDoc, (Element) xChild);
                  }
            }
        }
    }  

    /**
     * Binds one statement parameter at the given index. A text child binds and stops the scan. The
     * other kinds keep going, so the last matching child decides the bound value.
     */
    private void loadParameter(Element xParam, 
        Doc destDoc, Doc srcDoc, PreparedStatement stmt, int index) throws Exception {

        NodeList xChildList = xParam.getChildNodes();

        int len = xChildList.getLength();

        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                String src = XMLTools.getNodeText((Element) xChild);

                if (name.equals(TAG_TEXT)) {
                    putParam(stmt, index, src);
                    break;
                } else if (name.equals(TAG_FIELD)) {
                    // field specs pass dest=true, so a running query's destination row applies;
                    // source specs pass false, so the caller's fixed source row applies.
                    putParam(stmt, index, destDoc, trim(src), true);
                } else if (name.equals(TAG_SOURCE)) {
                    putParam(stmt, index, srcDoc, trim(src), false);
                } else if (name.equals(TAG_ATTRIBUTE)) {
                    DocProperties prop = new DocProperties(srcDoc);
                    putParam(stmt, index, prop.getProperty(trim(src)));
                } else if (name.equals(TAG_CLASS)) {
                    putParamClass(stmt, index, destDoc, (Element) xChild);
                } else if (name.equals(TAG_SOURCE_CLASS)) {
                    putParamClass(stmt, index, srcDoc, (Element) xChild);
                }
            }
        }
    }
    
    /**
     * Every name taken from element text goes through this, while literal text values given to
     * putText and putParam are passed unchanged.
     */
    private String trim(String text) {
        return Message.removeFirstAndLastNewLine(text);
    }

    private void putText(Doc destDoc, String destField, String text) {
        // dest=true makes getRow consult rowInDestTable, so inside a query loop a table spec is
        // written at the current result row.
        FieldInfo dest = new FieldInfo(destDoc, destField, true); 
        dest.putValue(text);
    }

    private void putField(Doc destDoc, String destField, Doc srcDoc, String srcField) {
        
        FieldInfo dest = new FieldInfo(destDoc, destField, true);
        FieldInfo src = new FieldInfo(srcDoc, srcField, false);
        dest.putValue(src);   
    }

    /**
     * A plain field gives its value. A table spec gives the cell at the selected row, for example
     * "items.price:2" gives row 2's price. A table spec with no row gives null, which binds as SQL
     * NULL.
     */
    private void putParam(PreparedStatement stmt, int index, Doc srcDoc, String srcField, boolean dest) throws Exception {
        
        FieldInfo src = new FieldInfo(srcDoc, srcField, dest);
        String text;
        if (!src.isTable()) {
            text = src.field.getValue();
        } else if (src.getRow() >= 0) {
            Object o = src.table.getValue(src.getRow(), src.column);
            text = o != null ? o.toString() : null;
        } else { 
            text = null;
        }
        putParam(stmt, index, text);
    }

    /**
     * Null binds as VARCHAR NULL; any other string, empty ones included, is bound as given.
     */
    private void putParam(PreparedStatement stmt, int index, String text) throws Exception {

         if (text == null) {
            stmt.setNull(index, Types.VARCHAR);
        } else {
            stmt.setString(index, text);
        }
    }
    
    /**
     * Unlike putParam with a null string, a null procedure result is bound here as an empty
     * string, not NULL.
     */
    private void putParamClass(PreparedStatement stmt, int index, Doc srcDoc, Element xnode) throws Exception {
        
        Object classValue = getClassValue(srcDoc, xnode);
        putParam(stmt, index, classValue != null ? classValue.toString() : "");
    }

    /**
     * destName goes straight to getField, so a "table.column" spec is not parsed on this path.
     */
    private void putClass(Doc destDoc, String destName, Doc srcDoc, Element xnode) throws Exception  {
        
        destDoc.getField(destName).setObjectValue(getClassValue(srcDoc, xnode));
    }
    
    /**
     * With package "a.b" and proc "P" the class loaded is "a.b.P"; with no package, proc alone is
     * used. A new instance is created through its no-argument constructor on each call, and it is
     * given the element so it can read its own settings.
     */
    private Object getClassValue(Doc srcDoc, Element xnode) throws Exception {
        String packageName = xnode.getAttribute(ATTR_PACKAGE);
        String className = xnode.getAttribute(ATTR_PROC);
        
        String executor = packageName.length() > 0 
            ? packageName + '.' + className
            : className;
        
        AbstractVFieldProc proc = (AbstractVFieldProc) Class.forName(executor).newInstance();
        proc.init(xnode);
        return proc.getFieldValue(srcDoc, srcDoc.getContent());    
    }

    /**
     * Parses a spec of the form "name", "table.column" or "table.column:row". The colon suffix is
     * looked for only when a dot is present, so "a:1" names a plain field.
     */
    private class FieldInfo {
        DocField field;
        IDocTable table;
        String column;
        int row;
        /**
         * Selects which instance-level row override getRow consults.
         */
        boolean dest;

        FieldInfo(Doc doc, String name, boolean dest) {

            this.dest = dest;
            int point = name.indexOf('.');
            int colon = name.indexOf(':');

            if (point >= 0) { // Поле таблицы
                if (colon >= 0) {
                    try {
                        // For "items.price:3" the dot is at 5 and the colon at 11, giving row 3,
                        // column "price" and table "items"; a non-numeric suffix gives -1, meaning
                        // every row.
                        row = Integer.parseInt(name.substring(colon + 1));
                    } catch (NumberFormatException exc) {
                        row = -1;
                    }
                    name = name.substring(0, colon);
                }
                else row = -1;
                column = name.substring(point + 1);
                name = name.substring(0, point);
                table = doc.getContent().getTable(name);
                field = null;
                if (table == null) {
                    // A missing table or field is only reported on standard output, and both
                    // references are left null.
                    System.out.println("FieldInfo.FieldInfo bed table " + name);
                }
              } else {
                field = doc.getField(name);
                table = null;
                column = null;
                if (field == null) {
                  System.out.println("FieldInfo.FieldInfo bed field " + name);
                }
              }
        }

        boolean isTable() {
            return table != null;
        }

        /**
         * An override of 0 or more (the destination row for writers, the source row for readers)
         * wins over the parsed row; otherwise the parsed row, possibly -1, is returned.
         */
        int getRow() {
            if (dest) {
                if (rowInDestTable >= 0)
                    return rowInDestTable;
            } else if (rowInSrcTable >= 0) {
                    return rowInSrcTable;
            }
            return row;
        }

        /**
         * A plain field gets value.toString(), or "" for null. At a fixed row the table is first
         * extended, for example with 2 rows and row 4 it calls addRowsTo(4). With no row, every
         * existing row gets the same value.
         */
        void putValue(Object value) {

            if (!isTable()) {
                field.setValue(value != null ? value.toString() : "");
            } else if (getRow() >= 0) {
              if (table.getRowCount() <= getRow()) {
                table.addRowsTo(getRow());
              }
              table.setValue(value, getRow(), column);
            } else {
              int rows = table.getRowCount();
              // An empty table receives one row through addRowsTo(0), and the post-increment makes
              // rows 1 so the loop writes that row.
              if (rows == 0) table.addRowsTo(rows++);
              for (int i = 0; i < rows; i++) {
                  table.setValue(value, i, column);
              }
            }
        }

        /**
         * Chooses between copying a plain value, one source cell, the caller's listed source rows,
         * or the whole source column.
         */
        void putValue(FieldInfo other) {

            if (!other.isTable()) {
            // Копирование простого поля
              putValue(other.field.getValue());
            } else if (other.getRow() >= 0) {
              // Копирование строки таблицы или колонки строки таблицы
              putValue(other.table.getValue(other.getRow(), other.column));
            } else if (rowsInSrcTable != null && rowsInSrcTable.length > 0) {
                // Копирование заданных строк таблицы или колонки заданных строк таблицы
                IDocTable thisTable = table;
                IDocTable otherTable = other.table;

                int rows = rowsInSrcTable.length;
                String thisColumn = column;
                String otherColumn = other.column;
                // The destination is grown to at least n rows and written from row 0 regardless of
                // rowInDestTable; destination rows past n keep their old values.
                if (thisTable.getRowCount() < rows) {
                    thisTable.addRowsTo(rows - 1);
                }
                for (int i = 0; i < rows; i++) {
                    int otherRowIndex = rowsInSrcTable[i];
                    thisTable.setValue(
                        otherTable.getValue(otherRowIndex, otherColumn), i, thisColumn);
                }
            } else {
                // Копирование всей таблицы или колонки таблицы
                IDocTable thisTable = table;
                IDocTable otherTable = other.table;

                // Copies cell by cell into the same row indexes after growing the destination to
                // the source's row count. For example, 3 source rows fill destination rows 0 to 2.
                int rows = otherTable.getRowCount();
                String thisColumn = column;
                String otherColumn = other.column;
                int otherRowIndex = other.getRow();
                if (otherRowIndex == -1) {
                    if (thisTable.getRowCount() < rows) {
                        thisTable.addRowsTo(rows - 1);
                    }
                    for (int i = 0; i < rows; i++) {
                        thisTable.setValue(
                            otherTable.getValue(i, otherColumn), i, thisColumn);
                    }
                } else {
                    putValue(otherTable.getValue(otherRowIndex, otherColumn));
                }
            }
        }
    }

    /**
     * Links carry a fixed description text. An unknown link type throws EUnknownLinkType, which is
     * ignored, so creation goes on without that link.
     */
    private void addLink(Doc destDoc, Doc srcDoc, String linkName) {
      
        if (linkName != null && linkName.length() > 0) {
            try {
                Link link = new Link(
                    destDoc,
                    srcDoc, 
                    linkName, 
                    "Создание документа");

                destDoc.getContent().getLinks().addLink(link); 
            } catch (EUnknownLinkType exc) {
                
            }
        }
    }

    /**
     * Writes a document property named by the element text. Both text and attribute children write
     * without stopping, so the last one decides the stored value.
     */
    private void loadAttribute(Element xField, Doc destDoc, Doc srcDoc) throws Exception {

        String destName = trim(XMLTools.getNodeText(xField));
        NodeList xChildList = xField.getChildNodes();
        int len = xChildList.getLength();
        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
              String name = xChild.getNodeName();
              String src = XMLTools.getNodeText((Element) xChild);

              if (name.equals(TAG_TEXT)) {
                  putAttributeText(destDoc, destName, src);
              } else if (name.equals(TAG_ATTRIBUTE)) {
                  DocProperties prop = new DocProperties(srcDoc);
                  putAttributeText(destDoc, destName, prop.getProperty(trim(src)));
              } 
            }
        }
    }

    /**
     * Wraps the destination in a new DocProperties on each call and stores the value under the
     * given name.
     */
    private void putAttributeText(
        Doc destDoc, String name, String value) throws Exception {

        DocProperties prop = new DocProperties(destDoc);
        prop.setProperty(name, value);
    }

    /**
     * The rows attribute caps the number of rows read. When it is missing or not a number it
     * becomes -1, which the counter never equals, so every row is read. Parameters are bound
     * 1-based, in document order, from all param descendants.
     */
    private void loadQuery(
        Element xField, String destName, DBMS db, Doc destDoc, Doc srcDoc) throws Exception {
    
        PreparedStatement stmt = db.getStatement(trim(destName));  
        int countReadRows;
        try {
            countReadRows = Integer.parseInt(xField.getAttribute(ATTR_ROWS));
        } catch (NumberFormatException exc) {
            countReadRows = -1;
        }
        try { 
            NodeList xListParam = xField.getElementsByTagName(TAG_PARAM);
            int countParams = xListParam.getLength();
            for (int numParam = 0; numParam < countParams; numParam++) {
                Element xParam = (Element) xListParam.item(numParam);
                loadParameter(xParam, destDoc, srcDoc, stmt, numParam + 1);
            }
            // Field rules are collected from all descendants and applied once per result row, with
            // rs available for their column children.
            xListParam = xField.getElementsByTagName(TAG_FIELD);
            countParams = xListParam.getLength();
            
            ResultSet rs = stmt.executeQuery();
            try {
                rowInDestTable = 0;
                // rowInDestTable is both the row counter and the destination row, so with rows="2"
                // result rows go to destination rows 0 and 1 and the loop then stops.
                while (rs.next() && rowInDestTable != countReadRows) {

                    for (int numParam = 0; numParam < countParams; numParam++) {
                        Element xParam = (Element) xListParam.item(numParam);
                        loadField(xParam, destDoc, srcDoc, rs);
                    }
                    rowInDestTable++;
                }
            } finally {
                rs.close();
                // Resetting in finally keeps later rules from inheriting a stale destination row,
                // even when a row throws.
                rowInDestTable = -1;
            }
        } finally {
            // The statement is closed after its result set, on both normal and failing paths.
            stmt.close();
        }
    }

    /**
     * Works like loadQuery, but the first column of each result row is a document id. That
     * document is loaded through an EngineDoc built on srcDoc, and the direct child rules run with
     * the loaded document as their source.
     */
    private void loadQueryDoc(
        Element xField, String destName, DBMS db, Doc destDoc, Doc srcDoc) throws Exception {

        PreparedStatement stmt = db.getStatement(trim(destName)); 
        int countReadRows;
        try {
            countReadRows = Integer.parseInt(xField.getAttribute(ATTR_ROWS));
        } catch (NumberFormatException exc) {
            countReadRows = -1;
        }
        try {
            NodeList xListParam = xField.getElementsByTagName(TAG_PARAM);
            int countParams = xListParam.getLength();
            for (int numParam = 0; numParam < countParams; numParam++) {
                Element xParam = (Element) xListParam.item(numParam);
                loadParameter(xParam, destDoc, srcDoc, stmt, numParam + 1);
            }
            // Only direct children are replayed per row, unlike loadQuery's descendant field
            // search; nested query or creator rules therefore run once for every loaded document.
            NodeList xChildList = xField.getChildNodes();
            
            int size = xChildList.getLength();
            
            ResultSet rs = stmt.executeQuery();
            
            EngineDoc engine = new EngineDoc(srcDoc);
            EngineDoc.LoaderDoc loader = engine.getLoaderDoc();
            
            try {
                rowInDestTable = 0;
                while (rs.next() && rowInDestTable != countReadRows) {

                    loader.load(rs.getInt(1), false);
                    // A row whose document does not load still advances rowInDestTable, so
                    // destination rows stay aligned with result positions and the skipped row is
                    // left unwritten.
                    if (loader.getDoc() != null) {
                        for (int num = 0; num < size; num++) {
                            Node xNode = xChildList.item(num);
                            if (xNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element xChild = (Element) xNode;
                                // param children were already bound before execution, so they are
                                // skipped here.
                                if (!xChild.getNodeName().equals(TAG_PARAM)) {
                                    loadChild(xChild, destDoc, loader.getDoc(), rs);
                                }
                            }
                        }
                    }
                    rowInDestTable++;
                }
            } finally {
                rs.close();
                rowInDestTable = -1;
            }
        } finally {
            stmt.close();
        }
    }
    
    /**
     * Applies another creator's rules to the same pair of documents: from the named file when file
     * is set, otherwise from the current document. A name that is not found changes nothing.
     */
    private void loadInclude(Element xField, Doc destDoc, Doc srcDoc) throws Exception {

        String name = xField.getAttribute(ATTR_NAME); 
        String file = xField.getAttribute(ATTR_FILE);
        
        // getAttribute returns "" for an absent attribute, so the length check is the test that
        // decides between the two lookups.
        Element xCreator = file != null && file.length() > 0
            ? seekDocumentInfo(name, file)
            : seekIncludedCreator(name, xField);
        
        if (xCreator != null) {
            loadInfo(xCreator, destDoc, srcDoc);
        }
    }

    /**
     * Includes carry no elements of their own, so every include of the name, this one too, is
     * passed over.
     */
    private Element seekIncludedCreator(String name, Element xInclude) {
        // The whole owner document is searched, not only this element's subtree, so an include can
        // refer to a creator defined anywhere in the same file.
        NodeList xlist = xInclude.getOwnerDocument().getElementsByTagName(TAG_CREATOR);
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            Element xChild = (Element) xlist.item(i);
            // A creator counts as a definition only if it has at least one descendant element. For
            // example, an empty <creator name="base"/> is passed over, while one holding field
            // rules is returned.
            if (xChild.getElementsByTagName("*").getLength() > 0 && xChild.getAttribute(ATTR_NAME).equals(name)) {
                return xChild;
            }
        }
        return null;
    }
}
