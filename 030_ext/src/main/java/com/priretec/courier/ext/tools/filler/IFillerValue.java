package com.priretec.courier.ext.tools.filler;

/**
 * фильтр который содержит значения а не группу как таковую
 */
interface IFillerValue{

/**
 * The text this value contributes, for example a query parameter.
 */
public String getValue() throws Exception;

/** очиста ссылок */
void close();

}
