/*
 * Builds Condition objects from small XML snippets parsed with the JDK DOM parser and calls check
 * with a field, optional field info, the expected value and a flag. The string tests pass null
 * field info with true; the typed test passes Integer field info with false.
 */
package com.priretec.courier.stdproc.check.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Field conditions of the check descriptors, built from their XML elements as CheckConditions does.
 */
class ConditionTest {

	/**
	 * The snippet is parsed as UTF-8 bytes, and its root element is what Condition.getInstance
	 * builds from.
	 */
	private static Condition condition(String xml) throws Exception {
		Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		return Condition.getInstance(el);
	}

	@Test
	void eqComparesStringsWithItsCaseAndSpaceFlags() throws Exception {
		// The value has outer spaces and a doubled space, while the expected text is lowercase
		// with single spaces.
		DocField field = new DocField("FIO", "  Иванов   Иван ");

		// With no flags the doubled space keeps it from matching.
		assertFalse(condition("<eq doc='FIO'/>").check(field, null, "иванов иван", true));
		// removedblspaces alone is enough: the case difference and the outer spaces don't stop the
		// match.
		assertTrue(condition("<eq doc='FIO' removedblspaces='true'/>").check(field, null, "иванов иван", true));
		// usecase makes the case difference count again.
		assertFalse(condition("<eq doc='FIO' removedblspaces='true' usecase='true'/>")
				.check(field, null, "иванов иван", true));
		// alltrim strips " Петров ", and case is ignored, so it matches "ПЕТРОВ".
		assertTrue(condition("<eq doc='FIO' alltrim='true'/>").check(new DocField("FIO", " Петров "), null, "ПЕТРОВ", true));
		// only the exact text "true" sets a flag
		assertFalse(condition("<eq doc='FIO' alltrim='TRUE'/>").check(new DocField("FIO", " Петров "), null, "ПЕТРОВ", true));
	}

	@Test
	void eqComparesOtherTypesByParsedValue() throws Exception {
		DocFieldInfo info = new DocFieldInfo("SUM", "Сумма", DocFieldType.getFieldType("Integer"));
		Condition eq = condition("<eq doc='SUM'/>");

		// Compared as Integers, "0010" and "10" are both 10.
		assertTrue(eq.check(new DocField("SUM", "0010"), info, "10", false));
		assertFalse(eq.check(new DocField("SUM", "11"), info, "10", false));
		// a value the type can't parse is no match rather than an error
		assertFalse(eq.check(new DocField("SUM", "десять"), info, "10", false));
	}

	@Test
	void orPassesWhenAnyMemberPassesAndVisitsThemAll() throws Exception {
		// The field is named X while the members name A and B, so the field's own name does not
		// decide the result.
		Condition or = condition("<or><eq doc='A'/><eq doc='B' usecase='true'/></or>");
		DocField field = new DocField("X", "Abc");

		// Before any check the or condition reports an empty field name.
		assertEquals("", or.getFieldName());
		assertTrue(or.check(field, null, "abc", true));
		// no short cut: the last member was visited although the first one passed
		assertEquals("B", or.getFieldName());
		// "abd" fails the first member, and the case-sensitive second one fails too.
		assertFalse(or.check(field, null, "abd", true));
		// An or with no members never passes.
		assertFalse(condition("<or/>").check(field, null, "Abc", true));
	}
}
