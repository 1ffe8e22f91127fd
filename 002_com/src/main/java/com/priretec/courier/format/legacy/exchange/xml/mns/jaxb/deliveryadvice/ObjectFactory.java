/*
 * Registry that JAXB consults to create each class of the receipt-notice model. It has one factory
 * method per class, covering File, its nested Document, SvIzveshP and SvedPoluchFile classes, and
 * SvedUchObm with its parts, and each method returns a fresh empty instance.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Создание элементов извещения о получении.
 */
@XmlRegistry
public class ObjectFactory {

	public File createFile() {
		return new File();
	}

	public File.Document createFileDocument() {
		return new File.Document();
	}

	public File.Document.SvIzveshP createFileDocumentSvIzveshP() {
		return new File.Document.SvIzveshP();
	}

	public File.Document.SvIzveshP.SvedPoluchFile createFileDocumentSvIzveshPSvedPoluchFile() {
		return new File.Document.SvIzveshP.SvedPoluchFile();
	}

	public SvedUchObm createSvedUchObm() {
		return new SvedUchObm();
	}

	public SvedUchObm.Organization createSvedUchObmOrganization() {
		return new SvedUchObm.Organization();
	}

	public SvedUchObm.SpecOperator createSvedUchObmSpecOperator() {
		return new SvedUchObm.SpecOperator();
	}
}
