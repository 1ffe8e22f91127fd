/*
 * JAXB registry for the taxpayer request model; it has a factory method only for the Pril
 * attachment class.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Создание элементов обращения налогоплательщика.
 */
@XmlRegistry
public class ObjectFactory {

	public ObrNP501.Document.ObraschInf.Pril createObrNP501DocumentObraschInfPril() {
		return new ObrNP501.Document.ObraschInf.Pril();
	}
}
