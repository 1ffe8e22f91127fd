package com.priretec.courier.ext.tools.route;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ru.priretec.clf.Log;

/**
 * Фильтры маршрутов.<br>
 * Задействуется в подсистеме маршрутизации.<br>
 * 
 */
public class RouteContainer implements IRuleProcess {
	/**
	 * Protected, so subclasses log under their own class name.
	 */
	protected Log logger = Log.getLogger(this.getClass().getName());
	private FilterContainer filterContainer = new FilterContainer();
	
	/**
	 * Инициализация фильтров из файла конфигурации, если он существует.
	 * @param script Файл конфигурации.
	 * @throws Exception
	 */
	public void init(RouteScript script) throws Exception {
		// A missing configuration file is not an error: the container keeps no loaded filters.
		if (script.isFileExists())
			loadFilters(script);
	}
	
	public String getRuleName() {
		return filterContainer.getRuleName();
	}

    public void setRuleName(String ruleName) {
    	filterContainer.setRuleName(ruleName);
	}
    
	/**
	 * Загрузка параметров фильтров маршрутов из файла конфигурации.
	 * 
	 * @param script - файл конфигурации
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private void loadFilters(RouteScript script) 
	throws IOException, ParserConfigurationException, SAXException {
		filterContainer.loadFilters(script);
	}
	
    /**
     * Добавление фильтра в список.
     * 
     * @param filterRoute Фильтр маршрута.
     */
    public void addFilter(FilterRoute filterRoute) {
    	filterContainer.addFilter(filterRoute);
    }
    
    /**
     * Добавление фильтра клиента в список.
     * 
     * @param filterClient Фильтр для клиентов.
     * @param finderCode Поиск кода для загрузки фильтра.
     */
    public void addFilter(FilterClient filterClient, IFinderCode finderCode) {
    	filterContainer.addFilter(filterClient, finderCode);
    }

	/**
	 * Поиск фильтра, соответствующего содержимому документа.
	 * 
	 * @param doc - документ
	 * @return найденный фильтр
	 * @throws Exception
	 */
	public FilterRoute findFilterByDoc(Doc doc) throws Exception {
		return filterContainer.findFilterByDoc(doc);
	}
	
	/**
	 * Any failure of the receive batch lookup falls back to the owning org. This includes a
	 * missing batch, which surfaces as a NullPointerException. In that case sender and local org
	 * are the same, so RouteInfo.getMoveType yields MOVE_OTHERWISE.
	 */
	public String getOrgFrom(Doc doc) throws Exception {
		try {
			return Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(doc).
				getFrom().getSystemName();
		} catch (Exception exc) {
			return getOrgThis(doc);
		}
	}

	public String getOrgFrom(Document doc) throws Exception {
		// Only DocumentImpl is supported; any other Document implementation throws
		// ClassCastException here, as in every Document overload below.
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return getOrgFrom(wrappedDoc);
	}

	public String getOrgThis(Doc doc) throws Exception {
		return doc.getOrgOwned().getSystemName();
	}

	public String getOrgThis(Document doc) throws Exception {
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return getOrgThis(wrappedDoc);
	}
	
	/**
	 * Находит код клиента для загрузки маршрута документа.
	 * 
	 * @param doc Документ для поиска кода.
	 * @return Код клиента.
	 * @throws ECheckFailed
	 */
	private Set<String> findClientCode(Doc doc) throws ECheckFailed {
		// Codes from the configured filters take priority; the default finder is consulted only
		// when the filters yield none.
		Set<String> result = filterContainer.findClientCode(doc);
		if(result.isEmpty()) {
			IFinderCode finder = new Factory().createDefaultFinderCode();
			result = finder.getClientCode(doc);
			// An empty set is returned as is, and loadRouteInfo then produces an empty list.
			if (logger.isDebugEnabled() && result.isEmpty())
				logger.finest("RouteContainer: Client code not found");
		}
		
		return result;
	}

	/**
	 * Находит коды клиентов и загружает маршруты локального центра.
	 * 
	 * @param doc Документ, по которому ставится поиск.
	 * @return Список объектов {@code RouteInfo}, которые содержат маршруты локального центра.
	 * @throws Exception
	 */
	public Collection<RouteInfo> loadRouteInfo(Doc doc) throws Exception {
		Set<String> setCode = findClientCode(doc);
		// One RouteInfo per client code, so the set size is the exact capacity.
		ArrayList<RouteInfo> result = new ArrayList<RouteInfo>(setCode.size());
		
		for(Iterator<String> it = setCode.iterator();it.hasNext();) {
			String clientCode = it.next();
			// Each RouteInfo queries the database in its constructor and may end up with an empty
			// route. It is still added to the result.
			RouteInfo routeInfo = new RouteInfo(clientCode, this);
			result.add(routeInfo);
		}

		if (logger.isDebugEnabled() && result.isEmpty())
			logger.finest("RouteContainer: Routes not found");

		return result;
	}
	
	public Collection<RouteInfo> loadRouteInfo(Document doc) throws Exception {
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return loadRouteInfo(wrappedDoc);
	}
}
