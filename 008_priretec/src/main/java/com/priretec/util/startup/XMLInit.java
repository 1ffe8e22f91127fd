package com.priretec.util.startup;

import com.priretec.util.ConfigProp;
import com.priretec.util.Messages;

/**
 * Sets Apache Xalan as the XSLT transformer (system property javax.xml.transform.TransformerFactory)
 * when it is on the class path and no transformer is named already.
 */
public class XMLInit extends AbstractStint {
    private static final int TOTAL_STAGES = 1;
    private static final String TRANSFORMER_FACTORY_KEY = "javax.xml.transform.TransformerFactory"; //$NON-NLS-1$
    private static final String XALAN_TRANSFORMER_FACTORY = "org.apache.xalan.processor.TransformerFactoryImpl"; //$NON-NLS-1$
    private ConfigProp prop;

    public XMLInit(ConfigProp _prop) {
        prop = _prop;
    }

    public int totalStages() {
        return TOTAL_STAGES;
    }

    public void execute() throws Exception {
        nextStage(Messages.getString("XMLInit.setTransformerFactory"), 0); //$NON-NLS-1$
        if (System.getProperty(TRANSFORMER_FACTORY_KEY) == null) {
            try {
                Class.forName(XALAN_TRANSFORMER_FACTORY);
                System.setProperty(TRANSFORMER_FACTORY_KEY, XALAN_TRANSFORMER_FACTORY);
            } catch (ClassNotFoundException e) {
                // the JDK transformer stays
            }
        }
    }
}
