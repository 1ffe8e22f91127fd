/*
 * Generates a composite number for a document. An existing value is replaced only after
 * confirmation, while an empty field is filled at once. nextN increments a counter kept in field
 * defaults for the document type and default organisation, then builds a suffix from the IDClient
 * field, the current two-digit year and the zero-padded counter. It saves the counter and writes
 * the source1 field value plus that suffix into the source field.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.ext.tools.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NextNumbRK extends AbstractEditProc {


 public NextNumbRK() {
	super("Следующий номер");
 }
 private String src;
 private String idk;
 private List dst = new ArrayList();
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


 private void nextNm( IEditActionAccess acc, DocContent dc, String fieldName) {

  			String Number = dc.getField(fieldName).getValue();
  			// A whitespace-only value counts as empty and skips the question; in the dialog only
  			// Yes renumbers.
  			if(Number.trim().length() > 0){
		 // отобразить диалог
 			final String msg = "Изменить номер?";
			final int res = JOptionPane.showConfirmDialog(null,
			msg, "Подтверждение", JOptionPane.YES_NO_CANCEL_OPTION);

			if (res == JOptionPane.CANCEL_OPTION)
				return;
		 if (res == JOptionPane.YES_OPTION){
		 	nextN( dc, true);
						}
					}else
						nextN(dc, true);

 	}

 public void nextN(DocContent dc, boolean changeNumber){
		 String fieldN = src;
		 String idkli =  dc.getField(idk).getValue();
		 String appendN = "";

		 int n = 0;
		 try{

  			FieldDefaults def = new FieldDefaults( dc.getType(),
		 						 Util.getDefaultOrg());

  							try{
			 					n = Integer.parseInt( def.getValue(fieldN));
			 				}	catch (Exception ex){
			 							n = 0;
			 							}


		 					n++;

		 					try{
		 						// Example: IDClient KL7 loses its first two characters to give 7,
		 						// and 1007 without its first digit gives 007. A counter of 13
		 						// becomes 100013, trimmed to 00013, so the suffix is .007.YY.00013
		 						// with YY the current year.
		 						String num2 = dc.getField("IDClient").getValue().substring(2);
		 						int n2 = 1000+(int)Double.parseDouble(num2);
		 						num2 = ""+n2;
		 						num2 = num2.substring(1);

		 						SimpleDateFormat frm = new SimpleDateFormat("yy");
		 						String year = frm.format(new Date(System.currentTimeMillis()));

		 						String arrangeN = ""+(n+100000);
		 						appendN = ".".concat(num2).concat(".").concat(year).concat(".")
		 						.concat(arrangeN.substring(1));


		 					}catch(Exception ex){
		 						// A client code that cannot be parsed stops here, before the
		 						// counter is saved or the field written.
		 						JOptionPane.showMessageDialog(null, "Неверный код клиента", "Ошибка", JOptionPane.ERROR_MESSAGE);
		 						return;
		 					}

		 					// The counter is saved only when changeNumber is true, which nextNm
		 					// always passes.
		 					if(changeNumber){
		 					try{
		 						def.setValue(fieldN, ""+n);
		 						}catch(Exception ex){
		 							JOptionPane.showMessageDialog(null, ex.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		 							return;
		 						}
		 					}

		}	catch (Exception ex){}

		 					// If building the field defaults throws, the outer catch ignores it
		 					// and the field still receives the source1 value with an empty suffix.
		 					String t = idkli+appendN;




		 					dc.getField(fieldN).setValue(t);
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldN) {
	 		nextNm(acc, dc, fieldN);
	}
}
