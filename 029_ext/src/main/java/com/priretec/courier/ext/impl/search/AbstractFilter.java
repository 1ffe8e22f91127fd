/*
 * Holds a filter's comparison type, document type and value, and checks candidate values against
 * it in memory. Single values are stored as given, while the set and range setters store a new
 * ArrayList, a range being the pair [first, last]. getValues exposes the value as a list.
 * equalValue picks a check by filterType: equality and membership types first, then types that
 * apply only to text, then ordering and range types for Comparable values.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.search.FilterValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

public abstract class AbstractFilter implements FilterValue, FilterCondition, FilterConstant {

	protected Log logger = Log.getLogger(getClass().toString());

	/** Тип фильтра. */
	protected int filterType = TYPE_EQ;

	/** Текстовый идентификатор типа документа, которому принадлежат значения.  */
	protected String type;

	/** Значение фильтра. */
	protected Object value;

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.Filter#getType()
	 */
	public int getType() {
		return filterType;
	}

	/**
	 * Утановить тип фильтра.
	 * @param filterType тип фильтра (вид сравнения).
	 */
	public void setType(int filterType) {
		this.filterType = filterType;
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.Filter#getDocumentType()
	 */
	public String getDocumentType() {
		return type;
	}

	/**
	 * Установить текстовый идентификатор типа документа.
	 * @param type текстовый идентификатор типа документа.
	 */
	public void setDocumentType(String type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setAnyValue(java.lang.Object[])
	 */
	public void setAnyValue(Object[] values) {
		// Copying into a new ArrayList keeps the filter's list independent of the caller's array,
		// which Arrays.asList only wraps.
		value = new ArrayList<Object>(Arrays.asList(values));
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setAnyValue(java.util.Collection)
	 */
	public void setAnyValue(Collection<?> values) {
		value = new ArrayList<Object>(values);
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#setBetweenValue(java.lang.Object, java.lang.Object)
	 */
	public void setBetweenValue(Object firstValue, Object lastValue) {
		List<Object> list = new ArrayList<Object>(2);
		list.add(firstValue);
		list.add(lastValue);
		value = list;
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.oapi.search.FilterValue#getValues()
	 */
	public List<?> getValues() {
		// A List value is returned itself, not a copy. Any other value is wrapped in a one-element
		// list, and null gives an empty list.
		if (value instanceof List) {
			return (List<?>)value;
		}
		List<Object> list = new ArrayList<Object>(1);
		if (value != null) {
			list.add(value);
		}
		return list;
	}
	
	/**
	 * Проверить совпадения полученного значения со значением фильтра.
	 * @param otherValue проверяемое значение.
	 * @return результат проверки полученного значения со значением фильтра.
	 * (при ошибках всегда возвращается <code>false</code>).
	 */
	protected boolean equalValue(Object otherValue) {
		boolean rc;
		// A null on either side never matches, even for the NE and NOT types.
		if (otherValue == null || value == null) {
			return false;
		}
		switch (filterType) {
			case TYPE_NE:
			case TYPE_EQ:
				rc = otherValue.equals(value);
				return filterType == TYPE_EQ ? rc : !rc;
			case TYPE_ANY:
			case TYPE_NOT_ANY:
				// Membership relies on the collection's equals-based contains, so case matters.
				// For example, value [1, 2] with otherValue 2 gives true for TYPE_ANY and false
				// for TYPE_NOT_ANY.
				rc = ((Collection<?>)value).contains(otherValue);
				return filterType == TYPE_ANY ? rc : !rc;
		}
		// The case-insensitive and LIKE types are decided only in this block. For a value that is
		// not text, they fall through to the end and give false.
		if (otherValue instanceof CharSequence) {
			String other = otherValue.toString();
			switch (filterType) {
				case TYPE_NOT_LIKE_NOCASE:
				case TYPE_LIKE_NOCASE:
					// LIKE here is a plain substring test with no wildcard handling. For example,
					// "abc" with filter value "B" matches under TYPE_LIKE_NOCASE.
					rc = other.toUpperCase().indexOf(value.toString().toUpperCase()) >= 0;
					return filterType == TYPE_LIKE_NOCASE ? rc : !rc;
				case TYPE_NOT_BETWEEN_NOCASE:
				case TYPE_BETWEEN_NOCASE:
					{
						String a = ((List<?>)value).get(0).toString();
						String b = ((List<?>)value).get(1).toString();
						// Both ends of the range are inclusive. For example, "b" with the range
						// ["A", "C"] gives true for TYPE_BETWEEN_NOCASE.
						rc = other.compareToIgnoreCase(a) >= 0 &&  other.compareToIgnoreCase(b) <= 0;
					return filterType == TYPE_BETWEEN_NOCASE ? rc : !rc;
				}
				case TYPE_NE_NOCASE:
				case TYPE_EQ_NOCASE:
					rc = other.equalsIgnoreCase(value.toString());					
					return filterType == TYPE_EQ_NOCASE ? rc : !rc;
				case TYPE_NOT_LIKE:
				case TYPE_LIKE:
					rc = other.indexOf(value.toString()) >= 0;
					return filterType == TYPE_LIKE ? rc : !rc;
				case TYPE_NOT_ANY_NOCASE:
				case TYPE_ANY_NOCASE:
					for (Iterator<?> it = ((List<?>)value).iterator(); it.hasNext();) {
						// The first element that matches ignoring case decides the result. If the
						// loop ends with no match, the result flips.
						if (other.equalsIgnoreCase(it.next().toString())) {
							return filterType == TYPE_ANY_NOCASE;
						}
					}
					return filterType == TYPE_NOT_ANY_NOCASE;
			}
		}
		if (otherValue instanceof Comparable) {
			@SuppressWarnings("unchecked") Comparable<Object> other = (Comparable<Object>)otherValue;
			switch (filterType) {
				case TYPE_NOT_BETWEEN:
				case TYPE_BETWEEN:
					{
						List<?> list = (List<?>)value;
						Object a = list.get(0);
						Object b = list.get(1);
						// Both bounds are inclusive. For example, 5 with the range [1, 5] gives
						// true for TYPE_BETWEEN.
						rc = other.compareTo(a) >= 0 &&  other.compareTo(b) <= 0;						
						return filterType == TYPE_BETWEEN ? rc : !rc;
					}
				default:
					// The candidate is compared to the filter value. For example, other 3 and
					// value 5 give cmp < 0, so TYPE_LT is true and TYPE_GE is false; types with no
					// case below end as false.
					int cmp = other.compareTo(value);
					switch (filterType) {
						case TYPE_GE:
							return cmp >= 0;
						case TYPE_LE:
							return cmp <= 0;
						case TYPE_GT:
							return cmp > 0;
						case TYPE_LT:
							return cmp < 0;
					}
			}
		}
		return false;
	}
}
