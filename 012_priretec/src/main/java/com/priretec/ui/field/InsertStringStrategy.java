/*
 * Pluggable routine that inserts a string into a given document at an offset.
 */
package com.priretec.ui.field;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

public interface InsertStringStrategy
{

    public abstract void insertString(Document document, int i, String s, AttributeSet attributeset);
}
