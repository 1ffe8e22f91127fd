/*
 * A printable text column that shows a list value through a combo-box model. The renderer calls
 * formatString for each value, which selects that value in the model and prints the model's
 * selection instead.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.comp.models.ComboBoxListModel;
import com.priretec.courier.view.docview.comp.models.ComboBoxReferModel;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;

public class ListPrintTableColumn extends TextPrintTableColumn implements IFormater {
    private ComboBoxModel model;
    
public ListPrintTableColumn(ColumnViewTemplate t, int index){
    super(t, index);
    renderer.setTextSize(new Dimension(0,0));
    // Registering this column as the renderer's formatter lets formatString decide the printed
    // text.
    renderer.setFormater(this);
}

public void setArguments(ArgumentSet as) {
    super.setArguments(as);
        if(as.isListAtDB()){
            model = new ComboBoxReferModel(as.getSource(), as.getListShowColumn(), as.getListReturnColumn(), as.isLinkedDictionary());
        }else{
            // A static list comes from the comma-separated source: "A,B,C" gives three items, and
            // empty tokens are skipped, so "A,,B" gives two.
            List itemList = new ArrayList(10);
            for(StringTokenizer st = new StringTokenizer(as.getSource(), ","); st
                    .hasMoreTokens();)
                itemList.add(st.nextToken());

            model = new ComboBoxListModel(itemList);
        }
    }

public String formatString(String s) {
        if(model != null){
            model.setSelectedItem(s);
            Object o = model.getSelectedItem();
            if(o != null) return o.toString();
        }
        // With no model, or no selection, the raw value is printed.
        return s;
    }

}
