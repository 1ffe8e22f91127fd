package com.priretec.courier.grouping;

/**
 *<p>Теги XML файла с набором группировок</p>
 *
 */
public interface GroupingSetXMLTags {
	/**
	 * Root element; its version attribute equal to "1.1" marks the old format.
	 */
	String TAG_ARCHGROUPING = "ArchGrouping";
	String TAG_GROUPING_SET = "GroupingSet";
	String TAG_GROUPING = "grouping";

	String ATTR_VERSION = "version";
	String ATTR_NAME = "name";
	String ATTR_ORG_NAME = "orgName";
	/**
	 * Read only when systemID is missing or empty, and resolved through
	 * XMLGroupingSetReader.getLegacyGrouping().
	 */
	String ATTR_ID = "id"; // old format attr
	String ATTR_SYSTEM_ID = "systemID";
}
