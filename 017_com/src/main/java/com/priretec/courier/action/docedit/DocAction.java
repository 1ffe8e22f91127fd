/*
 * Base for document actions. Running one first marks it as the current action of its owning
 * MultiAction, if one is set. It then asks the subclass for a document and, when one is returned,
 * hands it to changeController with an error title.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;

/**
 * Общий функционал для набора действий, относящихся к доку. 
 * 
 */
public abstract class DocAction extends IconAction {

    private static final long serialVersionUID = 744093543560938659L;

    /** MultiAction который содержит данная кнопка*/
    private MultiAction parentMultiAction;

    /** Контроллер действиями над документом*/
    protected DocEditController docEditController;

    DocAction(String title, String tooltip, DocEditController docEditController) {
        super(title, tooltip);
        this.docEditController=docEditController;
    }
    
    /**
     * Назначить MultiAction к которому принадлежит данное действие 
     */
    public void setParentMultiAction(MultiAction parentMultiAction) {
        this.parentMultiAction = parentMultiAction;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Done before getDoc, so the MultiAction shows this action as current even when no
        // document is returned.
        if (parentMultiAction != null){
            parentMultiAction.setCurrentAction(this);
        }
        Doc newdoc=getDoc();
        if (newdoc!=null){
            changeController(newdoc, "Ошибка при открытии документа:");
        }
    }

    /**
     * Returning null stops actionPerformed after the MultiAction update.
     */
    protected abstract Doc getDoc();
    
    protected abstract void changeController(Doc newDoc, String errorTitle);

}
