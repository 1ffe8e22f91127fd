/*
 * Holds one map entry as a node with two children, the key first and the value second, each built
 * by Parameters.lookFor; getValue and setValue act on the value child.
 */
package com.priretec.beans.parameters;

class CoupleParameter extends Parameter {

	protected Parameter keyParameter;
	protected Parameter valueParameter;

	CoupleParameter(Object key, Object value) {
		super();
		state = Parameter.COUPLE;
		keyParameter = Parameters.lookFor(key);
		keyParameter.setName("Ключ");
		add(keyParameter);
		valueParameter = Parameters.lookFor(value);
		valueParameter.setName("Значение");
		add(valueParameter);
	}

	/**
	 * Left empty so that applyChanges takes nothing from an editor of this node; the two children
	 * carry the data.
	 */
	protected void update(){
	}

	public void applyChanges(Object parent) {
		applyChangesForChildren();
	}

	public Object getValue() {
		return valueParameter.getValue();
	}

	public void setValue(Object _value) {
		valueParameter.setValue(_value);
	}

	public void setValueName( String valueName ){
		valueParameter.setName(valueName);
	}

	public Object getKey() {
		return keyParameter.getValue();
	}

	public void setKey(Object _key) {
		keyParameter.setValue(_key);
	}

	public void setKeyName( String keyName ){
		keyParameter.setName(keyName);
	}

}
