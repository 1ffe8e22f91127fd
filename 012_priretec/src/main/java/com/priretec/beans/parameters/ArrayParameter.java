/*
 * Mirrors a Java array as child parameters and writes the edited children back into an array.
 * setValue reads the array's class name through whatIsIt, which sets the display name, the content
 * class and the resized flag. It then adds one SimpleParameter per element of a primitive array,
 * or one looked-up parameter per element of an object array. applyChanges reads the children in
 * order, rebuilds the array value and hands it to the setter on the parent.
 */
package com.priretec.beans.parameters;

import java.lang.reflect.InvocationTargetException;

class ArrayParameter extends ContainerParameter {
	ArrayParameter() {
		state = Parameter.ARRAY;
	}
	
	@Override
	public void setValue(Object _value) {
		// A non-null value that is not an array is ignored and the current children stay; null
		// passes on, clears the children and reaches super.setValue as null.
		if (_value != null && !_value.getClass().isArray()) return;
		clearAll();
		if (_value != null) {
			// Example: an int[] {3, 5} has the class name "[I", so whatIsIt sets contentClass to
			// Integer and the loop below adds two simple children holding 3 and 5.
			whatIsIt(_value.getClass().getName());
			if (contentClass.equals(Byte.class)) {
				byte[] values = (byte[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Byte(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Short.class)) {
				short[] values = (short[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Short(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Integer.class)) {
				int[] values = (int[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Integer(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Long.class)) {
				long[] values = (long[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Long(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Float.class)) {
				float[] values = (float[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Float(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Double.class)) {
				double[] values = (double[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Double(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Boolean.class)) {
				boolean[] values = (boolean[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Boolean(values[i]));
					add(child);
				}
			} else if (contentClass.equals(Character.class)) {
				char[] values = (char[]) _value;
				for (int i = 0; i < values.length; i++) {
					SimpleParameter child = Parameters.createSimple(new Character(values[i]));
					add(child);
				}
			} else {
				// Every other array, including arrays of objects and arrays of arrays, is cast to
				// Object[], and each element gets whatever parameter Parameters.lookFor chooses
				// for it.
				Object[] values = (Object[]) _value;
				for (int i = 0; i < values.length; i++) {
					Parameter child = Parameters.lookFor(values[i]);
					add(child);
				}
				// Narrows the content class to the runtime class of the first element, unless it is
				// a primitive wrapper. An empty array keeps Object.
				if (values.length > 0 && !isWrapper(values[0].getClass())) setContentClass(values[0].getClass());
			}
		}
		super.setValue(_value);
	}
	/**
	 * Wrapper element classes are kept out of the narrowing in setValue: if contentClass became
	 * Integer for an Integer[], applyChanges would take the primitive branch and replace the array
	 * with an int[].
	 */
	private static boolean isWrapper(Class c) {
		return c == Byte.class || c == Short.class || c == Integer.class || c == Long.class
				|| c == Float.class || c == Double.class || c == Boolean.class || c == Character.class;
	}
	/**
	 * The last class name handled by whatIsIt; the same name again returns early, so contentClass
	 * keeps any narrowing that setValue applied for an object array.
	 */
	protected String className = "";
	/**
	 * Определить тип элементов массива по второму символу имени класса массива
	 * @param _className - полное имя класса
	 * @see java.lang.Class#getName()
	 */
	protected void whatIsIt(String _className) {
		if (_className == null || _className.equals(className)) return;
		className = _className;
		char[] chars = new char[className.length()];
		className.getChars(0, className.length(), chars, 0);
		// Class.getName gives an array name as '[' followed by the element code, so index 1 holds
		// the primitive letter, or 'L' for object elements or '[' for nested arrays, which both
		// fall to the Object branch.
		char c = chars[1];
		// resized stays true for the eight primitive codes and is set back to false only in the
		// Object branch.
		resized = true;
		if (c == 'B') {
			setName("Массив (byte)");
			setContentClass(Byte.class);
		} else if (c == 'S') {
			setName("Массив (short)");
			setContentClass(Short.class);
		} else if (c == 'I') {
			setName("Массив (int)");
			setContentClass(Integer.class);
		} else if (c == 'J') {
			setName("Массив (long)");
			setContentClass(Long.class);
		} else if (c == 'F') {
			setName("Массив (float)");
			setContentClass(Float.class);
		} else if (c == 'D') {
			setName("Массив (double)");
			setContentClass(Double.class);
		} else if (c == 'Z') {
			setName("Массив (boolean)");
			setContentClass(Boolean.class);
		} else if (c == 'C') {
			setName("Массив (char)");
			setContentClass(Character.class);
		} else {
			setName("Массив (Object)");
			setContentClass(Object.class);
			resized = false;
		}
	}
	@Override
	public boolean setType(Class _type) {
		// The name and content class follow the new type before the superclass records it; a type
		// name equal to the cached className changes nothing here.
		whatIsIt(_type.getName());
		return super.setType(_type);
	}
	@Override
	public void applyChanges(Object _parent) {
		update();
		// The children apply their own changes before their values are copied into the array
		// below.
		applyChangesForChildren();
		// For primitive content a fresh array sized to the current child count replaces value, so
		// added or deleted children change its length; each child value is unboxed through a cast
		// to the matching wrapper.
		int n = getChildCount();
		if (contentClass.equals(Byte.class)) {
			byte[] values = new byte[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Byte v = (Byte) child.getValue();
				values[i] = v.byteValue();
			}
			value = values;
		} else if (contentClass.equals(Short.class)) {
			short[] values = new short[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Short v = (Short) child.getValue();
				values[i] = v.shortValue();
			}
			value = values;
		} else if (contentClass.equals(Integer.class)) {
			int[] values = new int[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Integer v = (Integer) child.getValue();
				values[i] = v.intValue();
			}
			value = values;
		} else if (contentClass.equals(Long.class)) {
			long[] values = new long[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Long v = (Long) child.getValue();
				values[i] = v.longValue();
			}
			value = values;
		} else if (contentClass.equals(Float.class)) {
			float[] values = new float[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Float v = (Float) child.getValue();
				values[i] = v.floatValue();
			}
			value = values;
		} else if (contentClass.equals(Double.class)) {
			double[] values = new double[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Double v = (Double) child.getValue();
				values[i] = v.doubleValue();
			}
			value = values;
		} else if (contentClass.equals(Boolean.class)) {
			boolean[] values = new boolean[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Boolean v = (Boolean) child.getValue();
				values[i] = v.booleanValue();
			}
			value = values;
		} else if (contentClass.equals(Character.class)) {
			char[] values = new char[n];
			for (int i = 0; i < values.length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				Character v = (Character) child.getValue();
				values[i] = v.charValue();
			}
			value = values;
		} else {
			// Object arrays are written in place: the loop runs over the existing array's length
			// and stores child i in slot i, so the array is neither replaced nor resized.
			for (int i = 0; i < ((Object[])value).length; i++) {
				Parameter child = (Parameter) getChildAt(i);
				((Object[])value)[i] = child.getValue();
			}
		}
		// The rebuilt value goes to the parent through the setter when one is set; reflection
		// failures are printed and otherwise ignored.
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
}
