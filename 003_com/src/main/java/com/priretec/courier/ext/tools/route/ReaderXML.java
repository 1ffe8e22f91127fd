package com.priretec.courier.ext.tools.route;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Загрузчик правил фильтрации из XML файла.
 */
class ReaderXML	{
	
	/**
	 * Тег для определения фильтра обработки.
	 */
	private static final String	TAG_FILTER = "filter";
	/**
	 * Тег для настройки правила, выполняемого для первого обрабатываемого
	 * объекта в цепочке. 
	 */
	private static final String	TAG_RULE_FIRST = "first";
	/**
	 * Тег для настройки правила, выполняемого после точки отпраки сообщения 
	 * в направлении первого звена цепочки.
	 */
	private static final String	TAG_RULE_UP = "up";
	/**
	 * Тег для настройки правила, выполняемого после точки отпраки сообщения 
	 * в направлении последенго звена цепочки.
	 */
	private static final String	TAG_RULE_DOWN = "down";
	/**
	 * Тег для настройки правила, выполняемого для последнего обрабатываемого
	 * объекта в цепочке. 
	 */
	private static final String	TAG_RULE_LAST = "last";
	/**
	 * Тег для настройки правила, выполняемого в случае если ни одно из правил 
	 * выполнено не было. 
	 */
	private static final String	TAG_RULE_OTHERWISE = "otherwise";
	/**
	 * Тег для настройки правила, выполняемого для нет соответствующей 
	 * цепочки обработки на входящее сообщение. 
	 */
	private static final String TAG_RULE_WITHOUT_ROUTE = "without-route";

	/**
	 * Атрибут для указания списка типов сообщений. 
	 * Условия выполнения в дальнейщем.  
	 */
	private static final String	ATTR_DOCUMENT = "document";
	/**
	 * Атрибут настройки имени папки, в которой находится сообщение.  
	 * Условие может быть использовано вместе с параметром state, ..
	 */
	private static final String	ATTR_FOLDER = "folder";
	/**
	 * Атрибут настройки состояния в папке состояния сообщения. Условие может
	 * быть использовано в совокупности с атрибутом folder. Значение атрибута
	 * задаётся цифровым инексом: 0, 11, ...
	 */
	private static final String	ATTR_STATE = "state";

	/**
	 * Атрибут имени правила обработки для выполняемых строк этого правила.  
	 * Если данный атрибут не указан, то правило выполняется для все записей в файле.
	 */
	private static final String	ATTR_RULE = "rule";

	/**
	 * Атрибут серверного скрипта, который нужно выполнить.
	 * Условие может быть использовано вместе с параметром rule, folder, state ..
	 */
	private static final String	ATTR_SCRIPT = "script";

	/**
	 * Атрибут настройки папки состояния сообщения в которое помещается сообщение.  
	 * Значение атрибута задаётся цифровыми инексами: 0, 11, ...
	 * Данный параметр позволяет переместить сообщение в папку состояния отличную 
	 * от текущей.
	 */
	private static final String	ATTR_MOVE = "move";

	/**
	 * Тег для определения сообщения, по которому можно найти код клиента.
	 */
	private static final String	TAG_FILTER_CLIENT = "findClient";
	/**
	 * Атрибут имени типа сообщения, по которому можно найти код клиента.  
	 */
	private static final String	ATTR_DOC = "doc";
	/**
	 * Атрибут имени типа связи, по которому можно найти код клиента.  
	 */
	private static final String	ATTR_LINK = "link";
	/**
	 * Атрибут имени типа сообщения, связанного с сообщением, по которому 
	 * можно найти код клиента.  
	 */
	private static final String	ATTR_LINK_DOC = "linkDoc";

	/**
	 * Арибут имени поля, в котором находится код клиента.
	 */
	private static final String	ATTR_FIELD = "field";
	/**
	 * Арибут имени таблицы (темы), в которой находится код клиента.
	 */
	private static final String	ATTR_TABLE = "table";
	/**
	 * Арибут имени колонки, в которой находится код клиента.
	 */
	private static final String	ATTR_COLUMN = "column";
	
	private Factory	factory;
	
	ReaderXML()	{
		factory = new Factory();
	}
	
	/**
	 * Finds "filter" elements at any depth in document order. This order decides which route
	 * FilterContainer tries first.
	 */
	Collection<FilterRoute> loadFilters( Element node )	{
		ArrayList<FilterRoute> result = new ArrayList<FilterRoute>();
		NodeList list = node.getElementsByTagName( TAG_FILTER );
		for ( int i = 0; i < list.getLength(); i++ )	{
			FilterRoute filter = createFilter( (Element) list.item( i ) ); 
			result.add( filter );
		}
		return result;
	}
	
	private FilterRoute createFilter( Element node )	{
		// DOM getAttribute returns an empty string for an absent attribute, so missing conditions
		// become wildcards rather than nulls.
		String folderThis = node.getAttribute( ATTR_FOLDER );
		String stateSet = node.getAttribute( ATTR_STATE );
		String documentTypeSet = node.getAttribute( ATTR_DOCUMENT );
		String ruleName = node.getAttribute( ATTR_RULE );
		FilterRoute filter = factory.createFilterRoute( documentTypeSet,
				folderThis, stateSet, ruleName ); 
		createFilterRules( filter, node );
		return filter;
	}

	private void createFilterRules( FilterRoute filter, Element node )	{
		// Only direct child elements are read. Unknown tags are ignored, and a repeated tag
		// overwrites the earlier rule.
		NodeList	list = node.getChildNodes();
		for ( int i = 0; i < list.getLength(); i++ )	{
			if ( list.item( i ).getNodeType() != Node.ELEMENT_NODE )	{
				continue;
			}
			Element element = (Element) list.item( i );
			String elementName = element.getNodeName();
			if ( TAG_RULE_FIRST.equals( elementName ) )	{
				filter.setRuleFirst( createFilterRule( element ) );
			}else if ( TAG_RULE_UP.equals( elementName ) )	{
				filter.setRuleUp( createFilterRule( element ) );
			}else if ( TAG_RULE_DOWN.equals( elementName ) )	{
				filter.setRuleDown( createFilterRule( element ) );
			}else if ( TAG_RULE_LAST.equals( elementName ) )	{
				filter.setRuleLast( createFilterRule( element ) );
			}else if ( TAG_RULE_OTHERWISE.equals( elementName ) )	{
				filter.setRuleOtherwise( createFilterRule( element ) );
			}else if ( TAG_RULE_WITHOUT_ROUTE.equals( elementName ) )	{
				filter.setRuleWithoutRoute( createFilterRule( element ) );
			}
		}
	}

	private FilterRule createFilterRule( Element node )	{
		String rule = node.getAttribute( ATTR_RULE );
		String folder = node.getAttribute( ATTR_FOLDER );
		String state = node.getAttribute( ATTR_STATE );
		String script = node.getAttribute( ATTR_SCRIPT );
		// Only move is parsed into numbers; the other attributes stay as text.
		String moveTo = node.getAttribute( ATTR_MOVE );
		return factory.createFilterRule( rule, folder, state, script, moveTo );
	}

	Collection<FilterClient> loadClientFilters(Element	xRoot )	{
		Collection<FilterClient> filters = new ArrayList<FilterClient>();
		// As with filter, findClient elements are collected at any depth in document order, which
		// sets the order in which codes are searched.
		NodeList list = xRoot.getElementsByTagName( TAG_FILTER_CLIENT );
		for ( int i = 0; i < list.getLength(); i++ )	{
			Element node = (Element)list.item( i );
			String docType = node.getAttribute( ATTR_DOC );
			String linkType = node.getAttribute( ATTR_LINK );
			String linkDocType = node.getAttribute( ATTR_LINK_DOC );
			String fieldName = node.getAttribute( ATTR_FIELD );
			String tableName = node.getAttribute( ATTR_TABLE );
			String columnName = node.getAttribute( ATTR_COLUMN );
			FilterClient filterClient = factory.createFilterClient( docType,
					linkType, linkDocType );
			// A non-empty field attribute wins. A table finder needs column too; with neither, the
			// "ClientCode" field is used.
			IFinderCode finder = factory.createFinderCode( fieldName,
					tableName, columnName );
			filterClient.setFinderCode( finder );
			filters.add( filterClient );
		}
		return filters;
	}
}
