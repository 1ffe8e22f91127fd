/*
 * Asks the CSCP server's process service, in one request with no data, to handle the files
 * delivered to it, and turns a failed state into an IOException.
 */
package com.priretec.net.cscp.client;

import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.process.CSCP_Process_ProcessAll_Reply;
import com.priretec.net.cscp.service.process.IProcessConst;

import java.io.IOException;

/** Processing of the delivered files on the server's automation server */
public class CSCPProcess implements ICSCPConst, IProcessConst {
    private CSCPConnect con;

    public CSCPProcess(CSCPConnect _con) {
        con = _con;
    }

    public void processAll() throws IOException {
        int state = new CSCP_Process_ProcessAll_Reply(con.request(PROCESS_SERVICE, PROCESS_ALL, null), 0).state;
        // A non-zero state is reported with its code, so the server's reasons can be told apart.
        if (state != 0)
            throw new IOException("Сервер CSCP не обработал переданные файлы (код " + state + ")");
    }
}
