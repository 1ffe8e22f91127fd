/*
 * Reads one file through the given format, wrapping the caller's handler in PFRDocReadHandler so
 * signatures are checked on each document read. The creator from setFileCreator goes into the
 * DocumentSource, so it must be set before readFile or null is passed.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PFRStdFileReader implements IFileReader
{
  private IDocFileFormat format;
  private Org            creator;

  public PFRStdFileReader( IDocFileFormat format )
  {
    this.format = format;
  }

  public void setFileCreator( Org org )
  {
    this.creator = org;
  }

  public void readFile( File file, String originalFileName, IDocReadHandler handler ) throws Exception
  {
    InputStream is = new BufferedInputStream( new FileInputStream( file ) );
    try
    {
      DocumentSource source = new DocumentSource( is, file, originalFileName, creator );
      format.read( source, new PFRDocReadHandler( handler ) );
    }
    finally
    {
      // The stream is closed whether format.read returns or throws.
      is.close();
    }
  }

}
