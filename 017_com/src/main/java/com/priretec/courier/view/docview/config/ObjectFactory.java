/*
 * JAXB registry that creates DocViewConfig and TabConfig instances and wraps a DocViewConfig as
 * the unqualified docViewConfig root element.
 */
package com.priretec.courier.view.docview.config;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

	private final static QName _DocViewConfig_QNAME = new QName("", "docViewConfig");

	public ObjectFactory()
	{
	}

	public DocViewConfig createDocViewConfig()
	{
		return new DocViewConfig();
	}

	public TabConfig createTabConfig()
	{
		return new TabConfig();
	}

	@XmlElementDecl(namespace = "", name = "docViewConfig")
	public JAXBElement<DocViewConfig> createDocViewConfig(DocViewConfig value)
	{
		// The null scope marks the element as global rather than local to a type.
		return new JAXBElement<DocViewConfig>(_DocViewConfig_QNAME, DocViewConfig.class, null, value);
	}

}
