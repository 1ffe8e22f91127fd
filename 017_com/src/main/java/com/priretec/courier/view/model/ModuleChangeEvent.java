/*
 * Event that carries an IModuleHolder as its source, for delivery to
 * IModuleChangeListener.moduleChanged.
 */
package com.priretec.courier.view.model;

import java.util.EventObject;

public class ModuleChangeEvent extends EventObject {

    private static final long serialVersionUID = 3725584378883682874L;

    public ModuleChangeEvent(IModuleHolder source) {
        super(source);
    }

    /**
     * The cast holds because the sole constructor accepts only an IModuleHolder.
     */
    public IModuleHolder getModuleHolder() {
        return (IModuleHolder) this.getSource();
    }

}
