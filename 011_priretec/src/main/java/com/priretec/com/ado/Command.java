package com.priretec.com.ado;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

/**
 * Объект ADO Command (ADODB.Command) через мост JACOB.
 * Требует Windows COM и библиотеку JACOB (jacob-*.dll) в java.library.path.
 */
public class Command extends Dispatch {

    public Command() {
        super(new ActiveXComponent("ADODB.Command").getObject());
    }

    public void setActiveConnection(Connection connection) {
        Dispatch.putRef(this, "ActiveConnection", connection);
    }

    /**
     * @param commandType одно из значений {@link CommandTypeEnum}
     */
    public void setCommandType(int commandType) {
        Dispatch.put(this, "CommandType", Integer.valueOf(commandType));
    }

    public void setCommandText(String commandText) {
        Dispatch.put(this, "CommandText", commandText);
    }

    public void Execute() {
        Dispatch.call(this, "Execute");
    }
}
