/*
 * Wraps another read handler: each good document is passed on first, then its signatures are
 * checked and the results stored in the document. Legacy signatures in the sign block are checked
 * before the sign list. Each listed signature is verified against the content its sign format
 * produces, using a public key from a fresh SessionKeyManager. Bad documents are passed on
 * unchanged.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.ESignInitFailed;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Iterator;
import java.util.List;

public class PFRDocReadHandler implements IDocReadHandler
{
  private IDocReadHandler rh;

  PFRDocReadHandler( IDocReadHandler rh )
  {
    this.rh = rh;
  }

  public void docReaded( Doc doc ) throws Exception
  {
    // The wrapped handler sees the document before any signature has been checked.
    rh.docReaded( doc );

    SessionKeyManager keyManager = new SessionKeyManager();

    SignBlock sb = SignBlock.getSignBlock( doc );

    processLegacySigns( sb, doc );

    List signs = Sign.getSignList( doc );

    processNormalSigns( signs, doc, keyManager );
  }

  public void badDocReaded( Doc doc, List causeErrors ) throws Exception
  {
    rh.badDocReaded( doc, causeErrors );
  }

  /**
   * The finally attaches the block to the document's signs even when checkSign throws; the
   * exception still propagates out of docReaded.
   */
  private void processLegacySigns( SignBlock signBlock, Doc doc ) throws Exception
  {
    if ( signBlock != null )
    {
      try
      {
        signBlock.checkSign( doc );
      }
      finally
      {
        doc.getContent().getSigns().setLegacySigns( signBlock );
      }
    }

  }

  private void processNormalSigns( List signs, Doc doc, SessionKeyManager keyManager ) throws Exception
  {
    byte[] docContent = null;
    SignFormat currentSignFormat = null;

    Iterator it = signs.iterator();
    while ( it.hasNext() )
    {
      Sign sign = (Sign)it.next();

      // The key lookup sits outside the try, so a failure here leaves the loop and docReaded
      // instead of skipping just this signature.
      PublicKey pk = keyManager.getPublicKey( sign.getSignKey() );

      // Content is rebuilt only when the format differs from the previous signature's. Consecutive
      // signatures with the same format share one byte array.
      if ( (currentSignFormat == null) || (!currentSignFormat.equals( sign.getSignFormat() )) )
      {
        currentSignFormat = sign.getSignFormat();

        docContent = null;
      }

      try
      {
        if ( docContent == null )
        {
          docContent = currentSignFormat.getDocContent( doc );
        }

        checkSign( doc, docContent, sign, pk );
      }
      catch ( Exception ignored )
      {
        // verification errors are ignored, the next sign is processed
      }
    }

    // An empty list leaves the document's signs untouched.
    if ( !signs.isEmpty() )
    {
      doc.getContent().getSigns().setSigns( signs );
    }
  }

  /**
   * The finally records the outcome and saves the sign even when verify throws, leaving it marked
   * false. The exception then reaches the catch in processNormalSigns.
   */
  private void checkSign( Doc doc, byte[] content, Sign sign, PublicKey key ) throws Exception
  {
    boolean res = false;
    try
    {
      res = verify( content, sign.getSignAlgorithm(), sign.getData(), key );
    }
    finally
    {
      sign.setChecked( res );

      sign.save( doc );
    }
  }

  private boolean verify( byte[] content, SignAlgorithm sa, byte[] signData, PublicKey key ) throws Exception
  {
    Signature engine = sa.getSignature();

    try
    {
      engine.initVerify( key );
    }
    catch ( InvalidKeyException ex )
    {
      throw new ESignInitFailed( ex );
    }
    engine.update( content );

    return engine.verify( signData );
  }

}
