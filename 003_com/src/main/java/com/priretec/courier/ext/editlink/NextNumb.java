/*
 * Assigns the next sequential number to a document after the user confirms. A counter kept in the
 * field defaults for the document type and default organisation is incremented and saved. The
 * configured source field then gets the value of the source1 field followed by the new counter.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.ext.tools.Util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NextNumb extends AbstractEditProc {


 public NextNumb() {
	super("Следующий номер");
 }
 private String src;
 private String idk;
 private List<String> dst = new ArrayList<>();
 private static String PART = "";


 protected void setPart(String p) {
	PART = p;
 }


 protected String getPart() {
	return PART;
 }


 public void init(Element xnode) {
	super.init(xnode);
	src = xnode.getAttribute("source");

	idk = xnode.getAttribute("source1");



	NodeList xlist = xnode.getElementsByTagName("dest");
	int n = xlist.getLength();
	for (int i = 0; i < n; ++i) {
	 dst.add(((Element) xlist.item(i)).getAttribute("field"));
	}
 }


 private void NextNm( IEditActionAccess acc, DocContent dc, String fieldName) {

		  // отобразить диалог
 	final String msg = "Изменить номер?";
	// Only Yes continues; any other answer leaves the counter and the document unchanged.
	final int res = JOptionPane.showConfirmDialog(null,
			msg, "Подтверждение", JOptionPane.YES_NO_CANCEL_OPTION);
			if (res == JOptionPane.CANCEL_OPTION)
				return;
		 if (res == JOptionPane.YES_OPTION){
		 	NextN( dc);
						}
 	}

 /**
  * The counter key and the field written are both the source attribute, not the field the action
  * was invoked from.
  */
 public void NextN(DocContent dc){
		 String fieldN = src;
		 String idkli =  dc.getField(idk).getValue();


		 int n = 0;
		 try{

  			FieldDefaults def = new FieldDefaults( dc.getType(),
		 						 Util.getDefaultOrg());

  							try{
			 					// A missing or non-numeric stored value restarts the counter at 0,
			 					// so the first number issued is 1.
			 					n = Integer.parseInt( def.getValue(fieldN));
			 				}	catch (Exception ex){
			 							n = 0;
			 							}


		 					n++;
		 					def.setValue(fieldN, ""+n);
		}	catch (Exception ex){
		 					// If the defaults cannot be read or saved, the error is shown and the
		 					// field is not written.
		 					JOptionPane.showMessageDialog(null, ex.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		 					return;
		}

		 					// Example: a source1 value of A/ and a stored counter of 7 save 8 and
		 					// write A/8.
		 					String t = ""+n ;
		 					t = idkli+n;

		 					dc.getField(fieldN).setValue(t);
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldN) {
	 		NextNm(acc, dc, fieldN);
	}
}
