/*
 * JAXB root of the attachment-type definition file. Each Attach element becomes one entry of the
 * list that init in AttachBuilder iterates.
 */
package com.priretec.courier.doc.attach;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Коллекция типов вложений, определяемых в xml
 *
 */
@XmlRootElement(name="Attaches")
public class DefinitionListAttachTypes {

	public DefinitionListAttachTypes() {
	}

    /**
     * There is no setter; JAXB fills the list returned by the getter.
     */
    final List<DefinitionAttachType> attachTypeInfos = new ArrayList<DefinitionAttachType>();

    @XmlElement(name="Attach")
	public List<DefinitionAttachType> getAttachTypeInfos() {
		return attachTypeInfos;
	}
}
