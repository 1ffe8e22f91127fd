package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

/**
 * Заполнение таблицы документа из импортируемого XML-файла отчетности; класс, таблица и параметры
 * задаются элементом infilltable настройки импорта.
 */
public interface InFillDocTableProcedureXML {

	void init(Doc doc, String docTypeName, MNSXMLParser parser, NodeList inFillElements, String tableName, IProgressIndicator ip);

	void execute() throws Exception;
}
