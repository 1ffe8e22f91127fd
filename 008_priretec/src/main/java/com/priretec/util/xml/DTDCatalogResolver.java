/*
 * Resolves DTD entities and transform URIs by asking each ICatalogResolverFactory found by
 * ServiceLoader in turn; the first non-null answer wins.
 */
package com.priretec.util.xml;

import java.io.IOException;
import java.util.ServiceLoader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**<b>Title:</b> Преобразователь расположения DTD по каталогам.<br>
 * Каталоги предоставляются сервисами ICatalogResolverFactory; используется
 * первый найденный результат.
 */
public class DTDCatalogResolver implements EntityResolver, URIResolver {
    /**
     * Services are reloaded on every call. With no factories, or none answering, null is returned
     * and the parser falls back to its default resolution.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        ServiceLoader<ICatalogResolverFactory> loader = ServiceLoader.load(ICatalogResolverFactory.class);
        InputSource result = null;
        for (ICatalogResolverFactory iCatalogResolverFactory : loader) {
            result = iCatalogResolverFactory.getCatalogResolver().resolveEntity(publicId, systemId);
            // A null from one catalog moves on to the next factory.
            if (result != null)
                break;
        }
        return result;
    }

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        // Same search for transformer URIs; null lets the transformer use its default.
        ServiceLoader<ICatalogResolverFactory> loader = ServiceLoader.load(ICatalogResolverFactory.class);
        Source result = null;
        for (ICatalogResolverFactory iCatalogResolverFactory : loader) {
            result = iCatalogResolverFactory.getCatalogResolver().resolve(href, base);
            if (result != null)
                break;
        }
        return result;
    }
}
