package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.parser.MNSXMLParser;

import org.w3c.dom.NodeList;

/**
 * Значение одного поля документа из XML-файла отчетности (см. InFillDocFieldXML).
 */
public interface InFillDocFieldProcedureXML {

	void init(MNSXMLParser parser, NodeList parameters);

	String execute() throws Exception;
}
