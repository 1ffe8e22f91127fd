/*
 * An upgrade entry that holds only a message. init and delete do nothing, execute always throws
 * UpdateException with that message, and getDescription returns the same text.
 */
package com.priretec.courier.update;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class FakeUpgrade extends Upgrade {

    private final String message;
    
    FakeUpgrade(File upgradeDir, String message) {
        // An empty ConfigProp is passed because none of the overridden methods read configuration.
        super(new ConfigProp(), upgradeDir);
        this.message = message;
    }

    @Override
    void init() throws Exception {
    }

    @Override
    void execute(ConfigProp upgradeConfig, Properties prop, Map<Object, Object> userBeans)
            throws Exception {
        throw new UpdateException(message);
    }

    @Override
    public String getDescription() {
        return message;
    }

    @Override
    public void delete() {
    }
}
