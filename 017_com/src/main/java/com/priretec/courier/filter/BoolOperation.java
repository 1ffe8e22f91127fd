/*
 * Implements a constant operation for the filter chain: whatever operands or nested filter it is
 * given, it returns the boolean it wraps. loadOperation builds an operation from an XML element's
 * operation attribute, picking this constant class for true or false and the OR or AND singletons
 * otherwise.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

import org.w3c.dom.Element;

public class BoolOperation implements IBoolOperation {
	static final String TRUE_DESCRIPTION = "Выводить";
	static final String FALSE_DESCRIPTION = "Скрыть";
	static final String OPERATION_ATTRIBUTE = "operation";
	static final String TRUE_STRING = Boolean.TRUE.toString();
	static final String FALSE_STRING = Boolean.FALSE.toString();
	static final String OR_ATTRIBUTE_VALUE = "OR";
	static final String AND_ATTRIBUTE_VALUE = "AND";
	private boolean wrappedValue;

	/**
	 * Matching is exact and case-sensitive after trimming, and any other value falls to AND,
	 * including an empty or absent attribute. For example, " OR " trims to "OR" and yields the
	 * OrOperation instance, while "or" yields AND.
	 */
	public static IBoolOperation loadOperation(Element list) {
		IBoolOperation result;
		String operationAttributeValue = list.getAttribute(OPERATION_ATTRIBUTE)
				.trim();
		if (TRUE_STRING.equals(operationAttributeValue)) {
			result = new BoolOperation(true);
		} else if (FALSE_STRING.equals(operationAttributeValue)) {
			result = new BoolOperation(false);
		} else if (OR_ATTRIBUTE_VALUE.equals(operationAttributeValue)) {
			result = OrOperation.getInstance();
		} else {
			result = AndOperation.getInstance();
		}
		return result;
	}

	public BoolOperation(boolean value) {
		wrappedValue = value;
	}

	public void setType(boolean value) {
		wrappedValue = value;
	}

	/**
	 * Both operands and the document are ignored, so a constant operation never consults the
	 * comparator result or the nested filter.
	 */
	public boolean get(boolean ignoredFirstOperand,
			boolean ignoredSecondOperand, Doc ignoredDoc) throws ENotCompare {
		return get();
	}

	public boolean get(boolean ignoredFirstOperand,
			IFilter ingnoredFilter, Doc ignoredDoc) throws ENotCompare {
		return get();
	}

	private boolean get() {
		return wrappedValue;
	}

	public String getDescription() {
		if (wrappedValue) {
			return TRUE_DESCRIPTION;
		} else {
			return FALSE_DESCRIPTION;
		}
	}

	@Override
	public String toString() {
		if (wrappedValue) {
			return TRUE_STRING;
		} else {
			return FALSE_STRING;
		}
	}

	public int getOpCode() {
		if (wrappedValue) {
			return IBoolOperation.TRUE;
		} else {
			return IBoolOperation.FALSE;
		}
	}

	@Override
	public Object clone() {
		return new BoolOperation(this.wrappedValue);
	}

	/**
	 * Equality depends only on the wrapped value, so two instances that both wrap true are equal.
	 */
	@Override
	public boolean equals(Object anotherObject) {
		if (this == anotherObject) {
			return true;
		}
		if (!(anotherObject instanceof BoolOperation)) {
			return false;
		}
		BoolOperation boolOperation = (BoolOperation) anotherObject;
		if (this.wrappedValue != boolOperation.wrappedValue) {
			return false;
		}
		return true;
	}
}
