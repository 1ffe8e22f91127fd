/*
 * Holds one parsed tag tree, the document content and the variable map it runs against. parse
 * builds the tree from text and hands it the variable map. Content set through setContent or
 * setDocContent reaches the tag only if a tag already exists. getValue evaluates the tree,
 * returning null when parsing produced no tag.
 */
package com.priretec.courier.ext.tools.script;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.tag.FactoryTag;

import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

public class Script {
    private Log logger = Log.getLogger(this.getClass().getName());
    private Tag tag;
    private ContentFieldInfo content;
    /**
     * One map object kept for the script's lifetime and given to each tag that parse produces.
     */
    private Map <String, Object> variables = new HashMap<String, Object>();

    public Script() {
    }

    public void parse(CharSequence text) throws Exception {
        if (logger.isLoggable(Importance.FINEST)) {
            logger.finest("parse script: " + text);
        }

        tag = FactoryTag.parseString(text);
        if (tag != null) {
            tag.setVariables(variables);
        }
    }

    public void setContent(ContentFieldInfo content) {
        this.content = content;
        if(tag != null) {
            tag.setContent(content);
        }
    }

    public ContentFieldInfo getContent() {
        return this.content;
    }

    public void setDocContent(DocContent dc) {
        // Reuses an existing ContentFieldInfo, so any other holder of that object, such as a
        // Comparator, sees the new content too.
        if(this.content == null) {
            this.content = new ContentFieldInfo(dc);
        } else {
            this.content.setDocContent(dc);
        }

        setContent(this.content);
    }

    public DocContent getDocContent() {
        return this.content != null ? this.content.getDocContent() : null;
    }

    public Object getValue() throws Exception {
        if (logger.isLoggable(Importance.FINEST)) {
            logger.finest("run script: " + tag);
            Object value = tag != null ? tag.getValue() : null;
            logger.finest("return script: " + value );
            return value;
        }

        return tag != null ? tag.getValue() : null;
    }

    public Map<String, Object> getVariables() {
        return this.variables;
    }

}
