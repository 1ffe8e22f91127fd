/*
 * Abstract base for plugin procedures that also implement IVFieldProc; subclasses pass their
 * procedure name to the plugin base.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.courier.doc.plugin.AbstractPluginProc;

public abstract class AbstractVFieldProc extends AbstractPluginProc
                                         implements IVFieldProc {

    protected AbstractVFieldProc(String procName){
        super(procName);
    }

}
