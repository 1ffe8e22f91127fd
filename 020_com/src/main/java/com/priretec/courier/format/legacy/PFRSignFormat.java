/*
 * Produces the bytes that signatures are checked against. NEWCLIENT documents, and VEDUPL
 * documents without attachments, use the normal sign format. All other documents get the data
 * files of their attachments concatenated in list order, skipping PFRNotSignAttach. The
 * two-argument variant ignores the first line it is given.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.sign.IDocSignFormat;
import com.priretec.courier.format.sign.SignFormatNormal;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

public class PFRSignFormat implements IDocSignFormat, ILegacyDocSignFormat
{
  public byte[] getDocContent( Doc doc ) throws Exception
  {
    String docType = doc.getType().getSystemName();
    DocAttachContent docAttachCont = doc.getContent().getAttaches();
    // Both type names are compared case-insensitively. A VEDUPL document with attachments falls
    // through to attachment concatenation.
    if (docType.equalsIgnoreCase("NEWCLIENT")||(docType.equalsIgnoreCase("VEDUPL")&&docAttachCont.size()==0))
      return new SignFormatNormal().getDocContent(doc);

    if ( docAttachCont.size() == 0 )
    {
      throw new Exception( "Документ должен содержать вложение!" );
    }
    Iterator it = doc.getContent().getAttaches().iterator();
    while( it.hasNext() )
    {
      DocAttach docAtt = (DocAttach) it.next();
      docAtt.getDataStream(doc.getDBID()).close();
    }
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      Iterator it2 = doc.getContent().getAttaches().iterator();
      while( it2.hasNext() )
      {
        DocAttach docAtt = (DocAttach) it2.next();
        // These attachments still count toward the size check above but add no bytes. If every
        // attachment is of this type, the result is an empty array.
        if(docAtt instanceof PFRNotSignAttach) continue;
        File dataFile = docAtt.getDataFile();
        InputStream is = new BufferedInputStream( new FileInputStream( dataFile ), 2 * 1024 );
        try
        {
          StreamPump.pumpStreams( is, baos );
        }
        finally
        {
          is.close();
        }
      }
      return baos.toByteArray();
    }
    finally
    {
      baos.close();
    }
  }
  public byte[] getDocContent( Doc doc, String firstLine ) throws Exception
  {
    return getDocContent( doc );
  }

  public String getFirstLine( Doc doc ) throws Exception
  {
    return "";
  }
}
