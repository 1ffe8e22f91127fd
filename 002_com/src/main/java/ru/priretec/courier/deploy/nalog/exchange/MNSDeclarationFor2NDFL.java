package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

/**
 * Транспортное описание сведений 2-НДФЛ (TR_NDFL2.xml): наименование и КНД формы, отчетный год и
 * код налогового органа.
 */
public class MNSDeclarationFor2NDFL extends MNSDeclaration {

	public MNSDeclarationFor2NDFL(String name, String knd, String year, String kno, File file) {
		super(name, knd, "1", year, null, kno, null, file);
	}
}
