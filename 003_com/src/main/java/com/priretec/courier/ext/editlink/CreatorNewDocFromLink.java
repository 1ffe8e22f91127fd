/*
 * Builds new documents from the one being edited, following an XML description of which document
 * types to create, which fields to fill and what to fill them with. init turns each "newdoc"
 * element into an entry keyed by DocType, holding the destination fields and their value pieces,
 * plus an optional link name. invoke stores the edit position and the source document, then
 * creatingDocs creates, fills and links one document per configured type. Each resulting document
 * is then opened in an editor dialog. The fields pos, srcDoc, srcDc and destDc are shared state.
 * invoke and creatingDocs set them before getValue and setValue read them, so those helpers only
 * work inside that call sequence.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreatorNewDocFromLink extends AbstractEditProc implements IExtEditLink {

  /**
   * Tags stored as the first element of each value pair. TYPE_SOURCE means the text names a source
   * field whose value is copied, and TYPE_TEXT means the text is appended literally.
   */
  private static final Integer TYPE_SOURCE = new Integer(0);
  private static final Integer TYPE_TEXT = new Integer(1);
  EditPosition pos;
  /**
   * Maps DocType to a Map from destination field name to a List of Object[]{Integer tag, String
   * text}. Because it is a HashMap, documents are created and shown in hash order, not necessarily
   * in configuration order.
   */
  Map docs = new HashMap();
  /**
   * Maps DocType to a link name, filled only for types whose newdoc element has a non-empty link
   * attribute.
   */
  Map links = new HashMap();
  String destType;
  Doc srcDoc;
  DocContent srcDc;
  DocContent destDc;

  public CreatorNewDocFromLink() {
    super("Создание извещения о результатах торгов");
  }

  /**
   * Инициализация процесса
   * @param xnode Element
   */
  public void init(Element xnode) {
    super.init(xnode);
    NodeList xDocsList = xnode.getElementsByTagName("newdoc");
    int countDocs = xDocsList.getLength();
    for (int i = 0; i < countDocs; i++) {
      Element xDoc = (Element)xDocsList.item(i);
      NodeList xFieldList = xDoc.getElementsByTagName("field");
      int countFields = xFieldList.getLength();
      DocType typeDoc;
      // A newdoc element with an unknown type attribute is logged and skipped entirely.
      try {
        typeDoc = DocType.getType(xDoc.getAttribute("type"));
      }
      catch (EUnknownDocType exc) {
        Msg.logStackTrace(exc);
        continue;
      }
      Map fields = new HashMap();
      for (int n = 0; n < countFields; n++) {
        Element xField = (Element)xFieldList.item(n);
        String fieldName = XMLTools.getNodeText(xField);
        // Line breaks become spaces and the ends are trimmed, so a field name written across
        // several lines still matches.
        fieldName = fieldName.replace('\n',' ').replace('\r',' ').trim();
        List values = new ArrayList();
        NodeList xChildList = xField.getChildNodes();
        int countChild = xChildList.getLength();
        for (int c = 0; c < countChild; c++) {
          Node xChild = xChildList.item(c);
          // Only element children count, so whitespace text between them is skipped.
          if (xChild.getNodeType() != Node.ELEMENT_NODE) {
            continue;
          }
          String name = xChild.getNodeName();
          String text = XMLTools.getNodeText((Element)xChild);
          Integer type;
          if ( "source".equalsIgnoreCase(name) ) {
            type = TYPE_SOURCE;
            // Source names are normalised the same way as field names. Literal text keeps its line
            // breaks and spacing.
            text = text.replace('\n',' ').replace('\r',' ').trim();
          }
          else if ( "text".equalsIgnoreCase(name) ) {
            type = TYPE_TEXT;
          }
          else {
            // Child elements other than source and text are ignored.
            continue;
          }
          Object[] child = {type, text};
          values.add(child);
        }
        // A field with no source or text children is dropped.
        if (!values.isEmpty()) {
          fields.put(fieldName,values);
        }
      }
      // A newdoc with no usable fields is not registered, so its link is ignored as well. A second
      // newdoc of the same type replaces the first.
      if (!fields.isEmpty()) {
        docs.put(typeDoc, fields);
        String linkName = xDoc.getAttribute("link");
        if (linkName != null && linkName.length() > 0) {
          links.put(typeDoc,linkName);
        }
      }
    }
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

  }

  /**
   * The position and source content must be stored before creatingDocs, because getValue reads
   * them while each new document is filled.
   */
  public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
    this.pos = pos;
    srcDoc = acc.getCurrentDoc();
    srcDc = dc;
    // All documents are built and filled before the first dialog is shown.
    List listDoc = creatingDocs();
    Iterator it = listDoc.iterator();
    while (it.hasNext()) {
      Doc destDoc = (Doc)it.next();
      try {
        DocEditDlg.showDoc(acc, destDoc);
      }
      catch (Exception exc) {
        Msg.logStackTrace(exc);
        MsgBox.showErrorMessage(
            acc.getParentComponent(),
            "Ошибка создания подчиненного документа",
            exc);
      }
    }
  }

  private List creatingDocs() {
    List result = new ArrayList();
    Iterator it = docs.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      DocType type = (DocType)entry.getKey();
      Map fields = (Map)entry.getValue();
      Doc destDoc = createDoc(type);
      // destDc must point at the new content before initFields, since setValue writes through it.
      destDc = destDoc.getContent();
      initFields(fields);
      addLink(destDoc,srcDoc,(String)links.get(type));
      result.add(destDoc);
    }
    return result;
  }

  /**
   * Создание документа, и его заполнение.
   * @param destType DocType
   * @return Doc создаваемый документ
   */
  private Doc createDoc(DocType destType) {
    Doc destDoc = new Doc(destType);
    try {
      // The document is first prefilled by its type's "New" fill group and is returned even if
      // that step throws.
      FillGroup.getFillGroup(destType,"New").processDoc(destDoc.getContent());
    }
    catch (Exception ex) {

    }
    return destDoc;
  }

  /**
   * Заполнение полей документа
   * @param fields Map
   */
  private void initFields(Map fields) {
    // Pieces are concatenated in configuration order. For example, {source "Amount"} followed by
    // {text " rub."}, with Amount = "100", gives "100 rub.".
    Iterator it = fields.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String destField = (String)entry.getKey();
      List values = (List)entry.getValue();
      StringBuffer text = new StringBuffer();
      Iterator v = values.iterator();
      while (v.hasNext()) {
        Object[] value = (Object[])v.next();
        Integer type = (Integer)value[0];
        String srcField = (String)value[1];
        if (type.equals(TYPE_SOURCE)) {
          text.append(getValue(srcField));
        }
        else if (type.equals(TYPE_TEXT)) {
          text.append(srcField);
        }
      }
      // If the combined text is empty, the destination field keeps whatever the fill group put
      // there.
      if (text.length() > 0) {
        setValue(destField,text.toString());
      }
    }
  }

  /**
   * Возвращает содержимое указанного поля. Поле может находиться в тексте,
   * либо в таблице.
   * @param srcField String
   * @return String
   */
  private String getValue(String srcField) {
    // A name without a dot is a plain field of srcDc. A dotted name is a table cell: only the part
    // after the first dot is used as the column. The table and row come from the edit position, so
    // "Lots.Price" reads column "Price" at row pos.getIndex() of table pos.getComponentName().
    int point = srcField.indexOf('.');
    String value;
    if (point < 0) {
      DocField field = srcDc.getField(srcField);
      value = field.getValue();
    }
    else {
      int row = pos.getIndex();
      String column = srcField.substring(point+1);
      Object obj = srcDc.getTable(pos.getComponentName()).getValue(row,column);
      // A null cell yields an empty string.
      value = obj != null ? obj.toString() : "";
    }
    return value;
  }

  /**
   * Заполняет поле
   * @param destField String поле, которое заполняется
   * @param value String записываемое значение
   */
  private void setValue(String destField, String value) {
    destDc.getField(destField).setValue(value);
  }

  private void addLink(Doc destDoc, Doc srcDoc, String linkName) {
    // A missing or empty link name adds no link. An unknown link type is logged, and the document
    // is still returned without the link.
    if (linkName != null && linkName.length() > 0) {
      try {
        destDoc.getContent().getLinks().addLink(new Link(destDoc,srcDoc,linkName,"Создание документа"));
      }
      catch (EUnknownLinkType exc) {
        Msg.logStackTrace(exc);
      }
    }
  }

}
