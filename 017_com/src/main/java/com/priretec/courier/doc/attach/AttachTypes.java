package com.priretec.courier.doc.attach;

/**
 * Constant names must match base system names from the database: getBaseType uses valueOf, and
 * lookups use name().
 */
public enum AttachTypes {
	/** Бинарный файл */
	BinaryFile, 
	/** Текстовый файл */
	Text,
	/** Результат запроса */
	Results
}
