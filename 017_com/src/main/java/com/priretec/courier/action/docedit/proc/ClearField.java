/*
 * Clears a document field after a delay: init reads the field name and the delay text, invoke
 * looks up the field and starts a Swing timer, and actionPerformed, called when the timer fires,
 * empties the field and stops the timer.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.w3c.dom.Element;

public class ClearField extends AbstractEditProc
    implements ActionListener
{
  private String source;
  private String value;
  private Timer timer;
  private DocField field;

  public ClearField()
  {
    super("Очистка поля");
    source = "";
    value = "";
  }

  public void init(Element xnode)
  {
    super.init(xnode);
    source = xnode.getAttribute("source");
    value = xnode.getAttribute("value");
  }

  public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
  {
    try
	{
      field = dc.getField(source);
      // The timer is built only on the first invoke, so the delay is parsed once; a non-numeric
      // value throws NumberFormatException, which the catch below prints.
      if(timer == null)
      {
        // value - задержка очистки поля в миллисекундах
        int i = Integer.parseInt(value);
        timer = new Timer(i,this);
      }
      timer.start();
	}
	catch(Exception ex)
	{
      ex.printStackTrace();
    }
  }

  public String getSource()
  {
    return source;
  }

  public void setSource(String source)
  {
    this.source = source;
  }

  public String getValue()
  {
    return this.value;
  }

  public void setValue(String val)
  {
    this.value = val;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Stopping after the first clear makes each start produce a single clear.
    if(field != null)
    {
      field.setValue("");
      timer.stop();
    }
  }
}
