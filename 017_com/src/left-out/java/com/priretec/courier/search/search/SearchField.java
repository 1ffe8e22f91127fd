/*
 * Supplies the fields a user can search documents by, and the pieces a search condition needs for
 * each one. A static list holds fixed fields, read from document getters through reflection and
 * sorted by description once at class load. getFieldList puts the fields shared by all chosen
 * document types, sorted, ahead of that fixed list. getField finds one field again by getter name
 * or by field name. For a chosen field, getReturnType decides its value class, and
 * createFieldTypeCondition and getBooleanOperation build on that class, while getEmptyComparator
 * uses the getter or the field info. Each class used in these comparisons is loaded on first use
 * and cached in a static field.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.AndOperation;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.FieldComparator;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.OrOperation;
import com.priretec.courier.filter.ValueComparator;
import com.priretec.courier.search.search.type.BooleanFieldTypeCondition;
import com.priretec.courier.search.search.type.DateFieldTypeCondition;
import com.priretec.courier.search.search.type.DestinationFieldTypeCondition;
import com.priretec.courier.search.search.type.DocAttributeFieldTypeCondition;
import com.priretec.courier.search.search.type.FieldTypeCondition;
import com.priretec.courier.search.search.type.NumberFieldTypeCondition;
import com.priretec.courier.search.search.type.OrgFieldTypeCondition;
import com.priretec.courier.search.search.type.StringFieldTypeCondition;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Instances are ordered by description, so sorting a list of them sorts by the text shown to the
 * user.
 */
public class SearchField implements Comparable {

	/**
	 * Fixed fields that every document has, each flagged as an attribute field. The static block
	 * fills and sorts this list once, and getFieldList appends it after the type-specific fields.
	 * All callers share it, so any change here shows up in every field list.
	 */
	private static List selectMethods = new ArrayList();

	static {
		//Дата создания, регистрации, последнего изменения, экспорта, печати
		DocFieldInfo fi = getDocFieldInfo("Doc.CreateDate", "Дата создания", "Date");
		SearchField sField = new SearchField("Дата создания", fi, true);
		// A null method here means the getter was not found on the document class; getField skips
		// such entries when matching by getter name.
		sField.method = getDocClassMethod("getCreateDate");
		selectMethods.add(sField);
		//Дата регитрации
		fi = getDocFieldInfo("Doc.RegisterDate", "Дата регистрации", "Date");
		sField = new SearchField("Дата регистрации", fi, true);
		sField.method = getDocClassMethod("getRegisterDate");
		selectMethods.add(sField);
		//Дата последнего изменения
		fi = getDocFieldInfo("Doc.LastModifyDate", "Дата последнего изменения", "Date");
		sField = new SearchField("Дата последнего изменения", fi, true);
		sField.method = getDocClassMethod("getLastModifyDate");
		selectMethods.add(sField);
		//Дата печати
		fi = getDocFieldInfo("Doc.LastPrintDate", "Дата печати", "Date");
		sField = new SearchField("Дата печати", fi, true);
		sField.method = getDocClassMethod("getLastPrintDate");
		selectMethods.add(sField);
		//Дата экспорта
		fi = getDocFieldInfo("Doc.LastExportDate", "Дата экспорта", "Date");
		sField = new SearchField("Дата экспорта", fi, true);
		sField.method = getDocClassMethod("getLastExportDate");
		selectMethods.add(sField);

		//Атрибуты

		//Есть вложения
		fi = getDocFieldInfo("Doc.HasAttach", "Есть вложения", "Boolean");
		sField = new SearchField("Есть вложения", fi, true);
		sField.method = getDocClassMethod("hasAttach");
		selectMethods.add(sField);
		//Подписан
		fi = getDocFieldInfo("Doc.Signed", "Подписан", "Boolean");
		sField = new SearchField("Подписан", fi, true);
		sField.method = getDocClassMethod("isSigned");
		selectMethods.add(sField);
		//Проверен
		fi = getDocFieldInfo("Doc.Checked", "Проверен", "Boolean");
		sField = new SearchField("Проверен", fi, true);
		sField.method = getDocClassMethod("isChecked");
		selectMethods.add(sField);
		//Распечатан
		fi = getDocFieldInfo("Doc.Printed", "Напечатан", "Boolean");
		sField = new SearchField("Напечатан", fi, true);
		sField.method = getDocClassMethod("isPrinted");
		selectMethods.add(sField);
		//Экспортирован
		fi = getDocFieldInfo("Doc.Exported", "Экспортирован", "Boolean");
		sField = new SearchField("Экспортирован", fi, true);
		sField.method = getDocClassMethod("isExported");
		selectMethods.add(sField);
		//Подписан всеми
		fi = getDocFieldInfo("Doc.AllSigned", "Подписан всеми", "Boolean");
		sField = new SearchField("Подписан всеми", fi, true);
		sField.method = getDocClassMethod("isAllSigned");
		selectMethods.add(sField);

		fi = getDocFieldInfo("Doc.Owner", "Владелец", "User");
		sField = new SearchField("Владелец", fi, true);
		sField.method = getDocClassMethod("getOwner");
		selectMethods.add(sField);
		fi = getDocFieldInfo("Doc.Org", "Организация", "Org");
		sField = new SearchField("Организация", fi, true);
		sField.method = getDocClassMethod("getOrg");
		selectMethods.add(sField);
		fi = getDocFieldInfo("Doc.State", "Статус", "State");
		sField = new SearchField("Статус", fi, true);
		sField.method = getDocClassMethod("getState");
		selectMethods.add(sField);

		// Added before the sort, so it takes its place by description like the entries above.
		sField = new DocDestinationSearchField();
		selectMethods.add(sField);

		// Sorted by description through compareTo; getFieldList relies on this order because it
		// appends the list without sorting it again.
		Collections.sort(selectMethods);
	}

	/**
	 * Document class, loaded on the first getter lookup and reused by later ones.
	 */
	static Class docClass;

	/**
	 * Looks up a public no-argument getter on the document class. Any failure, including a missing
	 * class or method, is swallowed and yields null, so the static block never stops on a missing
	 * getter.
	 */
	static Method getDocClassMethod(String methodName) {

		Method result = null;
		try {
			Class docClass = SearchField.docClass == null ?
					(SearchField.docClass = loadClass("com.priretec.courier.doc.Doc")) :
					SearchField.docClass;
			// A null parameter-types argument means a method that takes no parameters.
			result = docClass.getMethod(methodName, null);
		} catch (Throwable e) {

		}
		return result;
	}

	/**
	 * Classes that getReturnType, createFieldTypeCondition and getBooleanOperation compare
	 * against; each starts null and is loaded on first use.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class numberClass;
	static Class dateClass;
	static Class docStateClass;
	static Class userClass;
	static Class orgClass;
	static Class docDestinationClass;
	private DocFieldInfo docFieldInfo;
	private Method method;
	private String desc;
	/**
	 * True for the fixed fields from the static block and false for fields taken from document
	 * types; equals compares it too.
	 */
	private boolean attrField;

	private static DocFieldInfo getDocFieldInfo(String name, String descr, String type) {
		return new DocFieldInfo(name, descr, DocFieldType.getFieldType(type));
	}

	/**
	 * The shared fields of the given types come first, sorted by description, followed by the
	 * fixed fields in their own sorted order. With an empty types list only the fixed fields are
	 * returned.
	 */
	public static List getFieldList(List types) {
		List fields = new ArrayList();
		getSearchFieldList(types, fields);
		Collections.sort(fields);
		fields.addAll(selectMethods);
		return fields;
	}

	private static void getSearchFieldList(List types, List fields) {
		List fieldInfoList = null;
		// With several types, only fields present in every one are kept; for example, types with
		// fields {A, B} and {B, C} give just B. A single type gives all its fields unfiltered, and
		// no types give none.
		if (types.size() > 1) {
			Collection uniqueFieldInfos = getUniqueFieldsInfo(types);
			fieldInfoList = removeSingle(uniqueFieldInfos, types);
		} else if (types.size() == 1) {
			fieldInfoList = ((DocType) types.get(0)).getFieldsInfo();
		}
		if (fieldInfoList != null) {
			for (Iterator it = fieldInfoList.iterator(); it.hasNext();) {
				DocFieldInfo fi = (DocFieldInfo) it.next();
				// Type fields use the two-argument constructor, so they are not attribute fields
				// and have no getter.
				fields.add(new SearchField(fi.getDesc(), fi));
			}
		}
	}

	private static Collection getUniqueFieldsInfo(List types) {
		// Duplicates across types collapse here according to DocFieldInfo equality, so a field
		// shared by several types is offered once.
		Collection result = new HashSet();
		for (Iterator it = types.iterator(); it.hasNext();) {
			DocType type = (DocType) it.next();
			result.addAll(getFieldsInfoList(type));
		}
		return result;
	}

	/**
	 * Rebuilds each field info from its name, description and type name, so the set and the
	 * contains checks compare fresh objects of the same shape rather than the type's own
	 * instances.
	 */
	private static List getFieldsInfoList(DocType type) {
		List result = new ArrayList();
		DocFieldInfo fi;
		for (Iterator iter = type.getFieldsInfo().iterator(); iter.hasNext();) {
			fi = (DocFieldInfo) iter.next();
			result.add(getDocFieldInfo(fi.getName(), fi.getDesc(), fi.getType().getTypeName()));
		}
		return result;
	}

	private static List removeSingle(Collection uniqueFieldInfos, List types) {
		List result = new ArrayList();
		DocFieldInfo fi;
		for (Iterator it = uniqueFieldInfos.iterator(); it.hasNext();) {
			fi = (DocFieldInfo) it.next();
			if (checkForAllTypes(fi, types)) {
				result.add(fi);
			}
		}
		return result;
	}

	/**
	 * Returns true only if every type's list contains the field; an empty types list gives true.
	 * Each type's list is rebuilt on every call.
	 */
	private static boolean checkForAllTypes(DocFieldInfo fi, List types) {
		boolean result = true;
		for (Iterator it = types.iterator(); it.hasNext();) {
			DocType docType = (DocType) it.next();
			List fieldsInfoList = getFieldsInfoList(docType);
			result &= fieldsInfoList.contains(fi);
		}
		return result;
	}

	/**
	 * Fixed fields are matched by getter name, such as getCreateDate, not by their field info
	 * name. Other names are looked up among the given type's fields and wrapped in a new object on
	 * each call. Returns null when nothing matches.
	 */
	public static SearchField getField(DocType type, String name) {
		for (Iterator it = selectMethods.iterator(); it.hasNext();) {
			SearchField f = (SearchField) it.next();
			if (f.method != null && f.method.getName().equals(name))
				return f;
		}
		List list = type.getFieldsInfo();
		for (Iterator i = list.iterator(); i.hasNext();) {
			DocFieldInfo fi = (DocFieldInfo) i.next();
			if (fi.getName().equals(name))
				return new SearchField(fi.getDesc(), fi);
		}
		return null;
	}

	/**
	 * Leaves field info, getter and description unset, so getReturnType falls back to String, and
	 * compareTo needs setDescription to have been called first.
	 */
	public SearchField() {}

	private SearchField(String desc, DocFieldInfo docFieldInfo) {
		this.docFieldInfo = docFieldInfo;
		this.desc = desc;
	}

	SearchField(String desc, DocFieldInfo docFieldInfo, boolean attrField) {
		this.docFieldInfo = docFieldInfo;
		this.desc = desc;
		this.attrField = attrField;
	}

	// Picks the condition type matching the field's return type
	FieldTypeCondition createFieldTypeCondition() {
		FieldTypeCondition result = null;
		Class searchFieldRT = getReturnType();
		if (searchFieldRT.equals(stringClass == null ?
				(stringClass = loadClass("java.lang.String")) :
				stringClass)) {
			result = new StringFieldTypeCondition();
		} else if (
				searchFieldRT.equals(boolean.class) ||
				searchFieldRT.equals(booleanClass == null ?
						(booleanClass = loadClass("java.lang.Boolean")) :
						booleanClass)
		) {
			result = new BooleanFieldTypeCondition();
		} else if (
				searchFieldRT.equals(short.class) ||
				searchFieldRT.equals(int.class) ||
				searchFieldRT.equals(long.class) ||
				searchFieldRT.equals(float.class) ||
				searchFieldRT.equals(double.class) ||
				(searchFieldRT.getSuperclass() != null &&
				searchFieldRT.getSuperclass().equals(numberClass == null ?
						(numberClass = loadClass("java.lang.Number")) :
						numberClass)
				)) {
			// Reached for the listed primitives or for classes whose direct superclass is Number,
			// such as Integer or Long.
			result = new NumberFieldTypeCondition();
		} else if (searchFieldRT.equals(dateClass == null ?
												  (dateClass = loadClass("java.util.Date")) :
												  dateClass)) {
			result = new DateFieldTypeCondition();
		} else if (
				searchFieldRT.equals(docStateClass == null ?
						(docStateClass = loadClass("com.priretec.courier.doc.DocState")) :
						docStateClass) ||
				searchFieldRT.equals(userClass == null ?
						(userClass = loadClass("com.priretec.courier.doc.User")) :
						userClass)
		) {
			// States and users share one condition type.
			result = new DocAttributeFieldTypeCondition();
		} else if (searchFieldRT.equals(orgClass == null ?
												  (orgClass = loadClass("com.priretec.courier.doc.Org")) :
												  orgClass)) {
			result = new OrgFieldTypeCondition();
		} else if (searchFieldRT.equals(docDestinationClass == null ?
												  (docDestinationClass = loadClass("com.priretec.courier.doc.DocDestination")) :
												  docDestinationClass)) {
			result = new DestinationFieldTypeCondition();
		}
		// Null when the return type matches none of the classes above.
		return result;
	}

	IBoolOperation getBooleanOperation() {
		// Only organization fields combine their values with OR; every other type uses AND.
		IBoolOperation result = AndOperation.getInstance();
		Class searchFieldReturnType = getReturnType();
		if (searchFieldReturnType.equals(orgClass == null ?
												  (orgClass = loadClass("com.priretec.courier.doc.Org")) :
												  orgClass)) {
			result = OrOperation.getInstance();
		}
		return result;
	}

	void setMethod(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	void setDescription(String desc) {
		this.desc = desc;
	}

	boolean isAttributeField() {
		return attrField;
	}

	void setAttrField(boolean attrField) {
		this.attrField = attrField;
	}

	DocFieldInfo getDocFieldInfo() {
		return docFieldInfo;
	}

	void setDocFieldInfo(DocFieldInfo docFieldInfo) {
		this.docFieldInfo = docFieldInfo;
	}

	/**
	 * The type starts as String, is replaced by the getter's return type, and then by the field
	 * info's type class when there is one. The fixed fields carry both, so for them the field info
	 * type wins.
	 */
	public Class getReturnType() {

		Class type = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
		if (method != null) type = method.getReturnType();
		if (docFieldInfo != null) {
			DocFieldType ft = docFieldInfo.getType();
			if (ft != null) type = ft.getObjectClass();
		}
		return type;
	}

	/**
	 * Builds a comparator that tests for equality with null. It uses the getter name for fixed
	 * fields, the field name for type fields, and an empty name otherwise. If construction throws
	 * EBadCondition, null is returned.
	 */
	public IComparator getEmptyComparator() {
		IComparator c = null;
		try {
			if (method != null) {
				c = new ValueComparator(method.getName(), '=', null);
			} else if (docFieldInfo != null) {
				c = new FieldComparator(docFieldInfo.getName(), '=', null);
			} else {
				c = new FieldComparator("", '=', null);
			}
		} catch (EBadCondition exc) {
		}
		return c;
	}

	/**
	 * Empty string when no field info is set.
	 */
	String getName() {
		String name = "";
		if (docFieldInfo != null) {
			name = docFieldInfo.getName();
		}
		return name;
	}

	String getDescription() {
		return desc;
	}

	public String toString() {
		return desc;
	}

	/**
	 * Compares descriptions through the other object's toString, which for a SearchField is its
	 * description; throws NullPointerException if this description is null.
	 */
	public int compareTo(Object anotherObject) {
		int result = desc.compareTo(anotherObject.toString());
		return result;
	}

	/**
	 * Two fields are equal only if the flag, description, field info and getter all match, with a
	 * null equal only to a null.
	 */
	public boolean equals(Object anotherObject) {
		if (this == anotherObject) return true;
		if (!(anotherObject instanceof SearchField)) return false;
		final SearchField searchField = (SearchField) anotherObject;

		if (attrField != searchField.attrField) return false;
		if (desc != null ? !desc.equals(searchField.desc) : searchField.desc != null) return false;
		if (docFieldInfo != null ? !docFieldInfo.equals(searchField.docFieldInfo) : searchField.docFieldInfo != null)
			return false;
		if (method != null ? !method.equals(searchField.method) : searchField.method != null) return false;

		return true;
	}

	// Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError
	static Class loadClass(String className) {
      try {
    	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // initCause keeps the original exception as the cause; the cast is needed because
         // initCause returns Throwable.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
