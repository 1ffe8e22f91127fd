package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

/**
 * Значение одного поля документа из текстового файла отчетности (см. InFillDocField).
 */
public interface InFillDocFieldProcedure {

	void init(MNSParser parser, NodeList parameters);

	String execute() throws Exception;
}
