package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.tools.script.Tag;
import com.priretec.courier.ext.tools.script.function.Function;

import java.util.Iterator;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

class FunctionTag extends Group {

    private Log logger = Log.getLogger(getClass().getName());

    /** The name of function */
    private String name;

    /**
     * Sets the function text and reads the function name
     * 
     * @param inputText the tag text
     */
    void setText(String inputText) {
        super.setText(inputText);
        StringBuffer funcName = new StringBuffer();
        // Only the leading letters and digits form the name, e.g. "max (1, 2)" gives max. The text
        // also holds spaces and the bracketed arguments.
        for (int i = 0; i < inputText.length(); i++) {
            char c = inputText.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                funcName.append(c);
            } else {
                break;
            }
        }
        name = funcName.toString();
    }

    /**
     * Returns the value of the function
     * 
     * @return the value of the function
     * @throws Exception if the result could not be obtained
     */
    public Object getValue() throws Exception {
        Function function = Function.getFunction(name);
        // A tag function receives the argument trees unevaluated. Other functions receive computed
        // values, with null for a null argument.
        if (function.isTagFunction()) {
            function.init(getChilds().toArray(new Tag[0]));
        } else {
            Object[] result = new Object[getChilds().size()];
            AbstractTag tag;
            int i = 0;
            for (Iterator<AbstractTag> it = getChilds().iterator(); it.hasNext();) {
                tag = it.next();
                result[i++] = tag != null ? tag.getValue() : null;
            }
            function.init(result);
        }

        // function.getValue() is called a second time for this log line when FINEST is enabled.
        if (logger.isLoggable(Importance.FINEST)) {
            logger.finest("Function " + toString() + " return " + function.getValue());
        }
        return function.getValue();
    }
}
