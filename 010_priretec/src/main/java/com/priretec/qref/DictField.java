/*
 * Pairs a field description with one value; Dictionary reads both to build search conditions.
 */
package com.priretec.qref;

/**
 * Класс для организации работы с полями
 */
public class DictField {
	private FieldDesc desc;
	private Object obj;

	public DictField(FieldDesc desc, Object obj) {
		this.desc = desc;
		this.obj  = obj;
	}

	public DictField(FieldDesc desc, String obj) {
		this.desc = desc;
		this.obj  = obj;
	}

	public FieldDesc getDesc() {
		return desc;
	}

	public Object getObject() {
		return obj;
	}

	@Override
	public String toString() {
		// A null value prints as an empty string.
		return (obj == null) ? "" : obj.toString(); //$NON-NLS-1$
	}
}
