/*
 * Builds a structured number for the configured source field from a prefix field, a client code,
 * the year and a counter. The counter lives in FieldDefaults for the document type and current
 * organisation; it is read, incremented, used to build the text and stored back before the field
 * is written. A confirmation is asked only when the field named in the invoke call already holds
 * text.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NextNumbRK extends AbstractEditProc
{
	private String src;
        private String idk;

	public NextNumbRK()
	{
		super("Следующий номер");
	}
    
    private List dst=new ArrayList();
        
        /**
         * Static, so one value is shared by every NextNumbRK instance.
         */
        private static String PART="";

        protected void setPart(String p) {
            PART=p;
        }
        
        protected String getPart() {
            return PART;
        }

	public void init(Element xnode)
	{
		super.init(xnode);
		src=xnode.getAttribute("source");
		idk=xnode.getAttribute("source1");
		NodeList xlist=xnode.getElementsByTagName("dest");
		for (int i=0,n=xlist.getLength();i<n;i++) {
			Element elem=(Element)xlist.item(i);
			dst.add(elem.getAttribute("field"));
		}
	}
    
    /**
     * The emptiness check reads the field passed to invoke, although NextN writes into the source
     * field; a blank value skips the dialog and numbers at once.
     */
    private void NextNm(IEditActionAccess access,DocContent dc,String fieldName){
            String Number=dc.getField(fieldName).getValue();
            if (Number.trim().length()>0) {
                int res;
                String msg="Изменить номер?";
                res=JOptionPane.showConfirmDialog(null,msg,"Подтверждение",JOptionPane.YES_NO_CANCEL_OPTION);
                if(res==JOptionPane.CANCEL_OPTION) {
                    return;
                } else
                  if(res==JOptionPane.YES_OPTION) {
                    NextN(access,dc,fieldName);
                  }
            } else {
              NextN(access,dc,fieldName);
            }
    }

    private void NextN(IEditActionAccess access,DocContent dc,String fieldName){
    	String fieldN=src;
	String idkli=dc.getField(idk).getValue();
	FieldDefaults def=new FieldDefaults(dc.getType(),Session.getSession().getCurrentOrg());
	String s=null;
	int n=0;
	try {
            // An unset or non-numeric stored counter counts as 0, so numbering starts at 1.
            n=Integer.parseInt(def.getValue(fieldN));
        } catch (Exception e) {
	}
	n=n+1;
	System.out.println(fieldN);
        String s1="";
        // The text is built before the counter is stored, so a bad client code leaves the stored
        // counter unchanged.
        try {
            // The first two characters of IDClient are dropped and the rest is padded to three
            // digits by adding 1000 and cutting the first digit: "AB7" gives 1007 and "007", while
            // "AB1234" gives 2234 and "234".
            String num2=dc.getField("IDClient").getValue().substring(2);
            int n2=1000+(int)Double.parseDouble(num2);
            num2=""+(n2);
            num2=num2.substring(1);
            SimpleDateFormat frm=new SimpleDateFormat("yy");
            String year=frm.format(new Date(System.currentTimeMillis()));
            // Adding 100000 and dropping the first digit pads the counter to five digits: 42
            // becomes "00042"; from 100000 upward the leading digit is lost.
            s1=""+(n+100000);
            s1="."+num2+"."+year+"."+s1.substring(1);
        } catch (Exception ee) {
            JOptionPane.showMessageDialog(null,"Неверный код клиента","Ошибка",JOptionPane.ERROR_MESSAGE);
            return;
        }
	try {
            def.setValue(fieldN,""+n);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,e.toString(),"Ошибка",JOptionPane.ERROR_MESSAGE);
            return;
	}
	// Example: prefix "K", client "007" and counter 42 give "K.007.<yy>.00042", where yy comes
	// from the system clock.
	s=idkli+s1;
	dc.getField(fieldN).setValue(s);
    }
    
    public void invoke(IEditActionAccess access,DocContent dc,String fieldN) {
    	NextNm(access,dc,fieldN);
    }
}
