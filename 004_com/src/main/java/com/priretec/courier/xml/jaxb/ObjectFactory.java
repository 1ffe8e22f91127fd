/*
 * JAXB registry that builds empty instances of the transport receipt root and each of its nested
 * classes. Every create method simply calls the matching no-argument constructor.
 */
package com.priretec.courier.xml.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
/**
 * ObjectFactory/Фабрика для четения xml стуктуры Транспортная_Квитанция.
 */ 
public class ObjectFactory {

	public ObjectFactory() {
	}

	public TransportReceipt.Package createTransportReceiptPackage() {
		return new TransportReceipt.Package();
	}

	public TransportReceipt.Package.Doc.Sign createTransportReceiptPackageDocSign() {
		return new TransportReceipt.Package.Doc.Sign();
	}

	public TransportReceipt.Package.Doc.Content createTransportReceiptPackageDocContent() {
		return new TransportReceipt.Package.Doc.Content();
	}

	public TransportReceipt.Package.Doc createTransportReceiptPackageDoc() {
		return new TransportReceipt.Package.Doc();
	}

	public TransportReceipt createTransportReceipt() {
		return new TransportReceipt();
	}
}
