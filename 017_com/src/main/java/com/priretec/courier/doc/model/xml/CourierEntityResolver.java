/*
 * Resolves external entities through the inherited DTD catalog, but when the system identifier
 * mentions the multi-document DTD it swaps in a fixed public identifier, so the catalog lookup
 * uses that instead of whatever public identifier the document declared.
 */
package com.priretec.courier.doc.model.xml;

import com.priretec.util.xml.DTDCatalogResolver;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CourierEntityResolver extends DTDCatalogResolver {

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		String resolvePublicId = publicId;
		// Specify public identifier in case of multiple documents
		if (systemId.contains("couriermulti.dtd")) {
			resolvePublicId = "Priretec Courier -- Multi Document";
		}
		return super.resolveEntity(resolvePublicId, systemId);
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		return super.resolve(href, base);
	}

}
