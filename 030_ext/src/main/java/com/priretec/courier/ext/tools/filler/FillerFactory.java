package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.XMLInclude;
import com.priretec.util.xml.XMLTools;

import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Формирование иерархической структуры объектов
 * осуществляется путем указания объектам ссылок на их
 * дочерние элементы
 *
 * При формировании фабрика использует xml-описание
 * автозаполнения, например:
 * &lt;creator&gt;
 *  &lt;param/&gt;
 *   &lt;field/&gt;
 *   &lt;source/&gt;
 * &lt;/creator&gt;
 */
class FillerFactory{

// типы фильтров по именам тегов
/** значение field */
private static final int TYPE_FIELD = 1;
/** значение source */
private static final int TYPE_SOURCE = 2;
/** значение attribute */
private static final int TYPE_ATTRIBUTE = 3;
/** значение extattribute */
private static final int TYPE_ATTRIBUTE_EXT = 4;
/** значение text */
private static final int TYPE_TEXT = 5;
/** значение query */
private static final int TYPE_QUERY = 10;
/** значение querydoc */
private static final int TYPE_QUERYDOC = 11;
/** значение column */
private static final int TYPE_COLUMN = 12;
/** значение param */
private static final int TYPE_PARAM = 13;
/** значение class */
private static final int TYPE_CLASS = 20;
/** значение source-class */
private static final int TYPE_CLASS_SRC = 21;
/** значение script */
private static final int TYPE_SCRIPT = 22;
/** значение source-script */
private static final int TYPE_SCRIPT_SRC = 23;
/** значение script-oapi */
private static final int TYPE_SCRIPT_OAPI = 24;
/** значение process */
private static final int TYPE_PROCESS = 25;
/** значение dict-read */
private static final int TYPE_DICT_READER = 26;
/** значение dict-write */
private static final int TYPE_DICT_WRITER = 27;
/** значение link */
private static final int TYPE_LINK = 30;
/** значение attaches */
private static final int TYPE_ATTACHES = 31;
/** значение creator */
private static final int TYPE_INCLUDE = 1000;

/** атрибут number of rows for all read */
private static final String ATTR_ROWS = "rows";
/** get type */
private static final String ATTR_TYPE = "type";

/** тага вызова секции */
private static final String TAG_CREATOR = "creator";

/**
 * Built on the first lookup and shared by all factories.
 */
private static volatile Map types;

/**
 * по xml-описанию создается цепочка фильтров, т.е. устанавливаются предки
 * @param xNode <code>Node</code>
 * @return <code>IFiller</code>
 */
public IFillerGroup makeFiller(FillerGroup root, Element xNode) throws Exception {
	// Children of xNode are attached to root. xNode itself creates no filler.
	initChilds(root, xNode);
	return root;
}

/**
 * создание всей цепочки фильтров начиная с указанного
 * рекурсивно. Базируется на том, что родительский фильтр
 * сам устанавливает у своих детей ссылку на себя
 * @param parent
 *			фильтр, в котором собираются дети
 */
private void initChilds(IFiller parent, Element xNode) throws Exception{
	// Recursively turns child elements into fillers under parent.
	int count, i,type;
	Filler filler;
	Element xElement;
	NodeList xList = xNode.getChildNodes();
	count = xList.getLength();
	for(i = 0; i < count; i++){
		// если node является элементом, тогда кастуем
		Node xChild = xList.item(i);
		// Text, comment and other non-element nodes are ignored.
		if( xChild.getNodeType() != Node.ELEMENT_NODE) continue;
		xElement = (Element)xChild ;
		
		// Tag names are lowercased, so Query and QUERY both map to query. An unknown tag is
		// skipped together with its whole subtree.
		type = getType(xChild.getNodeName());
		// неизвестные теги пропускаются
		if (type < 0) continue;
		
		// создаем обьект представляющий найденный узел
		filler = createFiller(type, xElement);
		// добавляет filler к родителю
		filler = addChild(parent, filler);
		// A parent that cannot take this filler drops it and its subtree.
		if ( filler == null) continue;
		// у field/attribute внутри элемента дети не ищутся
		switch(type){
		case TYPE_FIELD:
		case TYPE_ATTRIBUTE:
		case TYPE_ATTRIBUTE_EXT:
			// Under a group these break out and their own children are scanned.
			if( !(parent instanceof FillerElement) )
				break;
		// дети не ищутся
		case TYPE_SOURCE:
		case TYPE_TEXT:
		case TYPE_COLUMN:
		case TYPE_CLASS:
		case TYPE_CLASS_SRC:
		case TYPE_SCRIPT:
		case TYPE_SCRIPT_SRC:
		case TYPE_SCRIPT_OAPI:
		case TYPE_PROCESS:
		case TYPE_DICT_READER:
		case TYPE_DICT_WRITER:
		case TYPE_LINK:
		case TYPE_ATTACHES:
		// creator already got its children from the included section in makeInclude, so they are
		// not scanned here.
		case TYPE_INCLUDE:
				continue;
		default:
			break;
		}
		// Only query, querydoc, param, and field or attribute under a group reach this point.
		initChilds(filler, xElement);
	}
}


/** добавить дочерний, рассматривается тип группы и элемента */
private Filler addChild(IFiller parent, Filler filler){
	// A group accepts any filler. An element accepts only a value filler, as its single child.
	if(filler != null){
		if(parent instanceof FillerGroup){
			((FillerGroup)parent).addChild(filler);
		}else if(parent instanceof FillerElement && filler instanceof IFillerValue){
			((FillerElement)parent).setChild((IFillerValue)filler);
		}else
			filler = null;
	}
	// Null means the filler was not attached.
	return filler;
}

/**
 * создание одного фильтра по типу узла; если имя не задано, им становится текст узла
 * @param type
 *			тип фильтра
 * @param xChild
 *			xml-узел фильтра
 * @throws Exception
 * @return <code>Filler</code> или <code>null</code>
 */
private Filler createFiller(int type, Element xChild) throws Exception{
	// Node text is read for every tag. It becomes the name unless the maker already set one.
	String node = XMLTools.getNodeText(xChild);
	Filler filler;
	switch(type){
	case TYPE_FIELD:
		filler = makeField(true); break;
	case TYPE_SOURCE:
		filler = makeField(false); break;
	case TYPE_ATTRIBUTE:
		filler = makeAttribute(); break;
	case TYPE_ATTRIBUTE_EXT:
		filler = makeAttributeExt(); break;
	case TYPE_TEXT:
		filler = makeText(); break;
	case TYPE_QUERY:
		filler = makeQuery(xChild); break;
	case TYPE_QUERYDOC:
		filler = makeQueryDoc(xChild); break;
	case TYPE_PARAM:
		filler = makeQueryParam(); break;
	case TYPE_COLUMN:
		// The column name is set before the default, so it keeps the untrimmed text.
		filler = makeQueryColumn(node); break;
	case TYPE_CLASS:
		filler = makeClass(true, xChild); break;
	case TYPE_CLASS_SRC:
		filler = makeClass(false, xChild); break;
	case TYPE_SCRIPT:
		filler = makeScript(true, node); break;
	case TYPE_SCRIPT_SRC:
		filler = makeScript(false, node); break;
	case TYPE_SCRIPT_OAPI:
		filler = makeScriptOAPI(); break;
	case TYPE_PROCESS:
		filler = makeProcess(xChild); break;
	case TYPE_LINK:
		filler = makeLink(xChild); break;
	case TYPE_ATTACHES:
		filler = makeAttaches(); break;
	case TYPE_DICT_READER:
		filler = makeDictReader(xChild); break;
	case TYPE_DICT_WRITER:
		filler = makeDictWriter(xChild); break;
	case TYPE_INCLUDE:
		filler = makeInclude(xChild); break;
	default:
		filler = null;
	}
	// установка имени
	if(filler != null && filler.getName() == null)
		filler.setName(node.trim());
	return filler;
}

// MAKE FILLER CREATOR METHODS
/**
 * <div>Создание Field.</div>
 * @param flag
 * @return
 */
private Filler makeField(boolean flag){
	Field filler = new Field();
	filler.setDest(flag);
	return filler;
}

/** создание "атрибута" - атрибута основного объекта документа Field.*/
private Filler makeAttribute(){ return new Attribute(); }

/** создание "внешнего атрибута" - атрибута привязанного к документу аттрибута. */
private Filler makeAttributeExt(){ return new AttributeExt(); }

/** простой текст константа */
private Filler makeText(){ return new Text(); }

/** запрос создает группу, предоставляет доступ к объектам*/
private Filler makeQuery(Element xNode) throws Exception {
	Query filler = new Query();
	// A missing or non-numeric rows attribute gives -1. The read loop never reaches -1, so all
	// records are read.
	filler.setCountReadRows(getIntValue(xNode.getAttribute(ATTR_ROWS), -1));
	return filler;
}

/** запрос документов по идентификаторам */
private Filler makeQueryDoc(Element xNode) throws Exception {
	QueryDoc filler = new QueryDoc();
	filler.setCountReadRows(getIntValue(xNode.getAttribute(ATTR_ROWS), -1));
	return filler;
}

/** параметр запроса */
private Filler makeQueryParam(){
	return new QueryParam();
}

/** колонка с данными */
private Filler makeQueryColumn(String name){
	QueryColumn filler = new QueryColumn();
	filler.setName(name);
	// A numeric name selects the column by position. Otherwise the index is -1 and the column is
	// read by name. Example: 2 reads the second column, CODE reads the column labelled CODE.
	filler.setIndex(getIntValue(name, -1));
	return filler;
}

/**
 * Создание ф-т вызова функций у классов.
 * @param dest - param define is dest document
 * @param xNode - xml node param from.
 * @return
 * @throws Exception
 */
private Filler makeClass(boolean dest, Element xNode) throws Exception{
	FillFromClass filler = new FillFromClass();
	filler.setDest(dest);
	filler.init(xNode);
	return filler;
}

/**
 * Создание ф-т вызова скриптов.
 */
private Filler makeScript(boolean dest, String node) throws Exception{
	FillFromScript filler = new FillFromScript();
	filler.setDest(dest);
	filler.init(node);
	return filler;
}
/** создание фильтра выполнения скрипта OAPI */
private Filler makeScriptOAPI() throws Exception{
	return new ScriptOAPI();
}
/**
 * Создание ф-т вызова процесса
 * @return
 * @throws Exception
 */
	private Filler makeProcess(Element xNode) throws Exception{
	FillFromProcess filler = new FillFromProcess();
	filler.init(xNode);
	return filler;
}

private Filler makeLink(Element xNode){
	FillLink filler = new FillLink();
	// The name comes from the type attribute, so the node text never becomes the link type.
	filler.setName(xNode.getAttribute(ATTR_TYPE));
	return filler;
}

private Filler makeAttaches(){
	return new Attaches();
}

/**
 * создание включенной секции в фильтр (секция определяется путем тега creator)
 * @param xNode  &lt;creator-node&gt;
 * @return Filler
 */
private Filler makeInclude(Element xNode) throws Exception{
	// Loads the section referenced by this node. Its children are built under FillFromInclude.
	Element xChild = new XMLInclude().loadInclude(xNode, TAG_CREATOR);
	if(xChild != null){
		Filler filler = new FillFromInclude();
		initChilds(filler, xChild);
		return filler;
	}else{
		String message;
		// The message carries the node's name attribute.
		message = MessagesExtUtil.getString("tools.filler.FillerFactory.noFindConnectedPartition", new Object[]{xNode.getAttribute("name")});
		throw new Exception(message);
	}
}

/**
 * Создание фильтра - чтение словаря
 */
private Filler makeDictReader(Element xNode) throws Exception{
	FillerDictReader filler = new FillerDictReader();
	filler.init(xNode);
	return filler;
}

/**
 * Создание фильтра - запись словаря
 */
private Filler makeDictWriter(Element xNode) throws Exception{
	FillerDictWriter filler = new FillerDictWriter();
	filler.init(xNode);
	return filler;
}


private int getType(String name){
	Integer type;
	if(types == null) initMapTypes();
	// A tag that is not in the map returns -1, and the caller skips it.
	type = (Integer)types.get(name.toLowerCase());
	return type != null? type.intValue() : -1;
}

private void initMapTypes(){
	// Keys must be lowercase to match getType.
	Map types = new Hashtable();
	types.put("field", new Integer(TYPE_FIELD));
	types.put("source", new Integer(TYPE_SOURCE));
	types.put("attribute", new Integer(TYPE_ATTRIBUTE));
	types.put("extattribute", new Integer(TYPE_ATTRIBUTE_EXT));
	types.put("text", new Integer(TYPE_TEXT));
	types.put("query", new Integer(TYPE_QUERY));
	types.put("querydoc", new Integer(TYPE_QUERYDOC));
	types.put("param", new Integer(TYPE_PARAM));
	types.put("column", new Integer(TYPE_COLUMN));
	types.put("class", new Integer(TYPE_CLASS));
	types.put("source-class", new Integer(TYPE_CLASS_SRC));
	types.put("script", new Integer(TYPE_SCRIPT));
	types.put("source-script", new Integer(TYPE_SCRIPT_SRC));
	types.put("link", new Integer(TYPE_LINK));
	types.put("attaches", new Integer(TYPE_ATTACHES));
	types.put("script-oapi", new Integer(TYPE_SCRIPT_OAPI));
	types.put("process", new Integer(TYPE_PROCESS));
	types.put("dict-read", new Integer(TYPE_DICT_READER));
	types.put("dict-write", new Integer(TYPE_DICT_WRITER));
	// специальный
	types.put(TAG_CREATOR, new Integer(TYPE_INCLUDE));
	FillerFactory.types = types;
}

// -------------------------------------------------------------
/** утилитная функция */
private int getIntValue(String value, int defValue)
{
	// Non-numeric and null input both throw NumberFormatException here, so both give defValue.
	try{ return Integer.parseInt(value); } catch(NumberFormatException exc){ return defValue; }
	
	
}

}
