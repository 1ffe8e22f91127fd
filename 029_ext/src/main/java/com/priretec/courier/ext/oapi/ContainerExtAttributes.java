package com.priretec.courier.ext.oapi;

import java.util.List;

/**
 * Extension object model: ContainerExtAttributes, as 029's implementation and its callers use it.
 */
public interface ContainerExtAttributes {

    Document getDocument();
    java.util.List<String> getNames();
    ExtAttribute getAttribute(String name);
}
