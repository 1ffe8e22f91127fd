/*
 * Builds the lists of fields a user can search on and the starting comparator for each. Fields
 * come from the document types passed in, from the field sets of their tables, and from annotated
 * fields of Doc plus four special field classes; the Doc-derived list is built once by reflection
 * and cached in a static list. getReturnType and getEmptyComparator then classify a field by
 * whether it is one of the special classes, has a read method, or carries field info with or
 * without a column owner.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.annotation.DocFieldAnnotation;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.filter.ColumnComparator;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.FieldComparator;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.ValueComparator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

public class SearchFieldFactory {

	private static SearchFieldFactory ourInstance;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static SearchFieldFactory getInstance() {
		if (ourInstance == null) {
			ourInstance = new SearchFieldFactory();
		}
		return ourInstance;
	}

	private SearchFieldFactory() {
	}

	/**
	 * Static cache of Doc-derived fields, filled by the first getDocSearchFields call that finds
	 * it empty.
	 */
	private static List<SearchField> searchFields = new ArrayList<SearchField>(15);

	/**
	 * Looks up a public no-argument Doc method; any failure, such as an unknown name, gives null
	 * instead of an exception.
	 */
	static Method getDocClassMethod(String methodName) {
		Method result = null;
		try {
			result = Doc.class.getMethod(methodName);
		} catch (Throwable e) {
		}
		return result;
	}

	private DocFieldInfo getDocFieldInfo(String name, String descr, String type) {
		// getFieldType gives null for an unknown type name.
		return new DocFieldInfo(name, descr, DocFieldType.getFieldType(type));
	}

	/**
	 * Type and table fields are sorted by description first and the already sorted Doc fields are
	 * appended after them: fields "b" and "a" plus Doc field "c" come out as a, b, c, with Doc
	 * fields always last.
	 */
	public List<SearchField> getFieldList(List<DocType> types) {
		List<SearchField> fields = new ArrayList<>();

		getSearchFieldList(types, fields);

		Collections.sort(fields);

		fields.addAll(getDocSearchFields());

		return fields;
	}

	private void getSearchFieldList(List<DocType> types, List<SearchField> fields) {
		List<DocFieldInfo> fieldInfoList = null;

		// With no types there are no type or table fields, and getFieldList returns only the Doc
		// fields.
		if (types == null || types.size() == 0)
			return;

		if (types.size() > 1) {
			// With several types only fields common to all are offered, judged by DocFieldInfo
			// equality on entries rebuilt from name, description and type name: types with fields
			// {x, y} and {y, z} leave only y.
			Collection<DocFieldInfo> uniqueFieldInfos = getUniqueFieldsInfo(types);
			fieldInfoList = removeSingle(uniqueFieldInfos, types);
		} else if (types.size() == 1) {
			fieldInfoList = types.get(0).getFieldsInfo();
		}

		if (fieldInfoList != null) {
			for (DocFieldInfo fi : fieldInfoList) {
				fields.add(new SearchField(readDescription(fi), fi));
			}
		}

		// Table columns are added for every type, without the intersection applied above.
		for (DocType dt : types) {
			Iterator<DocTableInfo> itDTI = dt.getTablesInfo();
			if (itDTI == null)
				continue;

			while (itDTI.hasNext()) {
				DocTableInfo dti = itDTI.next();
				if (dti == null)
					continue;
				// A field set that cannot be found ends work on that table silently; the remaining
				// tables are still read.
				try {
					FieldSet fs = Repository.getInstance().findFieldSetByID(dti.getContent().getFieldSetID());
					List<DocFieldInfo> dfiList = fs.getFields();
					if (dfiList == null || dfiList.size() == 0)
						continue;
					for (DocFieldInfo dfi : dfiList) {
						if (dfi == null)
							continue;
						// Without a table description the column is offered like a plain field,
						// with no table or column owner, so it later gets a FieldComparator.
						if (dti.getContent() == null || dti.getContent().getDescription() == null || dti.getContent().getDescription().length() == 0) {
							fields.add(new SearchField(readDescription(dfi), dfi));
							continue;
						}
						// The label is "table description.field description", and the table name
						// falls back to the field set name when the content gives none.
						SearchField sf = new SearchField(dti.getContent().getDescription() + "." + dfi.getDesc(), dfi);
						String dbTable = dti.getContent().getDBTable();
						if (dbTable == null || dbTable.length() == 0)
							dbTable = fs.getName();
						sf.setDbTable(dbTable);
						sf.setCoName(dti.getContent().getName());
						fields.add(sf);
					}
				} catch (ObjectNotFoundException e) {
				}
			}
		}
	}

	/**
	 * Falls back to the field name when the description is null or empty.
	 */
	private String readDescription(DocFieldInfo fi) {
		String name = fi.getDesc();
		if (name == null || name.isEmpty()) {
			name = fi.getName();
		}
		return name;
	}

	private Collection<DocFieldInfo> getUniqueFieldsInfo(List<DocType> types) {
		Collection<DocFieldInfo> result = new HashSet<DocFieldInfo>();
		for (DocType type : types) {
			result.addAll(getFieldsInfoList(type));
		}
		return result;
	}

	private List<DocFieldInfo> getFieldsInfoList(DocType type) {
		List<DocFieldInfo> result = new ArrayList<DocFieldInfo>();
		for (DocFieldInfo fi : type.getFieldsInfo()) {
			result.add(getDocFieldInfo(fi.getName(), fi.getDesc(), fi.getType().getTypeName()));
		}
		return result;
	}

	private List<DocFieldInfo> removeSingle(Collection<DocFieldInfo> uniqueFieldInfos, List<DocType> types) {
		List<DocFieldInfo> result = new ArrayList<DocFieldInfo>();
		for (DocFieldInfo fi : uniqueFieldInfos) {
			if (checkForAllTypes(fi, types)) {
				result.add(fi);
			}
		}
		return result;
	}

	/**
	 * Rebuilds each type's list on every call; the field passes only if every one of those lists
	 * contains it.
	 */
	private boolean checkForAllTypes(DocFieldInfo fi, List<DocType> types) {
		boolean result = true;
		for (DocType docType : types) {
			List<DocFieldInfo> fieldsInfoList = getFieldsInfoList(docType);
			result &= fieldsInfoList.contains(fi);
		}
		return result;
	}

	/**
	 * Method-backed Doc fields take priority; otherwise the first type field whose name matches
	 * exactly is returned, or null.
	 */
	public SearchField getField(DocType type, String name) {
		SearchField result = getFieldByMethod(name);
		if (result == null) {
			List<DocFieldInfo> list = type.getFieldsInfo();
			for (Iterator<DocFieldInfo> it = list.iterator(); it.hasNext() && result == null;) {
				DocFieldInfo fi = it.next();
				if (fi.getName().compareTo(name) == 0) {
					result = new SearchField(fi.getDesc(), fi);
				}
			}
		}
		return result;
	}

	public SearchField getFieldByMethod(String name) {
		SearchField result = null;
		for (SearchField searchField : getDocSearchFields()) {
			String methodName = searchField.getMethodName();
			if ((methodName != null) && (methodName.compareTo(name) == 0)) {
				result = searchField;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the cached list itself, so a caller that changes it changes what later calls see.
	 */
	public List<SearchField> getDocSearchFields() {
		if (searchFields.size() == 0) {
			searchFields.addAll(getSearchFieldtList());
		}
		return searchFields;
	}

	List<SearchField> getSearchFieldtList() {
		List<SearchField> result = new ArrayList<SearchField>(15);

		Field[] fields = Doc.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Only annotated fields with a non-empty read method are kept; the field info takes
			// its name from the query prefix and its type from the declared return type, and the
			// field is marked as an attribute field.
			if (field.isAnnotationPresent(DocFieldAnnotation.class)) {
				DocFieldAnnotation searchFieldAnnotation = field.getAnnotation(DocFieldAnnotation.class);
				DocFieldInfo fi;
				if (searchFieldAnnotation.readMethod().length() != 0) {
					fi = getDocFieldInfo(searchFieldAnnotation.queryPrefix(), searchFieldAnnotation.displayName(), searchFieldAnnotation.methodReturnType());
					result.add(new SearchField(searchFieldAnnotation.displayName(), fi, searchFieldAnnotation.readMethod(), true));
				}
			}
		}

		result.add(new DocDestinationSearchField());
		result.add(new RecievePacketSearchField());
		result.add(new RecieveDateSearchField());
		result.add(new SentDateSearchField());

		// Sorted by description so getFieldList can append the list as is.
		Collections.sort(result);

		return result;
	}

	/**
	 * The four special field classes get fixed pseudo type names; otherwise the simple name of the
	 * read method's return type or of the field type's object class is used. A null field reads as
	 * String, and an unknown method or missing type gives null.
	 */
	public String getReturnType(SearchField field) {
		String result = getSearchFieldMethod(field);
		if (result == null) {
			if (field != null) {
				if (field.getMethodName() != null) {
					Method method = getDocClassMethod(field.getMethodName());
					if (method != null) {
						result = method.getReturnType().getSimpleName();
					}
				} else if (field.getDocFieldInfo() != null) {
					DocFieldType<?> ft = field.getDocFieldInfo().getType();
					if (ft != null) {
						result = ft.getObjectClass().getSimpleName();
					}
				}
			} else {
				result = String.class.getSimpleName();
			}
		}
		return result;
	}

	private String getSearchFieldMethod(SearchField field) {
		String result = null;
		if (field != null) {
			// Matching is by simple class name, so a subclass of one of these classes is not
			// recognized.
			String simpleName = field.getClass().getSimpleName();
			if ("DocDestinationSearchField".equals(simpleName)) {
				result = "SentPacket";
			} else if ("RecievePacketSearchField".equals(simpleName)) {
				result = "RecievePacket";
			} else if ("RecieveDateSearchField".equals(simpleName)) {
				result = "RecieveDate";
			} else if ("SentDateSearchField".equals(simpleName)) {
				result = "SentDate";
			}
		}
		return result;
	}

	public IComparator getEmptyComparator(SearchField field) {
		IComparator result;
		result = null;
		if (field != null) {
			try {
				String fieldTypeName = getReturnType(field);
				// The pseudo type names from getSearchFieldMethod select a TrueComparator; a read
				// method gives a ValueComparator on that method, field info with a column owner a
				// ColumnComparator, and other field info a FieldComparator on the field name.
				if ("SentPacket".equals(fieldTypeName) ||
						"RecievePacket".equals(fieldTypeName) || 
						"RecieveDate".equals(fieldTypeName)    || 
						"SentDate".equals(fieldTypeName)       ) {
					result = new TrueComparator();
				} else if (field.getMethodName() != null) {
					result = new ValueComparator(field.getMethodName(), 0, null);
				} else if (field.getDocFieldInfo() != null) {
					if (field.getCoName() == null) {
						result = new FieldComparator(field.getDocFieldInfo().getName(), 0, null);
					} else {
						result = new ColumnComparator(field.getDocFieldInfo().getName(), 0, null);
					}
				} else {
					result = new FieldComparator("", 0, null);
				}
			} catch (EBadCondition exc) {
				// A rejected condition is logged with the field and null is returned, as it is for
				// a null field.
				Log logger = Log.getLogger(this.getClass());
				logger.severe("Ошибка получения компаратора для поля {0}", exc, new Object[]{field});
			}
		}
		return result;
	}

}
