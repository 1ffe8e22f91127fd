/*
 * Contract for one parsed script node, evaluated by getValue against shared document content and
 * variables.
 */
package com.priretec.courier.ext.tools.script;

import com.priretec.courier.ext.tools.ContentFieldInfo;

import java.util.Map;

public interface Tag
{
    Object getValue() throws Exception;
    void setContent(ContentFieldInfo content);
    ContentFieldInfo getContent();

    void setVariables(Map <String, Object> variables);
}
