package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import ru.priretec.clf.Log;

public class FilterContainer {
  protected Log logger = Log.getLogger(getClass().getName());
  private String ruleName;
  protected Collection<FilterRoute> filterRoutes;
  protected Collection<FilterClient> filterClients;
  /**
   * Returns the ruleName.
   * @return String
   */
  public String getRuleName() {
	return ruleName;
  }

  /**
   * Sets the ruleName.
   * @param ruleName The ruleName to set
   */
  public void setRuleName(String ruleName) {
	this.ruleName = ruleName;
  }

  /**
   * Находит фильтр по документу Doc.
   * @param doc из параметров которого формуируется фильтр.
   * @return фильтр правил.
   */
  public FilterRoute findFilterByDoc(Doc doc) throws Exception {
	// The first route in load order whose rule name and conditions match wins, so file order sets
	// priority. Returns null when none match.
	if (filterRoutes != null) {
	  Iterator<FilterRoute> it = filterRoutes.iterator();
	  while ( it.hasNext() ) {
		FilterRoute filter = it.next();
		if (filter.isFilteredRuleName(getRuleName())) {
		  if (filter.isFiltered(doc)) {
			return filter;
		  }
		}
	  }
	}
	if (logger.isDebugEnabled()) {
	  String docType = doc.getType().getSystemName();
	  logger.finest("FilterContainer: filter route for docType=" + docType +
					" is not found");
	}
	return null;
  }

  public Set<String> findClientCode( Doc doc )	{
  	Set<String> result = new HashSet<String>();
	if (filterClients != null) {
	  Iterator<FilterClient> it = filterClients.iterator();
	  while ( it.hasNext() ) {
		FilterClient filter = it.next();
		// A filter whose checks throw is passed over. The first match with a non-empty code set
		// stops the search; otherwise the last match's empty set is returned.
		try	{
			if ( filter.isFiltered( doc ) )	{
				result = filter.getClientCode( doc );
				if ( ! result.isEmpty() )	break;
			}
		}catch ( Exception e )	{
			logger.warning("FilterContainer: client filter check failed", e);
		}
	  }
	}
	if (logger.isDebugEnabled()) {
	  if ( result.isEmpty() )	{
		logger.finest("FilterContainer: Client code not found");
	  }
	}
	return result;
  }

  public void addFilter( FilterRoute filter ) {
	if (filterRoutes == null) {
	  filterRoutes = new ArrayList<>();
	}
	filterRoutes.add(filter);
  }

  public void addFilter( FilterClient filter, IFinderCode finder )	{
	if ( filterClients == null )	{
		filterClients = new ArrayList<>();
	}
	  // The given finder replaces any finder the filter already had.
	  filter.setFinderCode( finder );
	filterClients.add( filter );
  }

  /**
   * Загружает список фильтров.
   * @param ruleScript данные по настройщикам правил фильтрации.
   * @throws IOException ошибка при доступе к файлу с данными фильтра.
   * @throws SAXException ошибка разбора данных фильтра
   * @throws ParserConfigurationException ошибка разбора данных фильтра.
   */
  void loadFilters(RouteScript ruleScript) throws IOException,
	  ParserConfigurationException, SAXException {
	// загрузка файла
	Document xDoc = DOMTools.createDocument( false, ruleScript.getFile() );
	Element xRoot = xDoc.getDocumentElement();
	ReaderXML reader = new ReaderXML();
	// Loading replaces both lists, dropping filters added earlier through addFilter.
	filterRoutes = reader.loadFilters(xRoot);
	filterClients = reader.loadClientFilters( xRoot );
  }

}
