/*
 * JAXB registry for the IZ notice model. It has one method per class, each returning a new empty
 * instance, covering IzOn, its nested Document, SvIzveschG and SvPolFajl, and SvUchObm with its
 * Jul and SpecOperat parts.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Создание элементов извещения о получении документа или заявления.
 */
@XmlRegistry
public class ObjectFactory {

	public IzOn createIzOn() {
		return new IzOn();
	}

	public IzOn.Document createIzOnDocument() {
		return new IzOn.Document();
	}

	public IzOn.Document.SvIzveschG createIzOnDocumentSvIzveschG() {
		return new IzOn.Document.SvIzveschG();
	}

	public IzOn.Document.SvIzveschG.SvPolFajl createIzOnDocumentSvIzveschGSvPolFajl() {
		return new IzOn.Document.SvIzveschG.SvPolFajl();
	}

	public SvUchObm createSvUchObm() {
		return new SvUchObm();
	}

	public SvUchObm.Jul createSvUchObmJul() {
		return new SvUchObm.Jul();
	}

	public SvUchObm.SpecOperat createSvUchObmSpecOperat() {
		return new SvUchObm.SpecOperat();
	}
}
