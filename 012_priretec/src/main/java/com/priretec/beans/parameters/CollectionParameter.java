/*
 * Mirrors a Collection as child parameters, one per element in iteration order, and applyChanges
 * refills that collection from the children before passing it to the parent's setter.
 */
package com.priretec.beans.parameters;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;

class CollectionParameter extends ContainerParameter {
	CollectionParameter() {
		state = Parameter.COLLECTION;
	}
	
	@Override
	public void setValue(Object _value) {
		// Null and non-collection values are ignored and leave the current children in place.
		if (!(_value instanceof Collection)) return;
		clearAll();
		Collection collection = (Collection) _value;
		if (_value != null) {
			Iterator it = collection.iterator();
			while (it.hasNext()) {
				Object val = it.next();
				Parameter child = Parameters.lookFor(val);
				add(child);
			}
		}
		super.setValue(_value);
	}

	@Override
	public void applyChanges(Object _parent) {
		update();
		applyChangesForChildren();
		Collection collection = (Collection) value;
		// The collection held in value is cleared and refilled in place in child order, not
		// replaced by a new one.
		collection.clear();
		for (int i = 0; i < getChildCount(); i++) {
			Parameter child = (Parameter) getChildAt(i);
			collection.add(child.getValue());
		}
		if (setter != null && _parent != null) {
			try {
				setter.invoke(_parent, new Object[] {value});
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	
	
}
