package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

/**
 * Транспортное описание документа представления (TR_PROTDOC.xml): КНД формы, коды налогового
 * органа и конечного получателя.
 */
public class MNSTRProtDoc extends MNSDeclaration {

	public MNSTRProtDoc(String knd, String kno, String kno2, File file) {
		super(null, knd, null, null, null, kno, kno2, file);
	}
}
