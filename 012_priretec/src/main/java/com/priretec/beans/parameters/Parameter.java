/*
 * Models one node of an editable tree of bean parameters. Each node keeps a value, its class, a
 * display name held as the Swing user object, an optional property view acting as editor, and an
 * optional write method. setValue feeds setType, which introspects the class for an id and a
 * display name. applyChanges runs the other way: it reads the editor back into value and invokes
 * the setter on the parent object. The standard tree mutators throw NoSuchMethodError and are
 * replaced by package-private Parameter overloads, which report each insert, removal and rename to
 * the model reached through the root's mother.
 */
package com.priretec.beans.parameters;

import com.priretec.beans.IBeanConstants;
import com.priretec.beans.views.IPropertyView;
import com.priretec.ui.IStateable;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Элемент запроса параметров.
 */
public abstract class Parameter extends DefaultMutableTreeNode implements IBeanConstants {

	private static final long serialVersionUID = -8590733675239200207L;

	/**
	 * These are the state codes kept in state; subclasses set their own, for example COUPLE or
	 * MAP.
	 */
	public static final int SIMPLE = 0;
	public static final int COMPLEX = 1;
	public static final int COUPLE = 2;
	public static final int ARRAY = 3;
	public static final int COLLECTION = 4;
	public static final int MAP = 5;

	/**
	 * This is read only on the root node; getMother on any other node goes to the root.
	 */
	protected Parameters mother = null;
	protected String id = "";

	protected Object value = null;
	protected Class<?> type = null;

	protected IPropertyView editor = null;

	protected int state;
	/**
	 * applyChanges calls this write method on the parent object; when it is null, the value is
	 * never written back.
	 */
	protected Method setter;
	protected String dependsOn;

	protected boolean selected = false;

	protected BeanDescriptor beanDescriptor = null;

	Parameter() {
		super();
	}


	/**
	 * Each level adds one more tab, so a root A with child B gives "A: value" and then B's line
	 * indented by a tab.
	 */
	public String paramString(String indent) {
		String toString = indent + getName() + ": " + getValue();
		indent += "\t";
		for (int i = 0; i < getChildCount(); i++) {
			toString += "\n" + ((Parameter) getChildAt(i)).paramString(indent);
		}
		return toString;
	}

	public boolean isSelected(){
		return selected;
	}

	public void setSelected( boolean _selected ){
		selected = _selected;
		// Selection is reported to a container parent so that its editor can show it.
		TreeNode parentNode = getParent();
		if ( parentNode != null && parentNode instanceof ContainerParameter ){
			((ContainerParameter)parentNode).updateEditor(this);
		}
	}

	public Object getValue() {
		return value;
	}

	/*
	 * Смена значения. Значение уже открыто, остается только отобразить
	 */
	public void setValue(Object _value) {
		// This compares references, so an equal but distinct object still goes through.
		if (value == _value) {
			return;
		}
		// The value is assigned before setType, so setType's check of the value's class finds a
		// match and keeps it.
		value = _value;
		if (value != null) {
			setType(value.getClass());
		}
		if (editor != null) {
			editor.setValue(value);
		}
	}

	public Class<?> getType() {
		return type;
	}

	public boolean setType(Class<?> _type) {
		// Returns false and does nothing when the class is unchanged, including when both are
		// null.
		if ((type == null && _type == null) || (type != null && type.equals(_type))) {
			return false;
		}
		// A value of another class triggers setValue(null) before the type changes.
		if (value != null && ( ! value.getClass().equals(_type) ) ){
			setValue(null);
		}
		type = _type;
		beanDescriptor = null;
		// Id and name are emptied first, so a class without a bean descriptor, or a failed
		// introspection, leaves no stale labels.
		setId("");
		setName("");
		if (type != null) {
			try {
				BeanInfo beanInfo = Introspector.getBeanInfo(type);
				beanDescriptor = beanInfo.getBeanDescriptor();
				if (beanDescriptor != null) {
					setId(beanDescriptor.getName());
					setName(beanDescriptor.getDisplayName());
				}
			} catch (IntrospectionException ie) {
				ie.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The display name is the Swing user object, which DefaultMutableTreeNode.toString returns.
	 */
	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String _name) {
		setUserObject(_name);
		fireTreeNodesChanged();
	}

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		id = _id;
	}

	/**
	 * Получить родитель для отслеживания текущего.
	 */
	public Parameters getMother() {
		// Walks to the root and returns its mother, so one Parameters object serves the whole
		// tree.
		Parameter root = (Parameter) getRoot();
		return root == this ? mother : root.getMother();
	}

	/**
	 * Установить родитель для отслеживания текущего.
	 */
	public void setMother(Parameters _mother) {
		mother = _mother;
	}

	public IPropertyView getEditor() {
		return editor;
	}

	public void setEditor(IPropertyView _editor) {
		editor = _editor;
		// The new editor is loaded with the current value at once.
		if ( editor != null ){
			editor.setValue( value );
		}
		fireTreeNodesChanged();
	}

	public int getState() {
		return state;
	}

	public void setState(int _state) {
		state = _state;
	}

	protected void setWriteMethod(Method _setter) {
		setter = _setter;
	}

	protected Method getWriteMethod() {
		return setter;
	}

	protected void setupDependencies(Map<String, Parameter> map) {
		if (dependsOn != null && editor != null) {
			PropertyEditor propEditor = editor.getEditor();
			if (propEditor != null && (propEditor instanceof PropertyChangeListener) == false) {
				PropertyChangeListener listener = (PropertyChangeListener) editor;
				// A dependency name absent from the map ends the setup without error.
				Parameter parameter = map.get(dependsOn);
				if (parameter == null) {
					return;
				}
				propEditor = parameter.editor.getEditor();
				if (propEditor != null) {
					propEditor.addPropertyChangeListener(listener);
					// A first event with old value null and the dependency's current value lets
					// the listener catch up before any real change.
					listener.propertyChange(new PropertyChangeEvent(propEditor,
							parameter.id, null, parameter.editor.getValue()));
				}
			}
		}
	}

	protected void update() {
		IPropertyView propertyView = getEditor();
		if (propertyView != null) {
			// Takes the editor's value directly instead of going through setValue, so neither
			// setType nor the editor is triggered.
			value = propertyView.getValue();
		}
	}

	/*
	 * Применить изменения сборщика и записать значение
	 */
	public void applyChanges(Object parentNode) {
		update();
		// Skipped without a setter or without a parent object; reflection errors are printed and
		// not rethrown.
		if (setter != null && parentNode != null) {
			try {
				setter.invoke(parentNode,  value );
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			}
		}
	}

	protected void applyChangesForChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			Parameter child = (Parameter) getChildAt(i);
			// Each child writes into this node's current value, which acts as their parent bean.
			child.applyChanges(getValue());
		}
	}

	/**
	 * Children get the same prefix as this node, unchanged.
	 */
	public void saveState(Properties properties, String prefix) {
		if (editor != null && editor instanceof IStateable) {
			((IStateable) editor).saveState(properties, prefix);
		}
		Parameter child;
		for (int i = 0; i < getChildCount(); i++) {
			child = (Parameter) getChildAt(i);
			child.saveState(properties, prefix);
		}
	}

	public void restoreState(Properties properties, String prefix) {
		if (editor != null && editor instanceof IStateable) {
			((IStateable) editor).restoreState(properties, prefix);
		}
		Parameter child;
		for (int i = 0; i < getChildCount(); i++) {
			child = (Parameter) getChildAt(i);
			child.restoreState(properties, prefix);
		}
	}

	/*
	 * Запретить удаление
	 */
	public void removeFromParent() {
		// Public tree mutators throw so that callers go through the package-private Parameter
		// overloads, which notify the model.
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".removeFromParent() не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName()
				+ ".getParent().remove( Parameter )");
	}

	/*
	 * Запретить удаление
	 */
	public void remove(MutableTreeNode aChild) {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".remove( MutableTreeNode ) не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName()
				+ ".remove( Parameter )");
	}

	/*
	 * Нужно переопределить, т.к. метод стандартного DefaultMutableTreeNode
	 * обращается к параметру, приведенному к MutableTreeNode.
	 */
	void remove(Parameter aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}

		if (!isNodeChild(aChild)) {
			throw new IllegalArgumentException("argument is not a child");
		}

		// The index is taken before removal so that the event carries the child's old position.
		int childIndex = getIndex(aChild);
		children.remove(aChild);
		aChild.setParent(null);
		// Обновить модель
		fireTreeNodesRemoved(aChild, childIndex);
	}

	/*
	 * Запретить удаление
	 */
	public void removeAllChildren() {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".removeAllChildren() не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName() + ".clearAll()");
	}

	void clearAll() {
		// Runs from the last child down so that each removal leaves the remaining indices valid.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			remove((Parameter) getChildAt(i));
		}
	}


	/*
	 * Запретить добавление
	 */
	public void add(MutableTreeNode newChild) {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".add( MutableTreeNode ) не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName()
				+ ".add( Parameter )");
	}


	/* 
	 * Нужно переопределить, т.к. метод стандартного DefaultMutableTreeNode
	 * обращается к параметру, приведенному к MutableTreeNode.
	 */
	void add(Parameter newChild) {
		// Re-adding a current child moves it to the end: with three children, re-adding the first
		// inserts at index 2, and insert removes it beforehand, leaving two, so index 2 is the
		// end.
		if(newChild != null && newChild.getParent() == this)
			insert(newChild, getChildCount() - 1);
		else
			insert(newChild, getChildCount());
	}


	/*
	 * Запретить вставку дочернего узла
	 */
	public void insert(MutableTreeNode newChild, int childIndex) {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".insert( MutableTreeNode , int ) не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName()
				+ ".insert( Parameter, int )");
	}


	/* 
	 * Нужно переопределить, т.к. метод стандартного DefaultMutableTreeNode
	 * обращается к параметру, приведенному к MutableTreeNode.
	 */
	void insert(Parameter newChild, int childIndex) {

		if (!allowsChildren) {
			throw new IllegalStateException("node does not allow children");
		} else if (newChild == null) {
			throw new IllegalArgumentException("new child is null");
		} else if (isNodeAncestor(newChild)) {
			throw new IllegalArgumentException("new child is an ancestor");
		}

		// The child is removed from its old parent first, which fires that removal and, for a
		// container, renumbers its children.
		Parameter oldParent = (Parameter) newChild.getParent();

		if (oldParent != null) {
			oldParent.remove(newChild);
		}
		newChild.setParent(this);
		// The children vector is created lazily on the first insert.
		if (children == null) {
			children = new Vector<>();
		}
		children.insertElementAt(newChild, childIndex);
		
		// Обновить модель
		fireTreeNodesInserted(newChild, childIndex);
	}


	/*
	 * Запретить удаление
	 */
	public void remove(int childIndex) {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".remove( int ) не поддерживается.");
	}

	/*
	 * Запретить установку родителя
	 */
	public void setParent(MutableTreeNode newParent) {
		throw new NoSuchMethodError("Метод " + this.getClass().getName()
				+ ".setParent( MutableTreeNode ) не поддерживается." + "\n"
				+ "Используйте " + this.getClass().getName()
				+ ".setParent( Parameter )");
	}


	/**
	 * Reaches DefaultMutableTreeNode.setParent directly, which the public overload above refuses.
	 */
	void setParent(Parameter newParent) {
		super.setParent(newParent);
	}

	/*
	 * Уведомить модель об удалении дочернего узла
	 */
	void fireTreeNodesRemoved( Parameter aChild, int childIndex ) {
		// A NullPointerException, such as when no mother or model is attached, is swallowed, so
		// nodes can change before they are shown.
		try {
			ParametersModel model = getMother().getModel();
			model.fireTreeNodesRemoved(
					model, 
					getPath(), 
					new int[]{childIndex}, 
					new Object[] { aChild } );
		} catch (NullPointerException ne) {
		}
	}

	/*
	 * Уведомить модель о вставке дочернего узла
	 */
	void fireTreeNodesInserted( Parameter newChild, int childIndex ) {
		try {
			ParametersModel model = getMother().getModel();
			model.fireTreeNodesInserted(
					model, 
					getPath(), 
					new int[]{childIndex}, 
					new Object[] { newChild } );
		} catch (NullPointerException ne) {
		}
	}

	//
	// принудительное событие модели.
	//

	void fireTreeNodesChanged() {
		// Sends this node's path with empty index and child arrays; the same NullPointerException
		// rule applies.
		try {
			ParametersModel model = getMother().getModel();
			model.fireTreeNodesChanged(
					model, 
					getPath(), 
					new int[] {}, 
					new Object[] {} );
		} catch (NullPointerException ne) {
		}
	}
}
