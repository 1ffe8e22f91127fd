/*
 * DocumentEvent that carries only the document, offset, length and type given to its constructor;
 * getChange always returns null, and addEdit and end do nothing.
 */
package com.priretec.ui.field;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.UndoableEdit;

public class DefaultDocumentEvent implements DocumentEvent
{
   private int offset;
   private int len;
   private Document doc;
   private EventType type;
   
   public DefaultDocumentEvent( Document doc, int offs, int length,
      EventType tp )
   {
      offset = offs;
      len = length;
      type = tp;
      this.doc = doc;
   }
   
   public void addEdit(UndoableEdit e)
   {
   }

   public void end()
   {
   }

   public int getOffset()
   {
      return offset;
   }

   public int getLength()
   {
      return len;
   }

   public Document getDocument()
   {
      return doc;
   }

   public EventType getType()
   {
      return type;
   }

   public ElementChange getChange( Element elem )
   {
      return null;
   }
   
   public String toString()
   {
      // Debug text such as INSERT3-->1 for one character inserted at offset 3; any type other than
      // REMOVE or INSERT prints as CHANGE.
      return printType() + offset + "-->" + len;
   }
   
   private String printType()
   {
      if( type == EventType.REMOVE )
         return "REMOVE";
      if( type == EventType.INSERT )
         return "INSERT";
      else
         return "CHANGE";
   }
}
