package com.priretec.courier.ext.tools.route;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;

import java.util.Arrays;

import ru.priretec.clf.Log;

/**
 * Содержит данные о маршруте для клиента.
 */
public class RouteInfo {
	/**
	 * Код возврата для метода {@code getMoveType}. Документ пришел из первого центра, перед которым находится локальный.
	 */
	public static final int MOVE_FIRST = 1;
	/**
	 * Код возврата для метода {@code getMoveType}. Документ пришел из вышестоящего центра, но не из первого.
	 */
	public static final int MOVE_UP = 2;
	/**
	 * Код возврата для метода {@code getMoveType}. Документ пришел из нижестоящего центра, но не из последнего.
	 */
	public static final int MOVE_DOWN = 3;
	/**
	 * Код возврата для метода {@code getMoveType}. Документ пришел из последнего центра, за которым находится локальный.
	 */
	public static final int MOVE_LAST = 4;
	/**
	 * Код возврата для метода {@code getMoveType}. Локальный центр - место обработки документа.<br>
	 * Пришел документ не по маршруту.
	 */
	public static final int MOVE_OTHERWISE = 5;
	/**
	 * Код возврата для метода {@code getMoveType}. Любое пересечение отсутствует.
	 */
	public static final int MOVE_WITHOUTROUTE = 6;
	/**
	 * Объект отладки.
	 */
	private Log logger = Log.getLogger(getClass().getName());

	/**
	 * Код клиента, для которого заполняется маршрут.
	 */
	private String clientCode;
	
	/**
	 * Маршрут к клиенту.
	 */
	private String[] route;

	/**
	 * Контейнер, который ищет маршруты.
	 */
	private RouteContainer container;
	
	/**
	 * Конструктор. Загрузка маршрута для клиента.
	 * @param clientCode Код организации-клиента.
	 * @param container Контейнер для определения центра.
	 * @throws Exception
	 */
	public RouteInfo(String clientCode, RouteContainer container) throws Exception {
		// Order matters: the route must be loaded before checkLocalOrgInRoute inspects it.
		this.clientCode = clientCode;
		this.container = container;
		this.route = new RouteLoader().findRoute(clientCode);
		checkLocalOrgInRoute();
	}

	/**
	 * Получение кода клиента.
	 * @return Код организации-клиента, для которой загружается маршрут.
	 */
	public String getClientCode() {
		return clientCode;
	}

	/**
	 * Получение маршрута до клиента.
	 * @return Изменяемый массив центров в поисках которых идет документ.
	 */
	public String[] getRoute() {
		// Returns the internal array, so changes made by the caller alter this route.
		return route;
	}

	public boolean isEmptyRoute() {
		return route.length == 0;
	}

	/**
	 * Проверяет на наличие текущего центра в маршруте.<br>Если не находит центра, то маршрут очищается.
	 */
	private void checkLocalOrgInRoute() {
		// Presence is tested against the session's current org. The move type uses the document
		// owner instead, via getOrgThis.
		String systemName = Session.getSession().getCurrentOrg().getSystemName();
		boolean find = Arrays.asList(route).contains(systemName);
		if (!find) {
			// An emptied route makes getMoveType return MOVE_WITHOUTROUTE for every document.
			route = new String[0];
			if(logger.isDebugEnabled())
				logger.finest("RouteInfo.checkLocalOrgInRoute: clear route.");
		}
	}

	/**
	 * Ищет позицию центра в массиве центрального маршрута.
	 * @param name Системное имя центра.
	 * @return Индекс позиции центра в маршруте или -1, если позиция не определена.
	 */
	public int findIndexOrg(String name) {
		for(int i=0;i<route.length;i++) {
			String s = route[i];
			// Loaded entries are never null, so a null name simply gives -1.
			if(s.equals(name)) return i;
		}
		return -1;
	}

	/**
	 * Выясняет позицию локального центра в маршруте.
	 * @param doc Документ, по которому ставится поиск.
	 * @return Позиция в массиве.
	 * @throws Exception
	 */
	public int findIndexOrgThis(Doc doc) throws Exception {
		return findIndexOrg(container.getOrgThis(doc));
	}
	
	
	public int findIndexOrgThis(Document doc) throws Exception {
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return findIndexOrgThis(wrappedDoc);
	}


	/**
	 * Ищет текущее место документа в маршруте.
	 * @param doc Документ, для которого выполняется поиск.
	 * @return Индекс документа в маршруте.
	 * @throws Exception
	 */
	public int findIndexOrgFrom(Doc doc) throws Exception {
		return findIndexOrg(container.getOrgFrom(doc));
	}

	
	public int findIndexOrgFrom(Document doc) throws Exception {
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return findIndexOrgFrom(wrappedDoc);
	}


	/**
	 * Выясняет тип пересечения по маршрутам.
	 * @param doc Документ обрабатываемый локальным центром.
	 * @return Одна из констант: {@code MOVE_FIRST, MOVE_UP, MOVE_DOWN, MOVE_LAST, MOVE_OTHERWISE, MOVE_WITHOUTROUTE}
	 * @throws Exception
	 */
	public int getMoveType(Doc doc) throws Exception {
		int result;
		
		// Example for route {A,B,C}. With local B and sender A, the result is MOVE_DOWN. With
		// local C and sender B, it is MOVE_LAST. With local A and sender B, it is MOVE_FIRST.
		if(route.length==0)
			result = MOVE_WITHOUTROUTE;
		else {		
			// A name not in the route gives -1. A sender outside the route therefore counts as
			// coming from below, and an unlisted local org with a listed sender gives MOVE_UP.
			// When both are absent, the indexes are equal and the result is MOVE_OTHERWISE.
			int indexThis = findIndexOrgThis(doc);
			int indexFrom = findIndexOrgFrom(doc);
			
			//Пришел не по маршруту
			if(indexFrom==indexThis)
				result = MOVE_OTHERWISE;
			else
			//Пришел снизу
			if(indexThis>indexFrom)
				result = indexThis==route.length-1?MOVE_LAST:MOVE_DOWN;
			else
			//Пришел сверху
				result = indexThis==0?MOVE_FIRST:MOVE_UP;
		}

		debugMoveType(result, doc);
		
		return result;
	}
	
	public int getMoveType(Document doc) throws Exception {
		Doc wrappedDoc = ((DocumentImpl)doc).getWrappedDoc();
		return getMoveType(wrappedDoc);
	}

	/**
	 * Выводит информацию по рассчитанному типу пересечения маршрутов.
	 * @param moveType Тип пересечения.
	 * @param doc Документ, по которому все рассчитывалось.
	 */
	private void debugMoveType(int moveType, Doc doc) {
		if (logger.isDebugEnabled()) {
			// Index 0 is a placeholder, so the constants 1..6 index their own names directly.
			String[] buf = {"", "MOVE_FIRST", "MOVE_UP", "MOVE_DOWN", "MOVE_LAST", "MOVE_OTHERWISE", "MOVE_WITHOUTROUTE"};
			// Out-of-range codes are labelled with the second-to-last entry, "MOVE_OTHERWISE". For
			// example, 0 or 7 both get that label.
			String text = (moveType>0 && moveType<buf.length)?buf[moveType]:buf[buf.length-2];
			StringBuffer out = new StringBuffer();
			out.append("RouteInfo.MoveType: ").append(moveType).append(' ').append(text);
			try {
				// Repeats the sender lookup, including a new receive batch query, just for the log
				// line.
				out.append(" from ").append(container.getOrgFrom(doc)).append('(').append(findIndexOrgFrom(doc)).append(')');
				out.append(" to ").append(container.getOrgThis(doc)).append('(').append(findIndexOrgThis(doc)).append(')');
			} catch(Exception ignore) {}
			logger.finest(out.toString());
		}
	}
}
