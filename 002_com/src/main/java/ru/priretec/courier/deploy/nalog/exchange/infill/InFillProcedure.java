/*
 * Contract for filling document fields from a text report: init supplies the document, parser,
 * configuration elements and progress indicator, and execute then does the filling.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

/**
 * Заполнение полей документа из импортируемого текстового файла отчетности.
 */
public interface InFillProcedure {

	void init(Doc doc, MNSParser parser, NodeList inFillElements, IProgressIndicator ip);

	void execute();
}
