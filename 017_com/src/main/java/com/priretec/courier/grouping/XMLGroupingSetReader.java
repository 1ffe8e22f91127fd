package com.priretec.courier.grouping;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads ArchGrouping XML into groupingSetMap, keyed by organisation system name.
 */
class XMLGroupingSetReader extends DefaultHandler implements GroupingSetXMLTags {
	/**
	 * ключ - организация, значение список наборов группировок
	 */
	final static Map groupingSetMap = new HashMap();

	// текущий читаемый из XML набор группировок
	private GroupingSet groupingSet;

	// список организаций текущего пользователя
	private static List orgList;

	// список групировок в XML
	private List groupingList;
	private boolean newFormat;

	public XMLGroupingSetReader() {
	}

	/**
	 * Чтение наборов группировок из XML
	 *
	 * @param is входной поток с XML
	 * @throws Exception
	 */
	public void runParse(InputStream is) throws Exception {
		groupingSetMap.clear();

		// новый список групировок
		groupingList = new ArrayList();

		// Also static; refreshed on each parse and used only for sets that have no orgName.
		XMLGroupingSetReader.orgList = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());

		try {
			XMLReader reader = SAXTools.createReader();
			reader.setContentHandler(this);
			SAXTools.parse(reader, is);
		
		} catch (final SAXParseException e) {
			// Only parse errors are rewrapped with line and URI; other exceptions pass through
			// unchanged.
			throw new Exception(
				new StringBuffer("** Parsing error")
					.append(", line ")
					.append(e.getLineNumber())
					.append(", uri ")
					.append(e.getSystemId())
					.append("   ")
					.append(e.getMessage())
					.toString(),
				e);
		}
 
	}

	public Map getGroupingSetMap() {
		return groupingSetMap;
	}

	public boolean isNewFormat() {
		return newFormat;
	}

	/**
	 * старт элемента
	 */
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		if (name.equals(TAG_ARCHGROUPING)) {

			final String format = attrs.getValue(ATTR_VERSION);
			// Any version other than "1.1", including a missing attribute, counts as the new
			// format.
			newFormat = !"1.1".equals(format);
		} else if (name.equals(TAG_GROUPING_SET)) {
			// АРМ Архив - начало набора группировок
			// создание набора группировок
			groupingSet = new GroupingSet();
			// установка имени набора группировок
			String groupingSetName = attrs.getValue(ATTR_NAME);
			groupingSet.setName(groupingSetName);
			// организация
			groupingSet.setOrgName(attrs.getValue(ATTR_ORG_NAME));
			// Placeholder only; endElement() replaces it with groupingList.
			groupingSet.setGrouping(new ArrayList());

		} else if (name.equals(TAG_GROUPING)) {
			// АРМ Архив - начало группировки
			final String id = attrs.getValue(ATTR_ID);
			final String systemID = attrs.getValue(ATTR_SYSTEM_ID);
			final Object result;

			// A non-empty systemID takes precedence over id; an unknown systemID gives null, and
			// that grouping is skipped without a message.
			if (systemID != null && systemID.length() != 0) {
				result = GroupingSet.getAvailableGroupingMap().get(systemID);
			} else {
				result = getLegacyGrouping(id);
			}
			if (result != null) {
				groupingList.add(result);
			}
		}
	}

	private Object getLegacyGrouping(final String id) {
		Object result = null;
		for (final Iterator it = GroupingSet.getAvailableGrouping().iterator(); it.hasNext();) {
			final Grouping g = (Grouping) it.next();
			if (!id.equals(g.getID())) {
				continue;
			}
			// For a ByArchPeriod only the entry whose systemID is "ByMonth" matches the id; any
			// other grouping matches on the id alone. The first match wins.
			final String systemID = g instanceof ByArchPeriod ? "ByMonth" : g.getSystemID();

			if (systemID.equals(g.getSystemID())) {
				result = g;
				break;
			}
		}
		return result;
	}

	/**
	 * конец элемента
	 *
	 * @param name имя элемента
	 */
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equals(TAG_GROUPING_SET)) {
			// АРМ Архив - конец набора группировок
			// сохраняем список группировок в набор
			groupingSet.setGrouping(groupingList);
			// регистрируем набор, сообщая об ошибке в случае неудачи
			{
				// A failed registration is reported and logged, but parsing goes on with the next
				// set.
				try {
					registerNewGroupingSet(groupingSet);
				} catch (final Exception e) {
					Msg.message(
						Msg.ALERT,
						new StringBuffer("Не удалось зарегистрировать группировку ").append(groupingSet.getName()).toString());
					Msg.logStackTrace(e);
				}
			}
			// очистка списка групировок
			groupingList.clear();
		}
	}

	/**
	 * регистрация нового набора группировок
	 *
	 * @param registeredOrgName имя организации
	 * @param gset набор группировок
	 */
	private void registerNewGroupingSet(final String registeredOrgName, final GroupingSet gset) {
		// The list is created on first use; sets are appended in file order, with no check for
		// duplicates.
		List gSetList = (List) groupingSetMap.get(registeredOrgName);
		if (gSetList == null) {
			gSetList = new ArrayList();
			groupingSetMap.put(registeredOrgName, gSetList);
		}
		gSetList.add(gset);
	}

	/**
	 * регистрация нового набора группировок
	 *
	 * @param gset набор группировок
	 */
	private void registerNewGroupingSet(final GroupingSet gset) throws Exception {
		final String orgName = gset.getOrgName();

		// если организация задана
		if (orgName != null && orgName.length() != 0) {
			registerNewGroupingSet(orgName, gset);
		} else {
			// организация не задана
			for (final Iterator it = orgList.iterator(); it.hasNext();) {
				final Org org = (Org) it.next();
				// текущую организацию заносим в groupingSet
				final GroupingSet gsetClone = (GroupingSet) gset.clone();
				gsetClone.setOrgName(org.getSystemName());
				registerNewGroupingSet(org.getSystemName(), gsetClone);
			}
		}
	}
}
