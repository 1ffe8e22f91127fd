package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectWithNullEditor;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.util.Vector;

/** редактор выбора состояния документа
*/
public class DocStateEditor
      extends SelectWithNullEditor
   {
   public DocStateEditor(){
   }

   protected Vector getListValues()
         {
      try {
         return DocState.getDocStateList();
      } catch (EDBException ex) {
         Msg.logStackTrace(ex);
         // A database failure is reported and yields an empty list, so the editor shows no states
         // instead of failing.
         return new Vector();
      }
   } //getListValues

}
