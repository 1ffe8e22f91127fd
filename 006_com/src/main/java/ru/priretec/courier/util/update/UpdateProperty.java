/*
 * Serializable holder of update transport settings: the transport name, an AccessContext, a
 * run-at-start flag and a path. UpdateTask looks up the transport network by the name and passes
 * the context when connecting. CheckUpdate and UpdateTask read the flag to decide whether to
 * update at startup.
 */
package ru.priretec.courier.util.update;

import com.priretec.courier.si.transport.AccessContext;

import java.io.Serializable;

/**
 * bean for hold transport properties
 */
public class UpdateProperty implements Serializable {
    private String name;
    private AccessContext context;
    /**
     * This is a boxed Boolean, so the four-argument constructor and the setter accept null, and
     * callers that test it in a condition unbox it.
     */
    private Boolean runStartProgram;
    private String path;

    /**
     * Defaults the run-at-start flag to false and the path to "UPGRADETMP".
     */
    public UpdateProperty( String name,  AccessContext context ) {
        this(name, context, Boolean.FALSE, "UPGRADETMP");
    }

    public UpdateProperty( String name,  AccessContext context, Boolean runStartProgram, String path ) {
        this.name = name;
        this.context = context;
        this.runStartProgram = runStartProgram;
        this.path = path;
    }

    public AccessContext getContext() {
        return context;
    }

    public void setContext(AccessContext context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Shows the transport name; this is null when the object was built with a null name.
        return getName();
    }

    public Boolean isRunStartProgram() {
        return runStartProgram;
    }

    public void setRunStartProgram( Boolean runStartProgram ) {
        this.runStartProgram = runStartProgram;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
