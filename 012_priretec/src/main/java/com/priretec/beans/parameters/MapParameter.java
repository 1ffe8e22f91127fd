/*
 * Edits a Map as a container whose children are key/value couples. setValue rebuilds one
 * CoupleParameter per entry. setType also reads key and value names and classes from the
 * descriptor. applyChanges empties the same map object, refills it from the couples and passes it
 * to the parent's setter.
 */
package com.priretec.beans.parameters;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

class MapParameter extends ContainerParameter {

	protected String keyName;
	protected Class keyClass;
	protected String valueName;
	protected Class valueClass;

	MapParameter(){
		super();
		state = Parameter.MAP;
	}

	public void setValue(Object target) {
		// A non-Map, null included, is ignored and leaves the current children and value as they
		// are.
		if (!(target instanceof Map))
			return;

		clearAll();

		Map map = (Map) target;
		if (map != null) {
			Iterator i = map.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				Object value = map.get(key);
				CoupleParameter child = new CoupleParameter(key, value);
				add(child);
			}
		}
		super.setValue(map);
	}

	public boolean setType(Class _type){
		if ( super.setType( _type ) ){
			// These are reset to empty names and Object before the descriptor is read, so entries
			// missing there fall back to them.
			setValueName("");
			setValueClass(Object.class);
			setKeyName("");
			setKeyClass(Object.class);
			if (beanDescriptor != null) {
				String name;
				name = (String) beanDescriptor.getValue("KeyName");
				if (name != null) {
					setKeyName(name);
				}
				name = (String) beanDescriptor.getValue("ValueName");
				if (name != null) {
					setValueName(name);
				}
				Class type;
				type = (Class) beanDescriptor.getValue("KeyType");
				if (type != null) {
					setKeyClass(type);
				}
				type = (Class) beanDescriptor.getValue("ValueType");
				if (type != null) {
					setValueClass(type);
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * Применить изменения и записать значение
	 */
	public void applyChanges(Object parent) {
		update();
		applyChangesForChildren();

		Map map = (Map) value;

		// The map is cleared and refilled in child order; if two couples hold equal keys, the
		// later one's value stays.
		map.clear();
		for (int i = 0; i < getChildCount(); i++) {
			try {
				// Children that are not couples are skipped through the caught ClassCastException.
				CoupleParameter couple = ((CoupleParameter) getChildAt(i));
				Object key = couple.getKey();
				Object v = couple.getValue();
				map.put(key, v);
			} catch (ClassCastException cce) {
			}
		}

		if (setter != null) {
			try {
				setter.invoke(parent, new Object[] { value });
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			}
		}
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String _keyName) {
		keyName = _keyName;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String _valueName) {
		valueName = _valueName;
	}

	public Class getKeyClass() {
		return keyClass;
	}

	public void setKeyClass(Class _keyClass) {
		keyClass = _keyClass;
	}

	public Class getValueClass() {
		return valueClass;
	}

	public void setValueClass(Class _valueClass) {
		valueClass = _valueClass;
	}

	/*
	 * Обновить имена дочерних узлов
	 */
	public void updateIndices() {
		// With no content name the prefix has no space, giving "Пара[0]"; the empty name that
		// setType sets gives " [0]".
		String prefix = contentName != null ? contentName + " " : "Пара";
		for (int i = 0; i < getChildCount(); i++) {
			try {
				CoupleParameter couple = ((CoupleParameter) getChildAt(i));
				couple.setName(prefix + "[" + i + "]");
				// Each couple's key and value children are renamed too, so names read from the
				// descriptor reach existing entries.
				couple.setKeyName(keyName);
				couple.setValueName(valueName);
			} catch (ClassCastException cce) {
			}
		}
	}

}
