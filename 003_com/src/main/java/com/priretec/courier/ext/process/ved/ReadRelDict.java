package com.priretec.courier.ext.process.ved;

/**
 * Процесс загрузки данных из справочников
 */

public class ReadRelDict extends com.priretec.courier.ext.process.ReadRelDict {
}
