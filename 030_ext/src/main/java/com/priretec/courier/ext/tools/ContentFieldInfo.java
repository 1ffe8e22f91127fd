package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Класс для хранения значении всех полей документа или его содержимого
 *
 */
public class ContentFieldInfo extends ArrayList<IFieldInfo> implements IFieldInfo {
	private static final long serialVersionUID = -8954757263556997523L;
	/**
	 * Допустимые параметры для заполнения
	 */
	private static final String[] DEF_ATTRIBUTES = { "doc", "dict" };
	/** Документ, владелец полей */
	private Doc doc = null;
	private DocContent dc = null;
	private int row;
	/**
	 * Конструктор инициализации для документа
	 */
	public ContentFieldInfo() {
	}
	/**
	 * Конструктор инициализации для содержимого документа
	 *
	 * @param dc
	 */
	public ContentFieldInfo(DocContent dc) {
		this.dc = dc;
	}
	/**
	 * Дополняет список полями
	 *
	 * @param xList
	 */
	public void addAll(NodeList xList) {
		addAll(xList, DEF_ATTRIBUTES);
	}
	/**
	 * Дополняет список полями указанными параметрами
	 *
	 * @param xList
	 * @param attrs
	 */
	public void addAll(NodeList xList, String[] attrs) {
		// Every node is cast to Element, so the list must hold only element nodes; a text node
		// throws ClassCastException.
		int i, count = xList.getLength();
		FieldInfo info;
		for (i = 0; i < count; i++) {
			info = new FieldInfo((Element) xList.item(i), attrs);
			this.add(info);
		}
	}
	/**
	 * Добавляет поле в информационный список
	 *
	 * @param xElement
	 */
	public void addField(Element xElement) {
		addField(xElement, DEF_ATTRIBUTES);
	}
	/**
	 * Добавляет поле в информационный список с указанными параметрами
	 *
	 * @param xElement
	 * @param attrs
	 */
	public void addField(Element xElement, String[] attrs) {
		FieldInfo info = new FieldInfo(xElement, attrs);
		this.add(info);
	}
	/**
	 * Устанавливает ссылку на содержимое документа
	 *
	 * @param dc
	 */
	public void setDocContent(DocContent dc) {
		this.dc = dc;
		IFieldInfo fieldInfo;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			fieldInfo = it.next();
			if (fieldInfo.isFieldInfo())
				((FieldInfo) fieldInfo).setContent(this);
			else if (fieldInfo.isContentInfo())
				((ContentFieldInfo) fieldInfo).setDocContent(dc);
		}
		if (doc == null)
			doc = dc.getOwnedDoc();
	}
	/**
	 * Возвращает содержимое документа, также установленное через документ
	 *
	 * @return содержимое документа или null
	 */
	public DocContent getDocContent() {
		return dc;
	}
	/**
	 * Устанавливает документ, владелец полей
	 *
	 * @param doc
	 *            документ
	 */
	public void setDoc(Doc doc) {
		// With a null doc, the content is left unchanged and nested lists have their doc cleared.
		// Nested lists get the doc directly after their content was already set through
		// setDocContent.
		this.doc = doc;
		if (doc != null)
			setDocContent(doc.getContent());
		IFieldInfo fieldInfo;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			fieldInfo = it.next();
			if (fieldInfo.isContentInfo())
				((ContentFieldInfo) fieldInfo).doc = doc;
		}
	}
	/**
	 * Возвращает документ, владелец полей
	 *
	 * @return документ или null
	 */
	public Doc getDoc() {
		return doc;
	}
	/**
	 * Ищет информацию по имени поля документа
	 *
	 * @param name
	 *            имя поля
	 * @return информацию поля или null
	 */
	public FieldInfo getByDoc(String name) {
		IFieldInfo fieldInfo;
		FieldInfo info;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			fieldInfo = it.next();
			if (fieldInfo.isFieldInfo()) {
				info = (FieldInfo) fieldInfo;
				// The first field whose name matches exactly (case-sensitive) is returned.
				if (info.getFieldDoc().equals(name))
					return info;
			}
		}
		return null;
	}
	/**
	 * Ищет информацию по имени поля словаря
	 *
	 * @param name
	 *            имя поля
	 * @return информацию поля или null
	 */
	public FieldInfo getByDict(String name) {
		IFieldInfo fieldInfo;
		FieldInfo info;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			fieldInfo = it.next();
			if (fieldInfo.isFieldInfo()) {
				info = (FieldInfo) fieldInfo;
				if (info.getFieldDict().equals(name))
					return info;
			}
		}
		return null;
	}
	/**
	 * Возвращает список ключей для идентификации полей документа
	 *
	 * @return итератор поля
	 */
	public Iterator<String> getKeyDoc() {
		ArrayList<String> keys = new ArrayList<>();
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();)
			keys.add(((FieldInfo) it.next()).getFieldDoc());
		return keys.iterator();
	}
	/**
	 * Возвращает список ключей для идентификации полей словаря
	 *
	 * @return итератор поля
	 */
	public Iterator<String> getKeyDict() {
		ArrayList<String> keys = new ArrayList<>();
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();)
			keys.add(((FieldInfo) it.next()).getFieldDict());
		return keys.iterator();
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getRow() {
		return row;
	}
	/**
	 * Возвращает число строк в диапазоне
	 */
	public int getRowCount() {
		// Plain fields give the largest row count, but if any table field is present, the smallest
		// table row count wins. For example, tables with 4 and 2 rows plus a plain field with 7
		// rows give 2; without the tables the result is 7; an empty list gives 0.
		int i, count = 0, rows = 0;
		boolean presentTable = false;
		IFieldInfo item;
		FieldInfo info;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			item = it.next();
			if (!item.isContentInfo()) {
				info = (FieldInfo) item;
				i = info.getRowCount();
				if (i > count)
					count = i;
				if (info.isTable())
					if (presentTable) {
						if (rows > i)
							rows = i;
					} else {
						rows = i;
						presentTable = true;
					}
			}
		}
		if (presentTable)
			count = rows;
		return count;
	}
	/**
	 * Возвращает максимальное число строк в дочерних диапазонах
	 */
	public int getMaxRowCount() {
		// Recurses through nested lists and returns the largest count found at any level,
		// including this one.
		int rows = getRowCount(), i;
		ContentFieldInfo cfi;
		IFieldInfo item;
		for (Iterator<IFieldInfo> it = iterator(); it.hasNext();) {
			item = it.next();
			if (item.isContentInfo()) {
				cfi = (ContentFieldInfo) item;
				i = cfi.getMaxRowCount();
				if (rows < i)
					rows = i;
			}
		}
		return rows;
	}
	/**
	 * Возвращает информацию о поле по указанному индексу или null, если по
	 * указанному индексу неизвестно
	 *
	 * @param index
	 *            индекс
	 * @return информация о поле или null
	 */
	public FieldInfo getField(int index) {
		// An out-of-range index throws; null is returned only for a nested ContentFieldInfo.
		Object obj = get(index);
		return obj instanceof FieldInfo ? (FieldInfo) obj : null;
	}
	/**
	 * Identity equality makes contains() in add() compare nested lists by instance, so two lists
	 * with the same fields stay distinct.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}
	/**
	 * Items already contained are skipped. Only a FieldInfo yields true; a nested list is added
	 * but still returns false, and other IFieldInfo types are not added. A nested list inherits
	 * the doc if set, otherwise the content.
	 */
	@Override
	public boolean add(IFieldInfo o) {
		boolean result = false;
		if (!contains(o))
			if (o instanceof FieldInfo) {
				result = super.add(o);
				if (result)
					((FieldInfo) o).setContent(this);
			} else if (o instanceof ContentFieldInfo) {
				ContentFieldInfo child = (ContentFieldInfo) o;
				super.add(child);
				if (getDoc() != null)
					child.doc = getDoc();
				else if (getDocContent() != null)
					child.setDocContent(getDocContent());
			}
		return result;
	}
	/**
	 * No duplicate check here, unlike add(Object).
	 */
	@Override
	public void add(int index, IFieldInfo element) {
		if (element.isFieldInfo()) {
			super.add(index, element);
			((FieldInfo) element).setContent(this);
		} else if (element.isContentInfo()) {
			ContentFieldInfo child = (ContentFieldInfo) element;
			super.add(index, child);
			if (getDoc() != null)
				child.doc = getDoc();
			else if (getDocContent() != null)
				child.setDocContent(getDocContent());
		}
	}
	/**
	 * Определяет принадлежность к одному документу
	 *
	 * @param other
	 */
	public boolean isSomeDocument(ContentFieldInfo other) {
		// False whenever either side has no document.
		if (getDoc() == null || other == null || other.getDoc() == null)
			return false;
		return getDoc().equals(other.getDoc());
	}
	/**
	 * Определяет наличие табличных полей
	 */
	public boolean isHaveTable() {
		boolean result = false;
		IFieldInfo info;
		FieldInfo fieldInfo;
		for (Iterator<IFieldInfo> it = iterator(); !result && it.hasNext();) {
			info = it.next();
			if (info.isFieldInfo()) {
				fieldInfo = (FieldInfo) info;
				result = fieldInfo.isTable();
			}
		}
		return result;
	}
	/**
	 * Определяет наличие табличные полей текущей структуры и дочерних
	 */
	public boolean isHaveChildTable() {
		boolean result = isHaveTable();
		IFieldInfo info;
		ContentFieldInfo fieldInfo;
		for (Iterator<IFieldInfo> it = iterator(); !result && it.hasNext();) {
			info = it.next();
			if (info.isContentInfo()) {
				fieldInfo = (ContentFieldInfo) info;
				result = fieldInfo.isHaveChildTable();
			}
		}
		return result;
	}
	@Override
	public boolean isContentInfo() {
		return true;
	}
	@Override
	public boolean isFieldInfo() {
		return false;
	}
}
