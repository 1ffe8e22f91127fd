package com.priretec.courier.ext.impl.search;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.impl.ContainerAttributesImpl;
import com.priretec.courier.ext.impl.FolderImpl;
import com.priretec.courier.ext.impl.UserImpl;
import com.priretec.courier.ext.oapi.ContainerAttributes;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.search.FilterAttribute;
import com.priretec.courier.ext.oapi.search.FilterValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Attribute filter. It maps public attribute names to Doc columns through map, and converts org
 * and type names, users and folders to database ids before comparing or binding.
 */
public class FilterAttributeImpl extends AbstractFilter implements FilterAttribute {

	/** Отображение имен метаданных (аттрибутов) к именам полей таблицы документов в БД. */
	static Map<String, String> map = new HashMap<String, String>();

	/** Имя аттрибута документа. */
	String name;

	/** Системное имя аттрибута документа. */
	String attribute;

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterAttribute#setAttribute(java.lang.String)
	 */
	public void setAttribute(String nameAttribute) {
		// name keeps the caller's spelling for reading document properties. attribute is the
		// canonical key used for column lookup and value translation.
		this.name = nameAttribute;
		attribute = translate(nameAttribute);
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
		// A failed translation is ignored, and the previous value stays (null for a new filter).
		try {
			super.setValue(translateValue(value));
		} catch (Exception exc) {
			// Ошибка преобразования не дает значения
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setAnyValue(java.lang.Object[])
	 */
	public void setAnyValue(Object[] values) {
		// Elements that fail translation are dropped, so the list can be shorter than the input.
		// The IN placeholders follow the shortened list.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < values.length; i++) {
			try {
				list.add(translateValue(values[i]));
			} catch (Exception exc) {
				// Ошибка преобразования не дает значения
			}
		}
		super.setAnyValue(list);
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setAnyValue(java.util.Collection)
	 */
	public void setAnyValue(Collection<?> values) {
		List<Object> list = new ArrayList<Object>();
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			try {
				list.add(translateValue(it.next()));
			} catch (Exception exc) {
				// Ошибка преобразования не дает значения
			}
		}
		super.setAnyValue(list);
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setBetweenValue(java.lang.Object, java.lang.Object)
	 */
	public void setBetweenValue(Object firstValue, Object lastValue) {
		try {
			// If either bound fails to translate, neither bound is set.
			super.setBetweenValue(translateValue(firstValue), translateValue(lastValue));
		} catch (Exception exc) {
			// Ошибка преобразования не дает значения
		}
	}
	
	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#getValues()
	 */
	@Override
	public List<?> getValues() {
		return super.getValues();
	}

	// (non-Javadoc)
	// @see com.priretec.courier.ext.oapi.search.FilterAttribute#isFilter(com.priretec.courier.ext.oapi.Document)
	public boolean isFilter(Document document) {
		Object value;
		ContainerAttributes attrs = document.getAttributes();
		// Only ContainerAttributesImpl containers are read; any other container never matches. The
		// property is translated the same way as the filter value, so both sides compare as ids.
		if (attrs instanceof ContainerAttributesImpl) {
			ContainerAttributesImpl impl = (ContainerAttributesImpl)attrs;
			value = impl.getProperty(name);
			try {
				value = translateValue(value);
				return equalValue(value);
			} catch (Exception exc) {
				// при ошибках и отсуствии значения при фильтрации всегда возвращается false
				return false;
			}
		}
		// контейнер должен быть ContainerAttributesImpl
		return false;
	}

	/* @see com.priretec.courier.ext.impl.search.FilterCondition#getCondition() 
	 */
	public QueryCondition getCondition() {
		// The condition is an inner object, so it reads this filter's attribute at the time the
		// query is built.
		return this.new AttributeCondition((FilterValue)this);
	}

	/**
	 * Трансляция имени аттрибута документа в системное имя аттрибута документа.
	 * При осутствии переведенного системного имени поле возвращается имя аттрибута как есть.
	 * @param nameAttribute имя аттрибута.
	 * @return системное имя аттрибута документа.
	 */
	private String translate(String nameAttribute) {
		// An exact key is returned as is. Otherwise the first key equal ignoring case is returned,
		// for example "CreateDate" becomes "createDate". An unknown name is returned unchanged,
		// and getFieldDBMS then gives null for it.
		if (map.get(nameAttribute) != null) {
			return nameAttribute;
		}
		for (String name : map.keySet()) {
			if (name.equalsIgnoreCase(nameAttribute)) {
				return name;
			}
		}
		return nameAttribute;
	}

	/**
	 * Трансляция значений для сопоставления с полями БД для запросов.
	 * @param value транслируемое значение.
	 * @return транслированое значение в БД значение.
	 * @throws Exception при ошибки трансляции значения.
	 */
	public Object translateValue(Object value) throws Exception {
		Object newValue = value;
		int id = -1;
		// For "org" and "type" the value must be a String system name; a non-String value throws
		// ClassCastException, which the callers catch. "owner" and "folder" are translated only
		// for the wrapper objects. Other values pass through unchanged.
		if ("org".equalsIgnoreCase(attribute)) {
			// в атрибут org значение нужно задать в виде String
			id = Session.getCoreManager().getOrgManager().getOrgBySystemName((String)value).getDBID();
		}
		else if ("owner".equals(attribute) && value instanceof UserImpl) {
			id =((UserImpl)value).getWrappedUser().getDBID();
		}
		else if ("folder".equals(attribute) && value instanceof FolderImpl) {
			id = ((FolderImpl)value).getWrappedFolder().getDBID();
		}
		if ("type".equalsIgnoreCase(attribute)) {
			// в атрибут type значение нужно задать в виде String
			id = Session.getCoreManager().getDocTypeManager().getTypeForSystem((String)value).getDBID();
		}
		// -1 means no translation happened. Any id that was found replaces the value as an
		// Integer.
		if (id != -1) {
			newValue = new Integer(id);
		}
		return newValue;
	}

	/*
	 * Объект, содержащий условие выбора фильтра в запросе к БД.
	 */
	private class AttributeCondition extends AbstractQueryCondition {
		
		/**
		 * Конструктор.
		 */
		AttributeCondition(FilterValue filter) {
			super(filter);
		}

		/**
		 * Получить имя аттрибута поиска в целевой СУБД.
		 * @return имя аттрибута в СУБД.
		 */
		protected CharSequence getFieldDBMS() {
			// Column name from map. It is null when the attribute is unknown.
			return map.get(attribute);
		}

		/**
		 * Получить строку, предшествующию условиям выбора поля+значение.
		 * @return строка, предшествующию условиям.
		 * @throws Exception
		 */
		protected CharSequence getQueryBegin() throws Exception {
			return "";
		}

		/**
		 * Получить строку, продолжающую условия выбора поля+значение.
		 * @return строка, продолжающую условия.
		 * @throws Exception
		 */
		protected CharSequence getQueryEnd() throws Exception {
			return "";
		}
	}

	static {
		// The keys are the canonical attribute names that translate matches ignoring case. The
		// values are column names put straight into the SQL text.
		map.put("id", 				"Doc.ID");
		map.put("allSigned", 		"Doc.AllSigned");
		map.put("archDate", 		"Doc.ArchDate");
		map.put("checked",	 		"Doc.Checked");
		map.put("createDate",		"Doc.CreateDate");
		map.put("creatorId",		"Doc.DBCreatorID");
		map.put("folder",			"Doc.Folder");
		map.put("name",				"Doc.Name");
		map.put("org",				"Doc.Org");
		map.put("owner",			"Doc.Owner");
		map.put("printed",			"Doc.Printed");
		map.put("sealed",			"Doc.Sealed");
		map.put("signed",			"Doc.Signed");
		map.put("state",			"Doc.State");
		map.put("stateReason",	"Doc.StateReason");
		map.put("type",				"Doc.DocType");
	};
}
