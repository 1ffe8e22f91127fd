/*
 * Declares overloads that each build a Filter from a field name and a comparator string, taking
 * the value as an object, an int, an array, a collection, or a first and a last value.
 */
package com.priretec.courier.ext.oapi.search;

import com.priretec.courier.ext.oapi.InternalErrorException;

import java.util.Collection;

/**
 * Makes search conditions on attributes, fields or the columns of one table.
 */
public interface FactoryFilter {

    Filter make(String fieldName, String comparator, Object value) throws InternalErrorException;

    Filter make(String fieldName, String comparator, int value) throws InternalErrorException;

    Filter make(String fieldName, String comparator, Object[] value) throws InternalErrorException;

    Filter make(String fieldName, String comparator, Collection<?> value) throws InternalErrorException;

    Filter make(String fieldName, String comparator, Object firstValue, Object lastValue) throws InternalErrorException;
}
