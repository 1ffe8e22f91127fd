/*
 * Source subtype with no behaviour of its own, built empty or from a field and text.
 */
package com.priretec.courier.doc.vfield;

public class KeyFields extends Source{

    public KeyFields(){}
     
    public KeyFields(String _field, String _text){
        super(_field, _text);
    }
}
