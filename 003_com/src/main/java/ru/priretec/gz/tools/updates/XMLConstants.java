/*
 * Element and attribute names for an XML layout with organization entries, pattern entries, body
 * and certificate elements. Tag names end in _TAG and attribute names in _ATTRIBUTE. All values
 * are upper case, with hyphens between words. As interface fields they are implicitly public,
 * static and final, so implementing classes can use them unqualified.
 */
package ru.priretec.gz.tools.updates;

public interface XMLConstants
{
	public static final String ORGANIZATIONS_TAG = "ORGANIZATIONS";
	public static final String ORGANIZATION_TAG = "ORGANIZATION";
	public static final String SYSTEM_NAME_ATTRIBUTE = "SYSTEM-NAME";
	public static final String KOD_ATTRIBUTE = "KOD";
	public static final String HEADER_BSH_ATTRIBUTE = "HEADER-BSH";
	public static final String FOOTER_BSH_ATTRIBUTE = "FOOTER-BSH";
	public static final String HEADER_BODY_ATTRIBUTE = "HEADER-BODY";
	public static final String FOOTER_BODY_ATTRIBUTE = "FOOTER-BODY";
	public static final String PATTERNS_TAG = "PATTERNS";
	public static final String PATTERN_TAG = "PATTERN";
	public static final String NAME_ATTRIBUTE = "NAME";
	public static final String ABONENT_GROUP_ATTRIBUTE = "ABONENT-GROUP";
	public static final String FILE_ATTRIBUTE = "FILE";
	public static final String TYPE_ATTRIBUTE = "TYPE";
	public static final String OWNER_LEVEL_ATTRIBUTE = "OWNER-LEVEL";
	public static final String CORRESPONDENT_LEVEL_ATTRIBUTE = "CORRESPONDENT-LEVEL";
	public static final String BODY_TAG = "BODY";
	public static final String CERTIFICATE_TAG = "CERTIFICATE";
	public static final String ALIAS_ATTRIBUTE = "ALIAS";
}
