package com.priretec.courier.doc;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;

/**
 * Значение атрибута.
 */
public interface IValue {

    /**
     * Получить имя значения.
     */
    String getName();

    /**
     * Задать двоичное значение этого аттрибута для оператора SQL.
     */
    void setSQLArgument(PreparedStatement stmt, int index, DBMS db) throws Exception;

    /**
     * Получить двоичное значение этого аттрибута.
     */
    Object getBinValue();

}
