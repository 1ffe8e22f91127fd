/*
 * Enables a configured set of fields in the open frame that edits this document when the trigger
 * field holds the configured value. It reads field, value and destination from the parent class
 * and does the opposite of that class's name.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.doc.DocContent;

public class SetOtherEditable extends SetOtherNotEditable{

    public SetOtherEditable() {
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // The trigger field's value must equal value exactly, or nothing happens.
        if (!dc.getField(super.field).getValue().equals(value)) return;
        int n = super.destination.size();
        if (n == 0) return;
        IFrameManager manager = FrameManager.getInstance();
        // If no frame is editing this document, nothing is enabled.
        DocEditController controller = manager.findFrameForDoc(acc, dc.getOwnedDoc());
        if (controller == null) {
          return;
        }
        // The frame is marked modified before its fields are enabled, and it is made visible
        // afterwards.
        controller.setModified(true);
        for (int i = 0; i < n; i++) {
          controller.getEditPanel().setEnabled(super.destination.get(i), true);
        }
        controller.setVisible(true);

    }
}
