/*
 * Selection editor whose options are the signature algorithm list, fetched once when it is
 * constructed.
 */
package com.priretec.courier.doc.sign;

import com.priretec.beans.editors.SelectEditor;

public class SignAlgorithmEditor extends SelectEditor  {

    public SignAlgorithmEditor() throws Exception{
        super(SignAlgorithm.getSignAlgorithmList());
    }
}
