package ru.priretec.gz.tools.util;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.beans.Bean;
import ru.priretec.gz.tools.beans.filter.Filter;

/**
 * Utility-class containing diferent methods to work with collections.
 * 
 */
public class Collections
{
	private Collections() {}
	
	/**
	 * Returns a non-recurring list.
	 * @param <T> instance of {@link Object} class
	 * @param list {@link List} source list.
	 * @return a non-recurring list.
	 */
	public static <T> List<T> nonRecurringList(List<? extends T> list)
	{
		// The first of each group of equal elements is kept, in source order; contains makes this
		// quadratic in the list length.
		List<T> l = new ArrayList<T>();
		for (T e : list)
			if (!l.contains(e))
				l.add(e);
		return l;
	}
	
	/**
	 * Returns a filtered list
	 * @param <T> instance of {@link Object} class
	 * @param list {@link List} source list.
	 * @param filter instance of {@link Filter} class.
	 * @return a filtered list.
	 */
	public static <T extends Bean> List<T> filteredList(List<? extends T> list, Filter<T> filter)
	{
		// Source order is kept and the source list is left unchanged.
		List<T> l = new ArrayList<T>();
		for (T e : list)
			if (filter.accept(e))
				l.add(e);
		return l;
	}
	
	/**
	 * Returns a non-recurring filtered list.
	 * @param <T> instance of {@link Object} class
	 * @param list {@link List} source list.
	 * @param filter instance of {@link Filter} class.
	 * @return a non-recurring filtered list.
	 */
	public static <T extends Bean> List<T> nonRecurringFilteredList(List<? extends T> list, Filter<T> filter)
	{
		List<T> l = new ArrayList<T>();
		// Duplicates are judged by equals among accepted elements only.
		for (T e : list)
			if (filter.accept(e) && !l.contains(e))
				l.add(e);
		return l;
	}
}
