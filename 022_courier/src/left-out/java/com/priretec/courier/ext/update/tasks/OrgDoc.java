/*
 * Holds one parsed document: scalar field values, and tables whose rows are maps from attribute to
 * value, plus name mappings that init reads from a configuration element. Scalar lookups go
 * through an AliasMap that renames keys by the field mapping and is built over the configured
 * defaults. Table lookups go through a TableMapping when one is configured, which wraps each row
 * in an AliasMap that renames row keys. init must run before any field is put or read, since only
 * init creates fieldValues; tables do not depend on it.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.util.InheritedMap;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class OrgDoc {
    private Map<String, String> fieldValues;
    /**
     * Keyed by the name given to putTableValue, with the row lists stored as passed in.
     */
    protected Map<String, List<Map<String, String>>> tableValues =
        new HashMap<String, List<Map<String, String>>>();

    private Map<String, String> fieldMapping = new HashMap<String, String>();
    private Map<String, TableMapping> tableMapping =
        new HashMap<String, TableMapping>();
    private Map<String, String> fieldDefaults =
        new HashMap<String, String>();

    @Override
    public String toString() {
        return "OrgDoc[fieldMapping=" + fieldMapping + ", tableMapping=" + tableMapping +
               ", fieldDefaults=" + fieldDefaults + ", fieldValues=" + fieldValues +
               ", tableValues=" + tableValues + ']';
    }

    /**
     * Renames each key through aliases before passing get, containsKey, put and remove on to
     * InheritedMap; a key without an alias is used as is. With aliases {INN → inn}, get("INN") and
     * put("INN", v) both act on key inn.
     */
    static class AliasMap extends InheritedMap<String, String> {
        private Map<String, String> aliases;

        AliasMap(Map<String, String> content, Map<String, String> aliasNames) {
            this(null, content, aliasNames);
        }

        AliasMap(Map<String, String> defaults,
                 Map<String, String> content,
                 Map<String, String> aliasNames) {
            super(defaults, content);
            aliases = aliasNames;
        }

        @Override
        public String toString() {
            return "AliasMap[" + super.toString() + ", aliases" + aliases + ']';
        }

        private String realKey(Object key) {
            String realKey = aliases.get(key);
            return (String)(realKey != null ? realKey : key);
        }

        @Override
        public String get(Object key) {
            return super.get(realKey(key));
        }

        @Override
        public boolean containsKey(Object key) {
            return super.containsKey(realKey(key));
        }

        @Override
        public String put(String key, String value) {
            return super.put(realKey(key), value);
        }

        @Override
        public String remove(Object key) {
            return super.remove(realKey(key));
        }
    }

    /**
     * Reads every field element below xnode at any depth, mapping its name attribute to its doc
     * attribute. A repeated name keeps the last value.
     */
    private Map<String, String> loadFieldMapping(Element xnode) {
        Map<String, String> mapping = new HashMap<String, String>();
        NodeList xlist = xnode.getElementsByTagName("field");
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xfield = (Element)xlist.item(i);
            mapping.put(xfield.getAttribute("name"),
                        xfield.getAttribute("doc"));
        }
        return mapping;
    }

    /**
     * Each table element gives a TableMapping from its name to its doc table name, and that
     * element's own field children become the row-key mapping.
     */
    private Map<String, TableMapping> loadTableMapping(Element xnode) {
        Map<String, TableMapping> mapping = new HashMap<String, TableMapping>();
        NodeList xlist = xnode.getElementsByTagName("table");
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xtable = (Element)xlist.item(i);
            String name = xtable.getAttribute("name");
            String docName = xtable.getAttribute("doc");
            mapping.put(name, new TableMapping(docName,
                                               loadFieldMapping(xtable)));
        }
        return mapping;
    }

    class TableMapping {
        String docName;
        Map<String, String> tableFieldMapping;

        TableMapping(String mappedDocName,
                     Map<String, String> tableFieldMapping) {
            this.docName = mappedDocName;
            this.tableFieldMapping = tableFieldMapping;
        }

        @Override
        public String toString() {
            return "TableMapping[docName=" + docName + ", fieldMapping=" + tableFieldMapping + ']';
        }

        /**
         * Returns null when the document has no table under docName. Otherwise it returns a new
         * list with one AliasMap wrapper per stored row, in order, built without defaults.
         */
        public List<Map<String, String>> getRows() {
            List<Map<String, String>> rows = tableValues.get(docName);
            if (rows == null)
                return null;

            List<Map<String, String>> newRows =
                new ArrayList<Map<String, String>>(rows.size());
            Iterator<Map<String, String>> i = rows.iterator();
            while (i.hasNext()) {
                newRows.add(new AliasMap(i.next(), tableFieldMapping));
            }
            return newRows;
        }
    }

    /**
     * Defaults are the text content of each field element, keyed by its name attribute.
     */
    private Map<String, String> loadFieldDefaults(Element xnode) {
        Map<String, String> defs = new HashMap<String, String>();
        NodeList xlist = xnode.getElementsByTagName("field");
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xfield = (Element)xlist.item(i);
            defs.put(xfield.getAttribute("name"),
                     XMLTools.getNodeText(xfield));
        }
        return defs;
    }

    /**
     * Goes through AliasMap.put, so a mapped name is stored under its mapped key.
     */
    void putFieldValue(String name, String value) {
        fieldValues.put(name, value);
    }

    void putTableValue(String name, List<Map<String, String>> value) {
        tableValues.put(name, value);
    }

    private String getFieldName(String name) {
        String newName = fieldMapping.get(name);
        return newName != null ? newName : name;
    }

    /**
     * The name is renamed by fieldMapping here and again inside the AliasMap. With mapping {a → b,
     * b → c}, getFieldValue("a") looks up key c.
     */
    String getFieldValue(String name) {
        return fieldValues.get(getFieldName(name));
    }

    /**
     * A mapping configured for name takes precedence and reads the document table under its doc
     * name; otherwise the table is looked up under name directly. A null result means there is no
     * such table.
     */
    List<Map<String, String>> getTableValue(String name) {
        TableMapping table = tableMapping.get(name);
        List<Map<String, String>> rows;
        if (table != null)
            rows = table.getRows();
        else
            rows = tableValues.get(name);
        return rows;
    }

    /**
     * Several fieldMapping, tableMapping or fieldDefaults elements are merged, and later entries
     * replace earlier ones with the same key. Calling init again replaces fieldValues with an
     * empty map, which drops the values put before.
     */
    public void init(Element xroot) {
        NodeList xlist = xroot.getElementsByTagName("fieldMapping");
        for (int i = 0; i < xlist.getLength(); i++) {
            fieldMapping.putAll(loadFieldMapping((Element)xlist.item(i)));
        }

        xlist = xroot.getElementsByTagName("tableMapping");
        for (int i = 0; i < xlist.getLength(); i++) {
            tableMapping.putAll(loadTableMapping((Element)xlist.item(i)));
        }

        xlist = xroot.getElementsByTagName("fieldDefaults");
        for (int i = 0; i < xlist.getLength(); i++) {
            fieldDefaults.putAll(loadFieldDefaults((Element)xlist.item(i)));
        }

        fieldValues = new AliasMap(fieldDefaults,
                                   new HashMap<String, String>(1),
                                   fieldMapping);
    }
}
