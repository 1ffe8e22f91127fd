/*
 * Tree node for a container value whose children stand for its elements and are named by their
 * position. setValue stores the value and lets setType read the content name, content class and
 * ordered flag from the bean descriptor and install a fresh ContainerEditor. It then takes over
 * the children of the tree that Parameters.createComplex builds for the value. Every insert or
 * removal renumbers the children.
 */
package com.priretec.beans.parameters;

import com.priretec.beans.views.IPropertyView;

/**
 * Параметр - контейнер.
 */
public class ContainerParameter extends Parameter {

	protected String contentName;
	protected Class contentClass;

	protected boolean ordered = false;
	protected boolean resized = true;

	ContainerParameter() {
		super();
	}

	/*
	 * Смена значения. Значение уже открыто, остается только отобразить
	 */
	public void setValue(Object _value) {
		value = _value;
		if (value != null) {
			// setType runs after value is assigned, so the base check that drops a value of
			// another class passes and the new value stays.
			setType(value.getClass());
			Parameter parameter = Parameters.createComplex(value);
			// Each add detaches the first child from the temporary tree, so its child count drops
			// by one per pass and the loop ends once all have moved here.
			while (parameter.getChildCount() > 0) {
				add((Parameter) parameter.getChildAt(0));
			}
		}
		if (editor != null) {
			editor.setValue(value);
		}
	}

	public boolean setType(Class _type) {
		if (super.setType(_type)) {
			// These are reset before the descriptor is read, so settings from the previous type do
			// not carry over when the new descriptor lacks them.
			setContentName("");
			setOrdered(false);
			if (beanDescriptor != null) {
				String name = (String) beanDescriptor.getValue("ContentName");
				if (name != null) {
					setContentName(name);
				}
				Class type = (Class) beanDescriptor.getValue("ContentType");
				if (type != null) {
					setContentClass(type);
				}
				updateIndices();		
				Boolean ordered = (Boolean) beanDescriptor.getValue("ordered");
				if ( ordered != null ){
					setOrdered( ordered.booleanValue() );
				}
			}
			setEditor(new ContainerEditor(this));
			return true;
		}
		return false;
	}

	public void setEditor(IPropertyView _editor) {
		super.setEditor(_editor);
		if (_editor != null && (_editor instanceof ContainerEditor)) {
			((ContainerEditor) _editor).setOrdered(ordered);
			((ContainerEditor) _editor).setResized(resized);
		}
	}

	public void setContentName(String _contentName) {
		contentName = _contentName;
	}

	public String getContentName() {
		return contentName;
	}

	public Class getContentClass() {
		return contentClass;
	}

	public void setContentClass(Class _contentClass) {
		contentClass = _contentClass;
	}

	/* resized */

	public boolean isResized() {
		// This reads the editor, not the field, so the editor must already hold a ContainerEditor.
		return ((ContainerEditor) editor).isResized();
	}

	public void setResized(boolean _resized) {
		resized = _resized;
		if (editor != null) {
			((ContainerEditor) editor).setResized(resized);
		}
	}

	/* ordered */

	public boolean isOrdered() {
		return ((ContainerEditor) editor).isOrdered();
	}

	public void setOrdered(boolean _ordered) {
		ordered = _ordered;
		if (editor != null) {
			((ContainerEditor) editor).setOrdered(ordered);
		}
	}

	/*
	 * Обновить имена дочерних узлов
	 */
	public void updateIndices() {
		// With contentName "Item", three children become "Item [0]", "Item [1]" and "Item [2]";
		// the empty name that setType sets yields " [0]".
		String prefix = contentName != null ? contentName + " " : "";
		for (int i = 0; i < getChildCount(); i++) {
			((Parameter) getChildAt(i)).setName(prefix + "[" + i + "]");
		}
	}

	public void updateEditor(Parameter invoker) {
		// Only a direct child, or null, is passed to the editor as the selection; the model change
		// is fired in every case.
		if (invoker == null || isNodeChild(invoker)) {
			if (editor != null) {
				((ContainerEditor) editor).setSelected(invoker);
			}
		}
		// Обновить модель
		fireTreeNodesChanged();
	}

	/*
	 * Вставка дочернего узла с обновлением индексов
	 */
	void insert(Parameter newChild, int childIndex) {
		super.insert(newChild, childIndex);
		// Переписать индексы
		updateIndices();
	}

	/*
	 * Удаление дочернего узла с обновлением индексов и редактора
	 */
	void remove(Parameter aChild) {
		super.remove(aChild);
		// Переписать индексы
		updateIndices();
		// The removed node has no parent by now, so updateEditor skips the selection and only
		// fires the change event.
		updateEditor(aChild);
	}
}
