/*
 * Contract for filling document fields from an XML report: init supplies the document, XML parser,
 * configuration elements and progress indicator, and execute then does the filling.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

/**
 * Заполнение полей документа из импортируемого XML-файла отчетности.
 */
public interface InFillProcedureXML {

	void init(Doc doc, MNSXMLParser parser, NodeList inFillElements, IProgressIndicator ip);

	void execute();
}
