/*
 * Extends MessageFormat so patterns can name their arguments, as in {name} or {name,number},
 * instead of numbering them. applyPattern first runs the pattern through KeywordSubst with
 * FieldsBuilder as its lookup map. Each keyword lookup records the field name and returns a
 * numbered placeholder, and the recorded names are kept in fields. format(Map) then lists the
 * map's values in that recorded order and hands them to MessageFormat.format.
 */
package com.priretec.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KeywordFormat extends MessageFormat {

    /**
     * Field names by placeholder index. The MessageFormat constructor sets this through the
     * overridden applyPattern, so an initializer here would overwrite it after super returns.
     */
    private List fields;

    public KeywordFormat (String pattern) {
        super(pattern);
    }

    public KeywordFormat (String pattern, Locale locale) {
        super(pattern, locale);
    }

    @SuppressWarnings("unchecked")
    public void applyPattern (String pattern) {
        FieldsBuilder builder = new FieldsBuilder ();
        KeywordSubst subst = new KeywordSubst (builder, "{", "}");
        pattern = subst.resolve (pattern);
        fields = builder.getFields ();
        super.applyPattern (pattern);
    }

    public String format (Map fieldValues) {
        List values = new ArrayList ();
        for (Iterator i = fields.iterator (); i.hasNext ();) {
            values.add (fieldValues.get (i.next ()));
        }
        return super.format (values.toArray ());
    }

    @SuppressWarnings("unchecked")
    static class FieldsBuilder implements Map {

        private List fields;

        public FieldsBuilder () {
            fields = new ArrayList ();
        }

        List getFields () {
            return fields;
        }

        /**
         * Key "price,number" gives field price and format ",number". The first new name gets index
         * 0, so the result is "{0,number}", and a repeated name reuses its index.
         */
        public Object get (Object _key) {
            String key = (String) _key;
            int i = key.indexOf (',');
            String fieldName, fieldFormat;
            if (i > 0) {
                fieldName = key.substring (0, i);
                fieldFormat = key.substring (i);
            }
            else {
                fieldName = key;
                fieldFormat = "";
            }
            int n = fields.indexOf (fieldName);
            if (n < 0) {
                n = fields.size ();
                fields.add (fieldName);
            }
            return "{" + n + fieldFormat + "}";
        }

        public int size () {
            return 0;
        }

        public boolean isEmpty () {
            return false;
        }

        public boolean containsKey (Object key) {
            return false;
        }

        public boolean containsValue (Object value) {
            return false;
        }

        public Object put (Object key, Object value) {
            return null;
        }

        public Object remove (Object key) {
            return null;
        }

        public void putAll (Map t) {
        }

        public void clear () {
        }

        public Set keySet () {
            return null;
        }

        public Collection values () {
            return null;
        }

        public Set entrySet () {
            return null;
        }
    }

}
