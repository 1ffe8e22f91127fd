/*
 * Rejects a document when another document of the same type is already in the rule's target folder
 * and target state with the same receiver code, client code, receiver and client. Each such match
 * appends a message naming the codes. If any message was collected, execute throws an Exception
 * whose text is all messages joined by newlines. The buffer is cleared at the start of every run.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.DocProcess;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("serial")
public class TestRequirement extends DocProcess
{

   /**
    * Messages collect in this field during one run.
    */
   StringBuffer buf = new StringBuffer();

   @Override
   public boolean execute(Doc doc) throws Exception
   {
      // Cleared so messages from an earlier document do not leak into this run.
      buf.setLength(0);
      compareBusiness(doc);

      if (buf.length() > 0)
         throw new Exception(buf.toString());
      return true;
   }

   /**
    * Key of four field values from a document, ordered by receiver code, then client code,
    * receiver and client. A null field value makes compareTo throw NullPointerException.
    */
   class Businiess implements Comparable<Businiess>
   {

      String receiver, receiverCode, client, clientCode;

      Businiess(Doc doc)
      {
         this.receiver = doc.getField("Receiver").getValue();
         this.receiverCode = doc.getField("ReceiverCode").getValue();
         this.client = doc.getField("Client").getValue();
         this.clientCode = doc.getField("ClientCode").getValue();
      }

      public int compareTo(Businiess other)
      {
         int rc = this.receiverCode.compareTo(other.receiverCode);
         if (rc == 0)
            rc = this.clientCode.compareTo(other.clientCode);
         if (rc == 0)
            rc = this.receiver.compareTo(other.receiver);
         if (rc == 0)
            rc = this.client.compareTo(other.client);
         return rc;
      }

      @Override
      public boolean equals(Object o)
      {
         // Two keys are equal only when all four values compare equal; a non-Businiess argument
         // throws ClassCastException.
         return compareTo((Businiess) o) == 0;
      }
   }

   /**
    * The target folder and state come from the rule, not from the document.
    */
   private void compareBusiness(Doc doc) throws SQLException
   {
      DocType type = doc.getType();
      DocState state = getRule().getStateAfter();
      Folder folder = getRule().getFolderAfter();
      Collection<Doc> listDocs = folder.getDocuments();

      Businiess info = new Businiess(doc);
      for (Iterator<Doc> it = listDocs.iterator(); it.hasNext();)
      {
         Doc readDoc = it.next();
         // Only documents of the checked document's type that are already in the rule's
         // after-state are compared.
         if (readDoc.getType().equals(type) && readDoc.getState().equals(state))
         {
            Businiess readInfo = new Businiess(readDoc);
            if (info.equals(readInfo))
            {
               // One message is added per matching document, separated by newlines.
               if (buf.length() > 0)
                  buf.append('\n');
               buf.append("Встречаются документы с одинаковыми поставщиками (").append(
                       info.receiverCode).append(") и получателями (").append(info.clientCode)
                       .append(')');
            }
         }
      }
   }

}
