package com.priretec.courier.dtd;

import com.priretec.util.xml.ICatalogResolverFactory;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * This implementation creates and returns a CatalogResolver.
 */
public class DefaultCatalogResolverFactory implements ICatalogResolverFactory {
    private CatalogResolver catalogResolverDelegate;

    public DefaultCatalogResolverFactory(){
        CatalogManager catalogManager;
        // ensure to allow override the property with "CatalogManager.properties"
        String catalogManagerProperties = System.getProperty("CatalogManager.properties");
        // An unset or empty system property falls back to the default CatalogManager; otherwise
        // its value is passed on as the properties file name.
        if(catalogManagerProperties == null || catalogManagerProperties.length() == 0){
            // catalog resolver has not been configured
            catalogManager = new CatalogManager();
        }
        else{
            catalogManager = new CatalogManager(catalogManagerProperties);
        }
        catalogResolverDelegate = new CatalogResolver(catalogManager);
    }
    
    /**
     * The resolver is built once in the constructor, so every call returns the same instance.
     */
    @Override
    public CatalogResolver getCatalogResolver() { return catalogResolverDelegate; }
}
