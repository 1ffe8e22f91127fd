package com.priretec.guid;

/**
 * A default implementation for the trivial methods
 */
public abstract class AbstractGUID
	implements GUID {

	protected AbstractGUID() {
		// no action
	}

	/**
	 * @see com.priretec.guid.GUID#setParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void setParameter(String param,
		String value) {
		// default noop
	}

	/**
	 * @see com.priretec.guid.GUID#getType()
	 */
	@Override
	public GeneratorType getType() {
		// The display name from toString() is the registry key; a name not yet registered is added
		// with this class.
		String name = toString();
		return GeneratorType.getType(name, getClass());
	}
}
