package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

/**
 * Заполнение таблицы документа из импортируемого текстового файла отчетности; класс, таблица и
 * параметры задаются элементом infilltable настройки импорта.
 */
public interface InFillDocTableProcedure {

	void init(Doc doc, MNSParser parser, NodeList inFillElements, String tableName, IProgressIndicator ip);

	void execute() throws Exception;
}
