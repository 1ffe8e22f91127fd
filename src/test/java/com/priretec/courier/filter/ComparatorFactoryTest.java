/*
 * Parses single condition elements from XML text with the DOM parser, builds comparators from them
 * through ComparatorFactory, and applies them to Item objects whose getter is named in the field
 * attribute. The cases cover substring and case-insensitive string matches, date comparisons that
 * look only at the calendar day, an empty condition that admits any value, and a missing value
 * that fails. They also cover a text operator on an Integer type, which is refused when the
 * condition is loaded.
 */
package com.priretec.courier.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Conditions of saved filters, read by ComparatorFactory and applied to objects through their
 * getters, as the document list filter does.
 */
class ComparatorFactoryTest {

	/**
	 * The field attribute of each condition names one of these getters, and the comparator reads
	 * the value through it.
	 */
	public static class Item {
		private final String name;
		private final Date created;

		Item(String name, Date created) {
			this.name = name;
			this.created = created;
		}

		public String getName() {
			return name;
		}

		public Date getCreateDate() {
			return created;
		}
	}

	private static IComparator load(String xml) throws Exception {
		Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		return ComparatorFactory.getInstance().loadComparator(el);
	}

	/**
	 * clear() zeroes seconds and milliseconds, so every date is exactly hh:30 in 2024; month takes
	 * a zero-based Calendar constant.
	 */
	private static Date date(int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, month, day, hour, 30);
		return c.getTime();
	}

	private static Date date(int day, int hour) {
		return date(Calendar.MARCH, day, hour);
	}

	private static Item named(String name) {
		// Every named item has the same creation date, 1 March 12:30, so only the name decides the
		// string cases.
		return new Item(name, date(1, 12));
	}

	@Test
	void stringConditions() throws Exception {
		IComparator include = load("<condition type='value' field='getName' condition='?' dataType='String'>Отч</condition>");
		assertTrue(include.compareWith(named("Отчет за март")));
		// "?" is case-sensitive: the lowercase "о" does not match the source "Отч".
		assertFalse(include.compareWith(named("отчет за март")));

		// "&amp;" is the XML escape for "&", the operator that matches part of the value
		// regardless of case.
		IComparator includeIgnoreCase = load("<condition type='value' field='getName' condition='&amp;' dataType='String'>отч</condition>");
		assertTrue(includeIgnoreCase.compareWith(named("Годовой ОТЧЕТ")));

		IComparator equalsIgnoreCase = load("<condition type='value' field='getName' condition='~' dataType='String'>отчет</condition>");
		assertTrue(equalsIgnoreCase.compareWith(named("ОТЧЕТ")));
		// "~" compares the whole value regardless of case, so a longer string fails.
		assertFalse(equalsIgnoreCase.compareWith(named("ОТЧЕТ 2")));
	}

	@Test
	void datesCompareByDay() throws Exception {
		IComparator after = load("<condition type='value' field='getCreateDate' condition='&gt;' dataType='Date'>01.03.2024</condition>");
		// Against 1 March, ">" is false for 1 March 23:30 and true for 2 March 00:30, so the time
		// of day is dropped before comparing.
		assertFalse(after.compareWith(new Item("a", date(1, 23))));
		assertTrue(after.compareWith(new Item("a", date(2, 0))));

		IComparator sameDay = load("<condition type='value' field='getCreateDate' condition='=' dataType='Date'>01.03.2024</condition>");
		assertTrue(sameDay.compareWith(new Item("a", date(1, 23))));

		IComparator before = load("<condition type='value' field='getCreateDate' condition='&lt;' dataType='Date'>01.03.2024</condition>");
		// 2024 is a leap year, so 29 February exists and is the day before the bound.
		assertTrue(before.compareWith(new Item("a", date(Calendar.FEBRUARY, 29, 10))));
		assertFalse(before.compareWith(new Item("a", date(1, 0))));
	}

	@Test
	void emptySourceAdmitsAllAndMissingValueNone() throws Exception {
		IComparator empty = load("<condition type='value' field='getName' condition='?' dataType='String'></condition>");
		assertTrue(empty.compareWith(named("что угодно")));

		IComparator include = load("<condition type='value' field='getName' condition='?' dataType='String'>а</condition>");
		// A null name fails the condition "а" rather than throwing.
		assertFalse(include.compareWith(named(null)));
	}

	@Test
	void textConditionOnANumberIsRefused() {
		// The failure comes at load time, not when the comparator is applied: "?" is refused for
		// dataType Integer.
		assertThrows(EBadCondition.class,
				() -> load("<condition type='value' field='getName' condition='?' dataType='Integer'>5</condition>"));
	}
}
