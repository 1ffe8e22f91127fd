package com.priretec.util.xml;

import org.apache.xml.resolver.tools.CatalogResolver;

/**<b>Title:</b> Интерфейс расширения для загрузки DTD схем.<br>
 */
public interface ICatalogResolverFactory {
    public CatalogResolver getCatalogResolver();
}
