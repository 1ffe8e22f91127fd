/*
 * Table of Route beans with multi-row selection. It opens bean edit dialogs for adding and
 * editing, and rejects a new route whose type is not set.
 */
package com.priretec.courier.admin.rule;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.rule.Route;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

class RuleRouteListView extends ExternalBeanListEditView<Route> {
	private static final long serialVersionUID = -2292723054790867689L;

	public RuleRouteListView() throws Exception{
		super(Route.class,true,null);
		setTypeSelectRow(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	protected OKCancelDlg createAddDlg(Window parent, Route bean, HelpBroker HB) throws Exception{
		 return new BeanEditDlg(parent,bean,true,true,"com.priretec.courier.admin.rule.RuleRouteListView.Add",HB);
	}

	protected OKCancelDlg createEditDlg(Window parent, Route bean, HelpBroker HB) throws Exception{
		return new BeanEditDlg(parent,bean,true,false,"com.priretec.courier.admin.rule.RuleRouteListView.Edit",HB);
	}

	@Override
	protected void addBean(Route bean) throws Exception {
		// A null bean is ignored silently. A typeless route gets an error message and is not
		// passed to the superclass, so it never enters the list.
		if(bean == null)
			return;
		else if(bean.getType() == null)
			JOptionPane.showMessageDialog(this,"Не указан тип обработчика.","Ошибка добавления обработчика документов", JOptionPane.ERROR_MESSAGE);
		else
			super.addBean(bean);
	}
}
