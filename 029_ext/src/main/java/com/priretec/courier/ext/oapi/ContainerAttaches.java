package com.priretec.courier.ext.oapi;

import java.io.File;
import java.util.Iterator;

/**
 * Extension object model: ContainerAttaches, as 029's implementation and its callers use it.
 */
public interface ContainerAttaches {

    Iterator<Attach> iterator();
    boolean add(Attach attach);
    void remove(Attach attach);
    void addAll(ContainerAttaches source);
    Attach createAttach(String name, File file) throws Exception;
    Attach createAttach(String name, File file, boolean removeSource) throws Exception;
}
