package com.priretec.courier.ext.impl.search;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.ext.oapi.search.FilterValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Builds one SQL predicate with "?" placeholders. setWhereValues must bind its parameters in
 * exactly the order the placeholders appear.
 */
public abstract class  AbstractQueryCondition implements QueryCondition, FilterConstant {

	protected Log logger = Log.getLogger(getClass().toString());

	int docTypeId = -1;
	FilterValue filter;

	AbstractQueryCondition(FilterValue filter) {
		super();
		this.filter = filter;
	}

	/*
	 * (non-Javadoc)
	 * @see com.priretec.courier.ext.impl.search.QueryCondition#getSelectQuery()
	 */
	public CharSequence getSelectQuery() throws Exception {
		// The text is assembled in this order: getQueryBegin, the column, the operator with its
		// placeholders, an optional document type guard around everything so far, then
		// getQueryEnd. Example: EQ_NOCASE on Doc.Name gives "UCASE(Doc.Name) = ?".
		StringBuffer buf = new StringBuffer();
		CharSequence field = getFieldDBMS();
		String param = "?";
		buf.append(getQueryBegin());
		if (isNoCase()) {
			// For the nocase codes, the column is upper-cased here and String values are
			// upper-cased in setWhereValues, so both sides compare in upper case. Nocase takes
			// precedence over isTranslateNumber.
			buf.append("UCASE(").append(field).append(')');
		} else if (isTranslateNumber()) {
			buf.append("VAR(").append(field).append(')');
		} else {
			buf.append(field);
		}
		switch (filter.getType()) {
			case TYPE_NE:
			case TYPE_NE_NOCASE:
				buf.append(" <> ").append(param);
				break;
			case TYPE_EQ:
			case TYPE_EQ_NOCASE:
				buf.append(" = ").append(param);
				break;
			case TYPE_GT:
				buf.append(" > ").append(param);
				break;
			case TYPE_GE:
				buf.append(" >= ").append(param);
				break;
			case TYPE_LT:
				buf.append(" < ").append(param);
				break;
			case TYPE_LE:
				buf.append(" <= ").append(param);
				break;
			// Falls through on purpose: NOT is written first, then the shared LIKE branch.
			case TYPE_NOT_LIKE_NOCASE:
				buf.append(" NOT ");
			case TYPE_LIKE_NOCASE:
			case TYPE_LIKE:
				buf.append(" LIKE ").append(param);
				break;
			case TYPE_NOT_LIKE:
				buf.append(" NOT ");
				buf.append(" LIKE ").append(param);
				break;
			case TYPE_NOT_BETWEEN_NOCASE:
				buf.append(" NOT ");
			case TYPE_BETWEEN_NOCASE:
			case TYPE_BETWEEN:
				buf.append(" BETWEEN ").append(param).append(" AND ").append(param);
				break;
			case TYPE_NOT_BETWEEN:
				buf.append(" NOT ");
				buf.append(" BETWEEN ").append(param).append(" AND ").append(param);
				break;
			case TYPE_NOT_ANY_NOCASE:
				buf.append(" NOT ");
			case TYPE_ANY_NOCASE:
			case TYPE_ANY:
				buf.append(" IN (");
				// One placeholder is written per value returned by getValues, which matches the
				// number bound later.
				int count = filter.getValues().size();
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						buf.append(',');
					}
					buf.append(param);
				}
				buf.append(")");
				break;
			case TYPE_NOT_ANY:
				buf.append(" NOT ");
				buf.append(" IN (");
				count = filter.getValues().size();
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						buf.append(',');
					}
					buf.append(param);
				}
				buf.append(")");
				break;
		}
		// getSelectQuery must run before setWhereValues, because this step sets docTypeId, which
		// decides whether the document type parameter is bound first.
		if (filter.getDocumentType() != null) {
			// проверка правильности идентификатора типа документа
			DocType dt = Repository.getInstance().findDocTypeByName(filter.getDocumentType());
			docTypeId = dt.getDBID();
			if (docTypeId > 0) {
				// The guard is prepended after getQueryBegin has been appended, so it encloses the
				// prefix but not getQueryEnd.
				buf.insert(0, "(Doc.DocType=? AND ").append(')');
			}
		}
		buf.append(getQueryEnd());
		logger.finest("OAPI Search bind SQL quuery: " + buf.toString());

		return buf;
	}

	/**
	 * Признак сравнения без учета регистра.
	 * В этом случае строковые значения приводятся к верхнему регистру перед вызовом setXXX().
	 * @return true, если тип фильтра сравнивает значения без учета регистра.
	 */
	private boolean isNoCase() {
		switch (filter.getType()) {
			case TYPE_NE_NOCASE:
			case TYPE_EQ_NOCASE:
			case TYPE_BETWEEN_NOCASE:
			case TYPE_NOT_BETWEEN_NOCASE:
			
			case TYPE_LIKE_NOCASE:
			case TYPE_NOT_LIKE_NOCASE:
			
			case TYPE_ANY_NOCASE:
			case TYPE_NOT_ANY_NOCASE:
				return true;
		}
		return false;
}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.impl.search.QueryCondition#setWhereValues(java.sql.PreparedStatement, int)
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {

		// Binding order mirrors the query text: the document type id, then beforeWhereValues, the
		// filter values, and afterWhereValues. The return value is the next free parameter index.
		if (docTypeId > 0) {
			stmt.setInt(index++, docTypeId);
            logger.finest("OAPI Search preparedStatement set docType(" + (index - 1) + ") "+docTypeId);
		}

		index = beforeWhereValues(stmt, index);

		List<?> list = filter.getValues();
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			Object value = it.next();
			if (value != null) {
				// Only String values are upper-cased. Other types are bound unchanged.
				if (isNoCase() &&  value instanceof String) {
					value = ((String)value).toUpperCase();
				}
				stmt.setObject(index++, value);
				logger.finest("OAPI Search preparedStatement set(" + (index - 1) + ") " + value);
			} else {
				// Null values are bound as SQL NULL with type CHAR.
				stmt.setNull(index++, Types.CHAR);
				logger.finest("OAPI Search preparedStatement set null (" + (index - 1) + ")");
			}
		}

		index = afterWhereValues(stmt, index);

		return index;
	}

	/**
	 * Получить имя аттрибута поиска в целевой СУБД.
	 * @return имя аттрибута в СУБД.
	 */
	protected abstract CharSequence getFieldDBMS();

	/**
	 * Получить строку, предшествующию условиям выбора поля+значение.
	 * @return строка, предшествующию условиям.
	 * @throws Exception
	 */
	protected abstract CharSequence getQueryBegin() throws Exception;

	/**
	 * Получить строку, продолжающую условия выбора поля+значение.
	 * @return строка, продолжающую условия.
	 * @throws Exception
	 */
	protected abstract CharSequence getQueryEnd() throws Exception;

	/**
	 * Установить значения полей запроса, идущие перед полей поиска.
	 * @param stmt объект для установки значения параметров в выходном запросе.
	 * @param index текущий индекс назначаемых параметров.
	 * @throws SQLException исключение SQL.
	 */
	protected int beforeWhereValues(PreparedStatement stmt, int index) throws SQLException {
		// By default nothing is bound, and the index is returned unchanged.
		return index;
	}

	/**
	 * Установить значения полей запроса идущий после всех полей WHERE.
	 * @param stmt объект для установки значения параметров в выходном запросе.
	 * @param index текущий индекс назначаемых параметров.
	 * @throws SQLException исключение SQL.
	 */
	protected int afterWhereValues(PreparedStatement stmt, int index) throws SQLException {
		return index;
	}

	/**
	 * Признак необходимости замены значения на идентификатор из справочника.
	 * Переопределяется при необходимости.
	 * @return признак замены значения на идентификатор.
	 */
	protected boolean isTranslateNumber() {
		// When true, the column is wrapped in VAR(...), unless the comparator is a nocase one.
		return false;
	}
}
