/*
 * Asks the user to confirm, then advances a counter held in FieldDefaults for the document type
 * and the session's current organisation and writes it into the source field. The counter is read,
 * incremented, stored back, and only then written with the value of the "source1" field in front.
 * The target is always the configured source field, not the field name passed to invoke.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NextNumb extends AbstractEditProc
{
	private String src;
	private String idk;
        
	public NextNumb()
	{
		super("Следующий номер");
	}
	    
	private List dst=new ArrayList();

        /**
         * Static, so one value is shared by every NextNumb instance.
         */
        private static String PART="";

        protected void setPart(String p)
        {
            PART=p;
        }

        protected String getPart()
        { return PART;
        }

	public void init(Element xnode)
	{
		super.init(xnode);
		src=xnode.getAttribute("source");
		idk=xnode.getAttribute("source1");
		// Collects the field attribute of each nested dest element, in document order.
		NodeList xlist=xnode.getElementsByTagName("dest");
		for (int i=0,n=xlist.getLength();i<n;i++)
		{
			Element elem=(Element)xlist.item(i);
			dst.add(elem.getAttribute("field"));
		}
	}
	
    /**
     * Only a Yes answer runs NextN; Cancel, No or closing the dialog leave the document unchanged.
     */
    private void NextNm(IEditActionAccess access,DocContent dc,String fieldName)
	{
			int res;
			String msg="Изменить номер?";
			res=JOptionPane.showConfirmDialog(null,msg,"Подтверждение",JOptionPane.YES_NO_CANCEL_OPTION);
			if(res==JOptionPane.CANCEL_OPTION)
			{
				return;
			}else{
				if(res==JOptionPane.YES_OPTION)
				{
					NextN(access,dc,fieldName);
				}
			}
	}

    private void NextN(IEditActionAccess access,DocContent dc,String fieldName)
    {
    	String fieldN=src;
		String idkli=dc.getField(idk).getValue();
		FieldDefaults def=new FieldDefaults(dc.getType(),Session.getSession().getCurrentOrg());
		String s=null;
		int n=0;
		try
		{
			// A missing or non-numeric stored counter leaves n at 0, so the first number issued is
			// 1.
			n=Integer.parseInt(def.getValue(fieldN));
		}
		catch (Exception e)
		{
		}
		// Example: a stored "41" becomes 42, which is saved, and a source1 value "K" gives the
		// field "K42".
		n=n+1;
		System.out.println(fieldN);
		// The new counter is stored before the field is written; a failed store leaves the field as it is.
		try
		{
			def.setValue(fieldN,""+n);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null,e.toString(),"Ошибка",JOptionPane.ERROR_MESSAGE);
			return;
		}
		s=""+n;
                s=idkli+""+n;
		dc.getField(fieldN).setValue(s);
	}
    
    public void invoke(IEditActionAccess access,DocContent dc,String fieldN)
	{
    	NextNm(access,dc,fieldN);
	}
}
