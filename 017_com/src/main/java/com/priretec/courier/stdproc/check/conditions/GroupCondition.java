/*
 * Base for conditions that hold an ordered list of child conditions, built from the child elements
 * of its XML element.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.util.Msg;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class GroupCondition
    extends Condition
{
  protected java.util.List group = new ArrayList();

  public GroupCondition()
  {
  }

  public void init( Element el )
  {
    // Only element children are used, and text or comment nodes are skipped. A child whose class
    // cannot be created is logged and left out, so the group can be shorter than the XML. Nested
    // groups build recursively through getInstance.
    group = new ArrayList();
    if( el.hasChildNodes() )
    {
      NodeList list = el.getChildNodes();
      for( int i = 0; i < list.getLength(); i++ )
      {
        Node n = list.item( i );
        Condition cond = null;
        if( n.getNodeType() == Node.ELEMENT_NODE )
        {
          try
          {
            cond = Condition.getInstance( ( Element ) n );
            group.add( cond );
          }
          catch( Exception e )
          {
            Msg.message( Msg.ALERT,
			 "GroupCondition: Не найден класс проверок" );
	    Msg.logStackTrace( e );
          }
        }
      }
    }
  }

  public java.util.List getGroup()
  {
    return group;
  }

  public void setGroup( java.util.List group )
  {
    this.group = group;
  }
}
