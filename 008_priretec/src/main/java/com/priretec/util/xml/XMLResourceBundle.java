package com.priretec.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/** 
 * <p>ResourceBundle implementation that loads resources from XML 
 * properties file.</p>
 */
public class XMLResourceBundle extends ResourceBundle {
    
    // loaded resources lookup is here
    private Map<String, Object> lookup;
    
    /**
     * InputStream should point to a proper XML properties file 
     * or an IOException will be thrown.
     * @param stream a newly opened InputStream.
     * @throws IOException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	XMLResourceBundle(InputStream stream) 
        throws IOException {
        
        // load XML property file
        Properties props = new Properties();
        // Properties.loadFromXML closes the stream when it returns. A malformed file throws
        // InvalidPropertiesFormatException, which is an IOException.
        props.loadFromXML(stream);
        
        // convert Properties to a Map
        lookup = new HashMap<String, Object>((Map)props);
        
    }
    
    @Override
    public Object handleGetObject(String key) {
        // Per the ResourceBundle contract, a null key throws NullPointerException. An unknown key
        // returns null, so the parent chain is searched.
        if (key == null) {
            throw new NullPointerException();
        }
        return lookup.get(key);
    }
    
    @Override
    public Enumeration<String> getKeys() {
        // Merge keys of the parent and current bundle.
        int size = lookup.size() +
        ((parent != null)? parent.keySet().size(): 0);
        
        // Sized for both key sets to avoid rehashing. The set keeps a key once when both bundles
        // define it.
        Set<String> list = new HashSet<String>(size);
        list.addAll(lookup.keySet());
        
        if (parent != null) {
            list.addAll(parent.keySet());
        }
        
        return Collections.enumeration(list);
    }
    
    @Override
    protected Set<String> handleKeySet() {
        // Only this bundle's own keys; ResourceBundle.keySet adds the parent's keys on top.
        return lookup.keySet();
    }
    
}
