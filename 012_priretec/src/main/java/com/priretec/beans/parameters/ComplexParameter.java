package com.priretec.beans.parameters;

import com.priretec.beans.views.IPropertyView;
import com.priretec.beans.views.PropertyView;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Комплексный параметр представляет объект, свойства которого становятся
 * дочерними параметрами: простыми, комплексными, массивами, коллекциями или мапами.
 * Для свойства можно явно указать редактор PropertyEditor.
 */
public class ComplexParameter extends Parameter {
	private static final long serialVersionUID = 3476249306314265202L;

	ComplexParameter() {
		setState(Parameter.COMPLEX);
	}

	@Override
	public void setValue(Object _value) {
		// Compared by identity: the same object does nothing, while an equal but different object
		// rebuilds all children.
		if (value == _value) return;
		value = _value;
		clearAll();
		if (value != null) {
			PropertyDescriptor[] pd = Parameters.getPropertyDescriptors(value.getClass());
			for (int i = 0; i < pd.length; i++) {
				Object val = null;
				Parameter child = null;
				try {
					// If the getter fails, val stays null and the child is built from the property
					// type.
					val = pd[i].getReadMethod().invoke(value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				/**
				 * Свойство с признаком "Simple" = TRUE
				 * представляется простым параметром
				 */
				Boolean simple = (Boolean) pd[i].getValue("Simple");
				// The "Simple" attribute forces a simple parameter even when the value would
				// otherwise become a complex or container parameter.
				if (simple != null && simple.equals(Boolean.TRUE)) {
					/**
					 * Если значения нет, параметр создаётся по типу свойства
					 */
					child = val != null ? Parameters.createSimple(val) : Parameters.createSimple(pd[i].getPropertyType());
				} else {
					/**
					 * В других случаях параметр создаётся по значению,
					 * а при его отсутствии - по типу свойства
					 */
					child = val != null ? Parameters.lookFor(val) : Parameters.lookFor(pd[i].getPropertyType());
				}
				/**
				 * Если для свойства задан класс редактора, создаём
				 * для параметра соответствующее представление
				 */
				Class<?> pec = pd[i].getPropertyEditorClass();
				if (pec != null) {
					PropertyEditor propertyEditor = null;
					try {
						propertyEditor = (PropertyEditor) pec.newInstance();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
					if (propertyEditor != null) {
						try {
							IPropertyView view = PropertyView.getPropertyView(pd[i], propertyEditor, true);
							// Errors while creating the view are printed, and the child keeps its
							// default editor.
							if (val != null) propertyEditor.setValue(val);
							child.setEditor(view);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				child.setWriteMethod(pd[i].getWriteMethod());
				child.setName(pd[i].getDisplayName());
				child.setId(pd[i].getName());
				// Only the id is stored here. It is resolved in setupDependencies once all
				// siblings exist.
				child.dependsOn = (String) pd[i].getValue("dependsOn");
				/**
				 * Если имеем дело с контейнерным типом, то дополнительно
				 * надо получить необходимые данные
				 */
				if (child instanceof ContainerParameter) {
					ContainerParameter container = (ContainerParameter) child;
					String contentName = (String) pd[i].getValue("ContentName");
					if (contentName != null) container.setContentName(contentName);
					Class contentType = (Class) pd[i].getValue("ContentType");
					if (contentType != null) container.setContentClass(contentType);
					if (child instanceof MapParameter) {
						contentName = (String) pd[i].getValue("KeyName");
						if (contentName != null) ((MapParameter) container).setKeyName(contentName);
						contentName = (String) pd[i].getValue("ValueName");
						if (contentName != null) ((MapParameter) container).setValueName(contentName);
						contentType = (Class) pd[i].getValue("KeyType");
						if (contentType != null) ((MapParameter) container).setKeyClass(contentType);
						contentType = (Class) pd[i].getValue("ValueType");
						if (contentType != null) ((MapParameter) container).setValueClass(contentType);
					}
					// Runs after the content, key and value settings above are applied.
					container.updateIndices();
					Boolean isOrdered = (Boolean) pd[i].getValue("ordered");
					if (isOrdered != null) container.setOrdered(isOrdered);
				}
				add(child);
			}
			/**
			 * Как только закончим создание дочерних узлов - настраиваем
			 * взаимозависимости дочерних узлов
			 */
			setupDependencies();
			// Called last, so the PropertyOrder sort sees the complete child list.
			setType(_value.getClass());
		}
	}
	@Override
	public boolean setType(Class _type) {
		// The bean's order is applied only when super.setType reports a change.
		if (super.setType(_type)) {
			if (beanDescriptor != null) {
				String[] order = (String[]) beanDescriptor.getValue("PropertyOrder");
				resort(order);
			}
			return true;
		}
		return false;
	}
	@Override
	public void applyChanges(Object _parent) {
		update();
		applyChangesForChildren();
		if (setter != null) {
			try {
				setter.invoke(_parent, new Object[] {value});
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Создать мапу всех дочерних узлов в которой ключами являются их id.
	 * Такая мапа нужна для настройки зависимостей или переупорядочивания дочерних узлов
	 * @return HashMap
	 * @see #setupDependencies()
	 * @see #resort(String[])
	 */
	protected HashMap createChildrenMap() {
		HashMap map = new HashMap();
		for (int i = 0; i < getChildCount(); i++) {
			Parameter child = (Parameter) getChildAt(i);
			// Ids are expected to be unique. With a duplicate id only the last child is kept in
			// the map.
			map.put(child.getId(), child);
		}
		return map;
	}
	/**
	 * Настроить зависимости у дочерних узлов
	 */
	protected void setupDependencies() {
		HashMap map = createChildrenMap();
		for (int i = 0; i < getChildCount(); i++) {
			Parameter child = (Parameter) getChildAt(i);
			child.setupDependencies(map);
		}
	}
	/**
	 * Переупорядочить дочерние узлы таким образом, чтоб следовать очередности
	 * id-ников дочерних узлов передаваемых в массиве
	 * @param _order - массив id-ников дочерних узлов
	 */
	protected void resort(String[] _order) {
		// A null or empty order keeps the current order.
		if (_order == null || _order.length == 0) return;
		// Example: children a, b, c with order {"b", "x", "a"} gives b, a, c. The unknown "x" is
		// skipped. Children not named in the order are appended in HashMap iteration order, not in
		// their earlier order.
		HashMap map = createChildrenMap();
		clearAll();
		for (int i = 0; i < _order.length; i++) {
			/**
			 * Ищем дочерний узел с очередным id из присланного массива.
			 * Если находим, то добавляем его в список дочерних узлов
			 */
			Parameter child = (Parameter) map.get(_order[i]);
			if (child != null) add(child);
			/**
			 * Удаляем дочерний узел из мапы. Причем это удаление надо делать
			 * в любом случае, даже если дочерний узел не добавлен в список,
			 * т.к. это полезно для дальнейшего добавления
			 * не отсортированных дочерних узлов в список
			 */
			map.remove(_order[i]);
		}
		/**
		 * Как только закончили расставлять сортированные дочерние узлы
		 * расставляем все оставшиеся, которые не сортировались
		 */
		Iterator it = map.values().iterator();
		while (it.hasNext()) add((Parameter) it.next());
	}

}
