package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Copies one document field's value into a configured list of fields, or into the invoking field
 * when the list is empty.
 */
public class CopyField
    extends AbstractEditProc
{

  /**
   * Имя поля документа-источника
   */
  private String source;
  /**
   * Список имен полей документа, открытого на редактировании.
   */
  private Vector destination;

  /**
   * Создает экземпляр процедуры.
   */
  public CopyField()
  {
    super( "Копирование поля" );
    source = "";
    destination = new Vector();
  }

  /**
   * Инициализация процедуры по XML-дескриптору.
   * @param xnode Element XML-дескриптор процедуры.
   */
  public void init( Element xnode )
  {
    super.init( xnode );
    source = xnode.getAttribute( "source" );
    NodeList xlist = xnode.getElementsByTagName( "dest" );
    int n = xlist.getLength();
    for( int i = 0; i < n; i++ )
    {
      // Appends, so names from an earlier init call are kept.
      destination.addElement( ( (Element) xlist.item( i ) ).getAttribute( "field" ) );
    }
  }

  /**
   * @param acc IEditActionAccess
   * @param dc DocContent Контент документа, открытого на редактирование.
   * @param fieldName String Имя поля редактора.
   */
  public void invoke( IEditActionAccess acc, DocContent dc, String fieldName )
  {
    // The source value is read once and written unchanged to every destination.
    String s = dc.getField( source ).getValue();
    int n = destination.size();
    // With no destinations configured, the value goes into the field the procedure was invoked
    // for.
    if( n == 0 )
    {
      dc.getField( fieldName ).setValue( s );
      return;
    }
    for( int i = 0; i < n; i++ )
    {
      dc.getField( (String) destination.elementAt( i ) ).setValue( s );
    }
  }

  public String getSource()
  {
    return this.source;
  }

  public void setSource( String source )
  {
    this.source = source;
  }

  public Vector getDestination()
  {
    // Returns the live list, so a caller's edits change which fields invoke writes to.
    return this.destination;
  }

  public void setDestination( Vector destination )
  {
    this.destination = destination;
  }
}
