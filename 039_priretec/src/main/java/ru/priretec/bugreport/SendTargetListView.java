/*
 * List editor for EMailSendTarget beans whose add and edit actions each open an
 * EMailSendPropertyDlg with its own help ID. The help broker given to the constructor is kept for
 * those dialogs.
 */
package ru.priretec.bugreport;

import com.priretec.beans.BeanListEditView;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

public class SendTargetListView extends BeanListEditView<EMailSendTarget> {
    private static final long serialVersionUID = 695478645092642824L;
    private final HelpBroker hb;

    public SendTargetListView(List<EMailSendTarget> targets, HelpBroker hb)
	    throws Exception {
	super(EMailSendTarget.class, true, null);
	this.hb = hb;
	setList(targets);
    }

    @Override
    protected OKCancelDlg createAddDlg(EMailSendTarget bean) throws Exception {
	// The owner is looked up on each call, so the dialog belongs to whichever window holds this
	// view at that moment.
	Window parent = UITools.getComponentOwner(this);
	return new EMailSendPropertyDlg(parent, bean, "ru.priretec.bugreport.EMailSendPropertyDlg.add", hb);
    }

    @Override
    protected OKCancelDlg createEditDlg(EMailSendTarget bean) throws Exception {
	Window parent = UITools.getComponentOwner(this);
	return new EMailSendPropertyDlg(parent, bean, "ru.priretec.bugreport.EMailSendPropertyDlg.Edit", hb);
    }
}
