/*
 * Compares on a document field. getValue and getReturnType each ask the accessor factory for a
 * field accessor and delegate to it. The factory is fetched lazily and can be replaced through
 * setDocAccessorFactory. Cloning rebuilds the comparator from its method, condition, source and
 * document type.
 */
package com.priretec.courier.filter;

import com.priretec.courier.filter.access.DocAccessorFactory;
import com.priretec.courier.filter.access.IDocAccessor;
import com.priretec.courier.filter.access.IDocAccessorFactory;
import com.priretec.util.Msg;

public class FieldComparator extends AbstractComparator {
	static final String TYPE_MNEMONIC = "field";

	private IDocAccessorFactory docAccessorFactory;

	/**
	 * The char-condition constructors pass through to the five-argument form with a null document
	 * type and source class; the int-condition ones reach the superclass with a null source class.
	 */
	public FieldComparator(String method, char conditionSymbol, Object source) throws EBadCondition {
		this(method, conditionSymbol, source, null);
	}

	FieldComparator(String method, char conditionSymbol, Object source, String docType) throws EBadCondition {
		this(method, conditionSymbol, source, docType, null);
	}

	public FieldComparator(String method, int condition, Object source) throws EBadCondition {
		this(method, condition, source, null);
	}

	FieldComparator(String method, int condition, Object source, String docType) throws EBadCondition {
		super(method, condition, source, docType, null);
	}

	public FieldComparator(String method, char conditionSymbol, Object source, String docType, Class sourceClass)
			throws EBadCondition {
		super(method, conditionSymbol, source, docType, sourceClass);
	}

	/**
	 * Creates a field accessor (true flag) on every call and reads the named field from the
	 * document; an ENotCompare from the accessor propagates to the caller.
	 */
	@Override
	public Object getValue(Object document, String fieldName) throws ENotCompare {
		IDocAccessor docAccessor = getIDocAccessor();
		return docAccessor.getValue(document, fieldName);
	}

	private IDocAccessor getIDocAccessor() {
		IDocAccessorFactory factory = getDocAccessorFactory();
		return factory.createDocAccessor(true);
	}

	@Override
	public String getTypeMnemonic() {
		return TYPE_MNEMONIC;
	}

	/**
	 * Falls back lazily to the shared DocAccessorFactory when none was injected.
	 */
	private IDocAccessorFactory getDocAccessorFactory() {
		if (docAccessorFactory == null) {
			this.docAccessorFactory = DocAccessorFactory.getInstance();
		}
		return docAccessorFactory;
	}

	void setDocAccessorFactory(IDocAccessorFactory docAccessorFactory) {
		this.docAccessorFactory = docAccessorFactory;
	}

	public Class getReturnType(Object document, String fieldName) throws ENotCompare {
		IDocAccessor docAccessor = getIDocAccessor();
		return docAccessor.getReturnType(document, fieldName);
	}

	/**
	 * Rebuilds through the int-condition constructor, so the copy's source class is null. If
	 * construction throws, the failure is logged as a warning and null is returned.
	 */
	@Override
	public Object clone() {
		Object result = null;
		try {
			result = new FieldComparator(getMethod(), condition(), getSource(), docType);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.WARNING, ex.toString());
		}
		return result;
	}

	@Override
	public String toString() {
		String result;
		result = "Field " + getMethod() + " " + getConditionString() + " " + value();
		return result;
	}
}
