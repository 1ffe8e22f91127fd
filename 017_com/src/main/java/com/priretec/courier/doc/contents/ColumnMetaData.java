package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.ftype.dao.ITypeDAO;
import com.priretec.courier.doc.ftype.dao.ManagerTypeDAO;
import com.priretec.courier.doc.table.TableColumnType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Метаданные колонки таблицы БД, в которой хранится таблица документа.
 */
class ColumnMetaData {
  /** Номер колонки в запросе (с 1). */
  final int columnIndex;
  /** Наименование колонки (поля таблицы документа). */
  final String columnName;
  /** Чтение и запись значений колонки. */
  final ITypeDAO<?> typeDAO;

  /**
   * Текстовое поле, хранимое в колонке длинного текста (LONGVARCHAR, CLOB), читается
   * и пишется как длинная строка.
   */
  ColumnMetaData(int columnIndex, TableColumnType type, ResultSetMetaData rsMetaData) throws SQLException {
    this.columnIndex = columnIndex;
    this.columnName = type.getName();
    int sqlType = rsMetaData.getColumnType(columnIndex);
    String typeName = type.getTypeName();
    if ("Char".equals(typeName) && (sqlType == Types.LONGVARCHAR || sqlType == Types.CLOB)) {
      typeName = "LongString";
    }
    this.typeDAO = ManagerTypeDAO.getInstance().findByTypeName(typeName);
  }
}
