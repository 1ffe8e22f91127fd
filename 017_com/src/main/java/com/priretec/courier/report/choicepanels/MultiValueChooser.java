/*
 * Two-list chooser that keeps a report selection within 250 values. getState is true once anything
 * is selected. getParametersList copies the non-null selected values into an array starting at
 * index 1 and leaves index 0 empty. The add operations warn when the cap is reached.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.ui.SubVectorPanel;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class MultiValueChooser extends SubVectorPanel
        implements IState, IPanelParameters {
    private final int PARAM_COUNT=250;

    private boolean showParams = false;

    public MultiValueChooser(String availName, String setName, List avail, List set) {
        super(availName, setName, avail, set);
    }

    @Override
    public boolean isShowParams() {
        return showParams;
    }

    @Override
    public void setShowParams(boolean show) {
        this.showParams = show;
    }

    @Override
    public boolean getState() {
        return !isSelectedEmpty();
    }

    @Override
    public Object[] getParametersList() {
        List selected = getSelectedElements();
        Object[] params = null;
        int len,iparam;
        Object obj;
        if (selected.size() != 0) {
            len=selected.size();
            if(len>PARAM_COUNT)
                len=PARAM_COUNT;
            // Nulls are subtracted after the cap is applied, so with [A, null, B] len goes from 3
            // to 2 and the result is [null, A, B]. Nulls beyond the first 250 also lower the
            // count.
            for(Iterator iterator=selected.iterator();iterator.hasNext();)
                if(iterator.next()==null)
                    len--;
            params = new Object[len + 1];
            iparam=0;
            for(int index=1;index<=len;) {        
                obj=selected.get(iparam++);
                if(obj==null)
                    continue;
                params[index++] = obj;
            }
        }
        return params;
    }

    @Override
    public String getPanelNameValue() {
        return getName();
    }

    @Override
    protected void addInSelected() {
        // A single add is refused with an error dialog once 250 values are selected.
        if(setList.size()>=PARAM_COUNT)
            JOptionPane.showMessageDialog(this, "Количество выбранных значений вышло\n за пределы количества значений параметра,\nразрешенных в CrystalReports (250 значений)", "Ошибка",JOptionPane.ERROR_MESSAGE);
        else
            super.addInSelected();
    }

    protected void addAllInSelected() {
        super.addAllInSelected();
        // All values are added first, and the dialog only warns afterwards. getParametersList then
        // passes on at most 250 of them.
        if(setList.size()>PARAM_COUNT)
            JOptionPane.showMessageDialog(this, "Количество выбранных значений вышло \n" +
                    "за пределы количества значений параметра,\n" +
                    "разрешенных в CrystalReports (250 значений).\n" +
                    "Список будет сокращен до разрешенной длины!", "Ошибка", JOptionPane.ERROR_MESSAGE);
    }
}
