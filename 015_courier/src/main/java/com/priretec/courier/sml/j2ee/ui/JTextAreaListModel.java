package com.priretec.courier.sml.j2ee.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Это наш класс-обёртка - он содержит в себе массив и умеет
 * туда добавлять элементы
 * @see   JTextAreaListElement
 */
final class JTextAreaListModel
        extends AbstractListModel {

	private static final long serialVersionUID = -4271641130123072123L;

	/**
	 * Делегированные данные
	 */
	private final List<JTextAreaListElement> delegateData =
	        Collections.synchronizedList(new ArrayList<JTextAreaListElement>());

	/**
	 * Returns a read-only live view of the list, so elements added later show up in it.
	 */
	public synchronized Collection<JTextAreaListElement> getDataCopy() {
		return Collections.unmodifiableCollection(delegateData);
	}

	/**
	 * Конструктор
	 */
	public JTextAreaListModel() {
	}

	public JTextAreaListModel(List<JTextAreaListElement> delegateData) {
		synchronized (this.delegateData) {
			this.delegateData.clear();
		}
		addAll(delegateData);
	}

	/**
	 * Добавляем его в массив и "указываем" это
	 * @param elem
	 */
	public synchronized void add(JTextAreaListElement elem) {
		delegateData.add(elem);
		int index = delegateData.size() - 1;
		fireIntervalAdded(this, index, index);
		fireContentsChanged(this, index, index);
	}

	/**
	 * Соответственно, добавляем ему весь список элементов
	 * @param list
	 */
	private synchronized void addAll(List<JTextAreaListElement> list) {
		delegateData.addAll(list);
		fireIntervalAdded(this, 0, delegateData.size());
		fireContentsChanged(this, 0, delegateData.size());
	}

	public synchronized Object getElementAt(int index) {
		// A negative index reads element 0. On an empty list, get throws
		// IndexOutOfBoundsException.
		return delegateData.get(index < 0 ? 0 : index);
	}

	public synchronized int getSize() {
		return delegateData.size();
	}

	public synchronized boolean isEmpty() {
		return 0 == delegateData.size();
	}
}
