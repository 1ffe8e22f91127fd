package com.priretec.courier.ext.stdproc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.changer.Changer;
import com.priretec.courier.ext.tools.DocProperties;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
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

import ru.priretec.clf.Log;

/**
 * Реализация создания нового документа по шаблону.
 * Конфигурационный документ по умолчанию должен находиться
 * в файле config/CreatorDoc.xml - может быть задан в настройках
 * в ключе CreatorDoc.
 * Формат конфигурационного файла:
 <document type="тип создаваемого документа системное имя" source="тип документа источника системное имя">
 ... блок заполнения
 </document>
 2-ой вариант с указанием имени конфигурационного блока
 <creator name="имя блока">
 ... блок заполнения
 </creator>
 Корневой тэг может содержать атрибуты copy="true" (создание копией) и link="тип связи",
 либо блок может содержать тэги <link type="тип связи"/> - для установления связи
 между создаваемым и исходным документом.

 Блок заполнения состоит из тэгов:
 <field>имя поля документа назначения ...источник...</field>
 <attribute>имя атрибута документа назначения ...источник...</attribute>
 <query rows="кол-во строк">запрос <param>...</param> <field>...</field></query>
 <querydoc rows="кол-во строк">запрос <param>...</param> ...блок заполнения...</querydoc>
   (первая колонка запроса - идентификатор документа, который становится источником)
 <creator name="имя блока" file="файл"/> - включение другого блока
 <change-class package="имя пакета" proc="имя класса" .../> - изменение документа классом Changer

 Источник значения для field:
 <source>имя поля документа источника</source>
 <text>текст</text>
 <field>имя поля документа назначения</field>
 <column>номер или имя колонки запроса</column>
 <attribute>имя атрибута документа источника</attribute>
 <class package="имя пакета" proc="имя класса" .../> - виртуальное поле над документом назначения
 <source-class package="имя пакета" proc="имя класса" .../> - виртуальное поле над документом источником
 <script>скрипт над документом назначения</script>
 <source-script>скрипт над документом источником</source-script>

 Имя поля может быть составным: имяТаблицы.имяСтолбца[:номерСтроки]
 */
public class CreatorNewDoc {
    private final String
            TAG_ATTRIBUTE   = "attribute",
            TAG_CLASS       = "class",
            TAG_COLUMN      = "column",
            TAG_CREATOR     = "creator",
            TAG_DOCUMENT    = "document",
            TAG_FIELD       = "field",
            TAG_LINK        = "link",
            TAG_PARAM       = "param",
            TAG_QUERY       = "query",
            TAG_QUERYDOC    = "querydoc",
            TAG_SOURCE      = "source",
            TAG_SOURCE_CLASS= "source-class",
            TAG_TEXT        = "text",
            TAG_CHANGE_CLASS= "change-class",
            TAG_SCRIPT      = "script",
            TAG_SOURCE_SCRIPT = "source-script";

    private final String
            ATTR_COPY   = "copy",
            ATTR_LINK   = "link",
            ATTR_NAME   = "name",
            ATTR_ROWS   = "rows",
            ATTR_SOURCE = "source",
            ATTR_TYPE   = "type",
            ATTR_PACKAGE= "package",
            ATTR_PROC   = "proc",
            ATTR_FILE   = "file";

    private static Log logger = Log.getLogger(CreatorNewDoc.class.getName());

    StringBuffer msg = new StringBuffer();
    int rowInDestTable = -1;
    int rowInSrcTable = -1;
    int[] rowsInSrcTable;

    public void setRowInSourceDoc(int row){
        rowInSrcTable = row;
        rowsInSrcTable = null;
    }

    public void setRowsInSourceDoc(int[] rows){
        rowInSrcTable = -1;
        rowsInSrcTable = rows;
    }

    /**
     * создаем документ на основе файла с инструкциями configFile, где указаны правила
     * заполнения полей для документа.
     */
    public Doc createNewDoc(String nameCreator, Doc srcDoc, String configFile) throws Exception{
        return createNewDoc(srcDoc, seekDocumentInfo(nameCreator, configFile));
    }

    public Doc createNewDoc(String nameCreator, Doc srcDoc, File configFile) throws Exception {
        return createNewDoc(srcDoc, seekDocumentInfo(nameCreator, configFile));
    }

    public Doc createNewDoc(String nameCreator, Doc srcDoc, Document xdoc) throws Exception {
        return createNewDoc(srcDoc, seekDocumentInfo(nameCreator, xdoc));
    }

    public Doc createNewDoc(String nameCreator, Doc srcDoc, Element xnode) throws Exception {
        return createNewDoc(srcDoc, seekDocumentInfo(nameCreator, xnode));
    }

    /**
     * создаем документ на основе конфигурационного файла из настроек, где указаны правила
     * заполнения полей для пары типов документов.
     */
    public Doc createNewDoc(DocType destType, Doc srcDoc) throws Exception {
        Element xnode = seekDocumentInfo(destType, srcDoc.getType());
        return createNewDoc(destType, srcDoc, xnode);
    }

    public Doc createNewDoc(DocType destType, Doc srcDoc, Element xnode)throws Exception {
        Doc destDoc;
        if (xnode != null) {                             //сам конфигурационый документ
            boolean copy    = Boolean.valueOf(xnode.getAttribute(ATTR_COPY));
            destDoc = copy ? createCopy(destType, srcDoc) : createDoc(destType);
            String linkName = xnode.getAttribute(ATTR_LINK);  //задана ли связь в корневом теге
            if (linkName != null && linkName.length() > 0) {
                addLink(destDoc, srcDoc, linkName);
            }else{
                NodeList xList = xnode.getElementsByTagName(TAG_LINK);
                int len = xList.getLength();
                for (int i = 0;  i < len; i++){
                    Element xLink = (Element)xList.item(i);
                    linkName = xLink.getAttribute(ATTR_TYPE);
                    if (linkName != null){
                        addLink(destDoc, srcDoc, linkName.trim());
                    }
                }
            }
            fillDoc(destDoc, srcDoc, xnode);
        }else {
            destDoc = createDoc(destType);
        }
        return destDoc;
    }

    public void fillDoc(Doc destDoc, Doc srcDoc, Element xnode) throws Exception{
        fillDoc(destDoc.getContent(), srcDoc.getContent(), xnode);
    }

    public void fillDoc(DocContent dest, DocContent src, Element xnode) throws Exception{
        logger.info("CreatorNewDoc.fillDoc start");
        loadInfo(xnode, dest, src);
        logger.info("CreatorNewDoc.fillDoc stop");
    }

    private Doc createNewDoc(Doc srcDoc, Element xnode) throws Exception {
        DocType destType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(xnode.getAttribute(ATTR_TYPE));
        return createNewDoc(destType, srcDoc, xnode);
    }

    private Doc createDoc(DocType destType) {
        Doc destDoc = null;
        try {
            logger.info("CreatorNewDoc create new Doc by type " + destType.getSystemName());
            destDoc = DocumentFactory.getInstance().createDocument(destType);
        }catch(Exception e){
            logger.warning("CreatorNewDoc failed create new Doc by type " + destType.getSystemName());
        }
        return destDoc;
    }

    private Doc createCopy(DocType destType, Doc srcDoc) throws Exception{
        logger.info("CreatorNewDoc create copy Doc by type " + destType.getSystemName());
        Doc destDoc = new Doc(destType);
        try {
            FillGroupManager.getInstance().getFillGroup(destType, "Copy").processDoc(destDoc.getContent());
        } catch (Exception ex) {
        }
        return destDoc;
    }

    private Element seekDocumentInfo(DocType destType, DocType srcType) throws Exception{
        String destTypeName = destType.getSystemName();
        String srcTypeName = srcType.getSystemName();
        String xmlFileName = Session.getSession().getConfig().getProperty("CreatorDoc", "config/CreatorDoc.xml");
        Document xdoc = DOMTools.createDocument(false, new File(xmlFileName));
        NodeList xlist = xdoc.getElementsByTagName(TAG_DOCUMENT);
        int n = xlist.getLength();
        for(int i = 0; i < n; i++){
            Element xnode = (Element)xlist.item(i);
            if (destTypeName.equalsIgnoreCase(xnode.getAttribute(ATTR_TYPE)) &&
                srcTypeName.equalsIgnoreCase(xnode.getAttribute(ATTR_SOURCE))){
                return xnode;
            }
        }
        return null;
    }

    private Element seekDocumentInfo(String nameCreator, String xmlFile) throws Exception{
        return seekDocumentInfo(nameCreator, new File(xmlFile));
    }

    private Element seekDocumentInfo(String nameCreator, File xmlFile) throws Exception{
        Document xdoc =  DOMTools.createDocument(false, xmlFile);
        return seekDocumentInfo(nameCreator, xdoc);
    }

    private Element seekDocumentInfo(String nameCreator, Document xdoc) throws Exception{
        return seekDocumentInfo(nameCreator, xdoc.getDocumentElement());
    }

    private Element seekDocumentInfo(String nameCreator, Element xnode) throws Exception{
        NodeList xlist = xnode.getElementsByTagName(TAG_CREATOR);
        int n = xlist.getLength();
        for (int i = 0; i < n; i++){
            Element xChild = (Element)xlist.item(i);
            if (xChild.getAttribute(ATTR_NAME).equals(nameCreator)){
                return xChild;
            }
        }
        return null;
    }


    /**
     * обрабатываем инструкции из дочерних элементов узла xnode
     * @param destDoc - заполняемый документ
     * @param srcDoc - документ источник
     */
    private void loadInfo(Element xnode, DocContent destDoc, DocContent srcDoc) throws Exception {
        NodeList xList = xnode.getChildNodes();
        int countFields = xList.getLength();
        for(int numField = 0; numField < countFields; numField++){
            Node xNode = xList.item(numField);
            if (xNode.getNodeType() == Node.ELEMENT_NODE){
                loadChild((Element)xNode, destDoc, srcDoc, null);
            }
        }
    }

    private void loadChild(Element xField, DocContent destDoc, DocContent srcDoc, ResultSet rs) throws Exception{
        String destName = XMLTools.getNodeText(xField).trim();
        String name     = xField.getNodeName();
        DBMS db         = Session.getCoreManager().getDBMS();
        if (name.equals( TAG_QUERY)){
            loadQuery(xField, destName, db, destDoc, srcDoc);
        }else if (name.equals( TAG_QUERYDOC)){
            loadQueryDoc(xField, destName, db, destDoc, srcDoc);
        }else if (name.equals( TAG_FIELD)){
            loadField(xField, destDoc, srcDoc, rs);
        }else if (name.equals( TAG_ATTRIBUTE)){
            loadAttribute(xField, destDoc, srcDoc);
        } else if (name.equals(TAG_CREATOR)){
            loadInclude(xField, destDoc, srcDoc);
        }else if (name.equals( TAG_CHANGE_CLASS)){
            changeDocument(xField, destDoc);
        }
    }

    /** заполнение содержимого через поле */
    private void loadField(Element xField, DocContent destDoc, DocContent srcDoc, ResultSet rs)throws Exception{
        String destName = XMLTools.getNodeText(xField).trim();
        NodeList xChildList = xField.getChildNodes();
        int len = xChildList.getLength();
        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                String src = XMLTools.getNodeText((Element)xChild);
                if (name.equals(TAG_SOURCE)) { //берем из поля источника
                    putField(destDoc, destName, srcDoc, src.trim());
                    return;
                } else if (name.equals(TAG_TEXT)){
                    putText(destDoc, destName, src);
                    return;
                }else if (name.equals(TAG_FIELD)) { //берем из поля создаваемого документа
                    putField(destDoc, destName, destDoc, src.trim());
                }else if (name.equals(TAG_COLUMN) && rs != null) {
                    int index;
                    try {
                        index = Integer.parseInt(src.trim());
                    }catch(Exception exc){
                        index = -1;
                    }
                    src = index > 0 ? rs.getString(index) : rs.getString(src.trim());
                    putText(destDoc, destName, src);
                }else if (name.equals(TAG_ATTRIBUTE)) {
                    DocProperties prop = new DocProperties(srcDoc.getOwnedDoc());
                    putText(destDoc, destName, prop.getProperty(src.trim()));
                }else if (name.equals(TAG_CLASS)) {           //заполнили через класс
                    putClass(destDoc, destName, destDoc, (Element)xChild);
                }else if (name.equals(TAG_SOURCE_CLASS)) {
                    //заполнили через класс по документу источнику
                    putClass(destDoc, destName, srcDoc, (Element)xChild);
                }else if (name.equals(TAG_SCRIPT)) {
                    putText(destDoc, destName, runScript(destDoc, src));
                }else if (name.equals(TAG_SOURCE_SCRIPT)) {
                    putText(destDoc, destName, runScript(srcDoc, src));
                }
            }
        }
    }
    /**
     * устанавливаем значение в параметр запроса, в соответствии с описанием xParam
     * @param stmt - запрос в который вставляем
     * @param index - номер параметра, на который вставляем
     * @param destDoc - заполняемый документ
     * @param srcDoc - документ источник
     */
    private void loadParameter(Element xParam, DocContent destDoc, DocContent srcDoc, PreparedStatement stmt, int index) throws Exception{
        NodeList xChildList = xParam.getChildNodes();
        int len = xChildList.getLength();
        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                String src = XMLTools.getNodeText((Element)xChild);
                if (name.equals(TAG_TEXT)){
                    putParam(stmt, index, src);
                    return;
                }else if (name.equals(TAG_FIELD)) {
                    putParam(stmt, index, destDoc, src.trim(), true);
                }else if (name.equals(TAG_SOURCE)) {
                    putParam(stmt, index, srcDoc, src.trim(), false);
                }else if (name.equals(TAG_ATTRIBUTE)) {
                    DocProperties prop = new DocProperties(srcDoc.getOwnedDoc());
                    putParam(stmt, index, prop.getProperty(src.trim()));
                }else if (name.equals(TAG_CLASS)) {           //через класс
                    putParamClass(stmt, index, destDoc, (Element)xChild);
                }else if (name.equals(TAG_SOURCE_CLASS)) {
                    //через класс по документу источнику
                    putParamClass(stmt, index, srcDoc, (Element)xChild);
                }
            }
        }
    }

    /**  устанавливаем в поле документа destDoc текст text */
    private void putText(DocContent destDoc, String destField, String text) {
        logger.finest("CreatorNewDoc.putField " + destField + " text " + text);
        FieldInfo dest  = new FieldInfo(destDoc, destField, true);
        dest.putValue(text);
    }

    /** копируем из поля исходного документа srcDoc в поле destDoc заданные поля */
    private void putField(DocContent destDoc, String destField, DocContent srcDoc, String srcField) {
        FieldInfo dest  = new FieldInfo(destDoc, destField, true);
        FieldInfo src   = new FieldInfo(srcDoc, srcField, false);
        logger.finest("CreatorNewDoc.putField " + srcField + " to " + destField);
        dest.putValue(src);
    }

    /** устанавливаем в параметр stmt по счету index значение поля srcField документа srcDoc*/
    private void putParam(PreparedStatement stmt, int index, DocContent srcDoc, String srcField, boolean dest) throws Exception{
        FieldInfo src   = new FieldInfo(srcDoc, srcField, dest);
        logger.finest("CreatorNewDoc.putParam("+ index +") from field " + srcField);
        String text;
        if (!(src.isTable())){
            text = src.field.getValue();
        }else{
            if (src.getRow() >= 0){
                Object o = src.table.getValue(src.getRow(), src.column);
                text = o != null ? o.toString() : null;
            }else {
                text = null;
            }
        }
        putParam(stmt, index, text);
    }

    private void putParam(PreparedStatement stmt, int index, String text) throws Exception{
        logger.finest("CreatorNewDoc.putParam("+ index +") text \""+ text + "\"");
        if (text == null){
            stmt.setNull(index, Types.VARCHAR);
        }else{
            stmt.setString(index, text);
        }
    }

    private void putParamClass(PreparedStatement stmt, int index, DocContent srcDoc, Element xnode) throws Exception{
        putParam(stmt, index, getClassValue(srcDoc, xnode));
    }

    private void putClass(DocContent destDoc, String destName, DocContent srcDoc, Element xnode) throws Exception{
        destDoc.getField(destName).setValue(getClassValue(srcDoc, xnode));
    }

    private String getClassValue(DocContent srcDoc, Element xnode) throws Exception{
        String packageName = xnode.getAttribute(ATTR_PACKAGE);
        String className = xnode.getAttribute(ATTR_PROC);
        String executor = packageName.length() > 0 ? packageName + '.' + className : className;
        logger.info("CreatorNewDoc.getClassValue \""+ executor+ "\"");
        AbstractVFieldProc proc = (AbstractVFieldProc) Class.forName(executor).newInstance();
        proc.init(xnode);
        return java.util.Objects.toString(proc.getFieldValue(srcDoc.getOwnedDoc(), srcDoc), null);
    }

    private void addLink(Doc destDoc, Doc srcDoc, String linkName){
        if (linkName != null && linkName.length() > 0) {
            try {
                Link link = new Link(destDoc, srcDoc, linkName, "Создание документа");
                destDoc.getContent().getLinks().addLink(link);
            }catch(EUnknownLinkType exc){
            }
        }
    }

    /* устанавливаем атрибут создаваемого документа */
    private void loadAttribute(Element xField, DocContent destDoc, DocContent srcDoc) throws Exception{
        String destName = XMLTools.getNodeText(xField).trim();
        NodeList xChildList = xField.getChildNodes();
        int len = xChildList.getLength();
        for (int i = 0; i < len; i++) {
            Node xChild = xChildList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                String src = XMLTools.getNodeText((Element)xChild);
                if (name.equals(TAG_TEXT)){
                    putAttributeText(destDoc, destName, src);
                } else if (name.equals(TAG_SCRIPT)) {
                    putAttributeText(destDoc, destName, runScript(destDoc, src));
                }else if (name.equals(TAG_SOURCE_SCRIPT)) {
                    putAttributeText(destDoc, destName, runScript(srcDoc, src));
                } else if (name.equals(TAG_ATTRIBUTE)) {
                    DocProperties prop = new DocProperties(srcDoc.getOwnedDoc());
                    putAttributeText(destDoc, destName, prop.getProperty(src.trim()));
                }
            }
        }
    }

    private void putAttributeText(DocContent destDoc, String name, String value) throws Exception {
        logger.finest("CreatorNewDoc.putAttributeText " + value + " to " + name );
        DocProperties prop = new DocProperties(destDoc.getOwnedDoc());
        prop.setProperty(name, value);
    }

    private void loadQuery(Element xField, String destName, DBMS db, DocContent destDoc, DocContent srcDoc)throws Exception {
        logger.finest("CreatorNewDoc.loadQuery prepare");
        PreparedStatement stmt = db.getStatement(destName.trim());
        int countReadRows;
        try {
            countReadRows = Integer.parseInt(xField.getAttribute(ATTR_ROWS));
        }catch(NumberFormatException exc){
            countReadRows = -1;
        }
        try {                                           //проходим по тэгу Param
            NodeList xListParam = xField.getElementsByTagName(TAG_PARAM);
            int countParams = xListParam.getLength();
            for(int numParam = 0; numParam < countParams; numParam++){
                Element xParam = (Element)xListParam.item(numParam);
                loadParameter(xParam, destDoc, srcDoc, stmt, numParam + 1);
            }
            xListParam      = xField.getElementsByTagName(TAG_FIELD);
            countParams     = xListParam.getLength();
            logger.finest("CreatorNewDoc.loadQuery execute");
            ResultSet rs = stmt.executeQuery();
            try {
                rowInDestTable = 0;
                while(rs.next() && (rowInDestTable != countReadRows)) {
                    for(int numParam = 0; numParam < countParams; numParam++){
                        Element xParam      = (Element)xListParam.item(numParam);
                        loadField(xParam, destDoc, srcDoc, rs);
                    }
                    rowInDestTable++;
                }
            } finally {
                rs.close();
                rowInDestTable = -1;
                logger.finest("CreatorNewDoc.loadQuery stop");
            }
        }finally{
            stmt.close();
        }
    }

    private void loadQueryDoc(Element xField, String destName, DBMS db, DocContent destDoc, DocContent srcDoc)throws Exception {
        PreparedStatement stmt = db.getStatement(destName.trim());
        int countReadRows;
        try {
            countReadRows = Integer.parseInt(xField.getAttribute(ATTR_ROWS));
        }catch(NumberFormatException exc){
            countReadRows = -1;
        }
        try {
            NodeList xListParam = xField.getElementsByTagName(TAG_PARAM);
            int countParams = xListParam.getLength();
            for(int numParam = 0; numParam < countParams; numParam++){
                Element xParam = (Element)xListParam.item(numParam);
                loadParameter(xParam, destDoc, srcDoc, stmt, numParam + 1);
            }
            NodeList xChildList = xField.getChildNodes();
            int size = xChildList.getLength();
            ResultSet rs = stmt.executeQuery();
            try {
                rowInDestTable = 0;
                while(rs.next() && (rowInDestTable != countReadRows)) {
                    int id = rs.getInt(1);
                    Doc loadDoc = DocumentFactory.getInstance().getDocument(id);
                    if (loadDoc == null){
                        DefaultSelectCriteria criteria = new DefaultSelectCriteria();
                        criteria.addSelectCondition(new DocIdSelectCondition(rs.getInt(1)));
                        DocIterator docIterator  = criteria.getDocIDIterator();
                        if(!docIterator.hasNext()){
                            rowInDestTable++;
                            continue;
                        }
                        loadDoc = docIterator.next();
                    }
                    for(int num = 0; num < size; num++) {
                        Node xNode = xChildList.item(num);
                        if (xNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element xChild = (Element)xNode;
                            if (!(xChild.getNodeName().equals(TAG_PARAM))){
                                loadChild(xChild, destDoc, loadDoc.getContent(), rs);
                            }
                        }
                    }
                    rowInDestTable++;
                }
            } finally {
                rs.close();
                rowInDestTable = -1;
            }
        }finally{
            stmt.close();
        }
    }

    private void loadInclude(Element xField, DocContent destDoc, DocContent srcDoc) throws Exception{
        String name = xField.getAttribute(ATTR_NAME);
        String file = xField.getAttribute(ATTR_FILE);
        Element xCreator = (file != null && file.length()>0) ?
                seekDocumentInfo(name, file) :
                seekIncludedCreator(name, xField);
        if (xCreator != null){
             loadInfo(xCreator, destDoc, srcDoc);
        }
    }

    /** Includes carry no elements of their own, so every include of the name is passed over. */
    private Element seekIncludedCreator(String name, Element xInclude){
        NodeList xlist = xInclude.getOwnerDocument().getElementsByTagName(TAG_CREATOR);
        for (int i = 0; i < xlist.getLength(); i++){
            Element xChild = (Element)xlist.item(i);
            if (xChild.getElementsByTagName("*").getLength() > 0 && xChild.getAttribute(ATTR_NAME).equals(name)){
                return xChild;
            }
        }
        return null;
    }

    private void changeDocument(Element xNode, DocContent destDoc) throws Exception{
        String packageName = xNode.getAttribute(ATTR_PACKAGE);
        String className = xNode.getAttribute(ATTR_PROC);
        String executor = packageName.length() > 0 ? packageName + '.' + className : className;
        Changer proc = (Changer) Class.forName(executor).newInstance();
        proc.init(xNode);
        proc.execute(destDoc);
    }

    /** возвращает результат работы скрипта над документом  */
    private String runScript(DocContent doc, String text)throws Exception {
        Script  script = new Script();
        script.parse(text);
        script.setDocContent(doc);
        Object value = script.getValue();
        logger.finest("CreatorNewDoc.runScript return " + value);
        return value != null ? value.toString() : "";
    }

    /**
     * класс, описывающий информацию по полю
     * может быть описан как конкретное поле или столбец таблицы
     */
    class FieldInfo{
        DocContent  doc;
        DocField    field;
        IDocTable   table;
        String      name;
        String      column;
        int         row;
        boolean     dest;               //поле целевое
        FieldInfo(DocContent docContent, String name, boolean dest){
            doc             = docContent;
            this.name       = name;
            this.dest       = dest;
            int point       = name.indexOf('.');
            int colon       = name.indexOf(':');
            if (point >= 0){
                if (colon >= 0) {
                    try {
                        row = Integer.parseInt(name.substring(colon + 1));
                    }catch(NumberFormatException exc){
                        row = -1;
                    }
                    name = name.substring(0, colon);
                }else{
                    row = -1;
                }
                column          = name.substring(point + 1);
                name            = name.substring(0, point);
                table           = docContent.getTable(name);
                field           = null;
                if (table == null){
                    System.out.println("FieldInfo.FieldInfo bed table " + name);
                }
            } else{
                field           = docContent.getField(name);
                table           = null;
                column          = null;
                if (field == null){
                    System.out.println("FieldInfo.FieldInfo bed field " + name);
                }
            }
        }

        boolean isTable(){
            return table != null;
        }
        /**
         * строка обработки таблицы. Если установлен соответствующий счетчик
         * (для целевого поля - строка назначения, иначе - строка источника),
         * берем его значение, иначе собственную строку из имени поля
         */
        int getRow(){
            if (dest){
                if(rowInDestTable >= 0) {
                    return rowInDestTable;
                }
            }else if (rowInSrcTable >= 0) {
                return rowInSrcTable;
            }
            return row;
        }
        /** установка значения value в текущее поле */
        void putValue(Object value){
            if (!(isTable())){
                field.setValue(value != null ? value.toString() : "");
            }else{
                if (getRow() >= 0){
                    if (table.getRowCount() <= getRow()){
                        table.addRowsTo(getRow());
                    }
                    table.setValue(value, getRow(), column);
                }else{
                    int rows = table.getRowCount();
                    if (rows == 0){
                        table.addRowsTo(rows++);
                    }
                    for(int i = 0; i < rows; i++){
                        table.setValue(value, i, column);
                    }
                }
            }
        }
        /** устанавливаем содержимое поля из поля other  */
        void putValue(FieldInfo other){
            if (!(other.isTable())){                            //простое заполнение
                putValue(other.field.getValue());
            }else{
                if (other.getRow() >= 0){                       //заполнение конкретной строки
                    putValue(other.table.getValue(other.getRow(), other.column));
                }else if (rowsInSrcTable != null && rowsInSrcTable.length > 0){
                    IDocTable thisTable     = this.table;
                    IDocTable otherTable    = other.table;
                    int rows                = rowsInSrcTable.length;
                    String thisColumn       = this.column;
                    String otherColumn      = other.column;
                    if (thisTable.getRowCount() < rows){
                        thisTable.addRowsTo(rows - 1);
                    }
                    for(int i = 0; i < rows; i++){
                        int otherRowIndex = rowsInSrcTable[i];
                        thisTable.setValue(otherTable.getValue(otherRowIndex, otherColumn), i, thisColumn);
                    }
                }else{
                    IDocTable thisTable     = this.table;
                    IDocTable otherTable    = other.table;
                    int rows                = otherTable.getRowCount();
                    String thisColumn       = this.column;
                    String otherColumn      = other.column;
                    int otherRowIndex       = other.getRow();
                    if (otherRowIndex == -1){                   //заполнение по таблицам
                        if (thisTable.getRowCount() < rows){
                            thisTable.addRowsTo(rows - 1);
                        }
                        for(int i = 0; i < rows; i++){
                            thisTable.setValue(otherTable.getValue(i, otherColumn), i, thisColumn);
                        }
                    }else{
                        putValue(otherTable.getValue(otherRowIndex, otherColumn));
                    }
                }
            }
        }
    }
}
