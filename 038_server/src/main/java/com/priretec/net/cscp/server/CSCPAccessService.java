/*
 * Handles the login handshake as service 1. A client fetches the server public key and a fresh
 * markant, then sends a login request whose password is decoded with a key derived from both.
 * process dispatches each function code to a synchronized handler, so on one instance the handlers
 * run one at a time. The markant issued by getMarkant is stored on the CSClient, and login checks
 * the request against it before any password work.
 */
package com.priretec.net.cscp.server;

import com.priretec.crypto.LANCrypto.CryptoKey;
import com.priretec.crypto.LANCrypto.Markant;
import com.priretec.crypto.LANCrypto.Vesta2.Vesta2MFastCrypto;
import com.priretec.net.cscp.service.access.CSCP_Access_GetLoginKey_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_GetMarkant_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Login_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Login_Request;
import com.priretec.net.cscp.service.access.CSCP_Access_Logout_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Logout_Request;
import com.priretec.net.cscp.service.access.IAccessConst;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.util.Arrays;

public class CSCPAccessService extends CSCPService implements IAccessConst {
    /**
     * The key pair is made once per instance, so every client gets the same public key and login
     * always uses the matching private half.
     */
    private final CryptoKey pubkey;
    private final CryptoKey privkey;

    public CSCPAccessService() {
        super((short)1, "ACCESS");
        Msg.message(Msg.DIAGNOSTIC, "Initializing random generator...");
        byte buf[] = Markant.getRandom().getBytes();
        privkey = new CryptoKey((byte)64, new CryptoKey(buf, 0));
        pubkey = privkey.getPublicFromPrivate();
    }

    public byte[] process(CSClient client, short func, byte[] data) {
        switch (func) {
        case ACCESS_GET_LOGIN_KEY: return getLoginKey();
        case ACCESS_LOGIN: return login(client, data);
        case ACCESS_LOGOUT: return logout(client, data);
        case ACCESS_GET_MARKANT: return getMarkant(client);
        }
        // Unknown function codes return null, which ClientService answers with state 1 and no
        // data.
        return null;
    }

    private synchronized byte[] getLoginKey() {
        CSCP_Access_GetLoginKey_Reply reply = new CSCP_Access_GetLoginKey_Reply(pubkey.getBytes(), 0);
        Msg.message(Msg.DIAGNOSTIC, "GetLoginKey");
        return reply.getData();
    }

    private synchronized byte[] login(CSClient client, byte[] data) {
        CSCP_Access_Login_Request req = new CSCP_Access_Login_Request(data, 0);
        CSCP_Access_Login_Reply reply = new CSCP_Access_Login_Reply();
        String userName = "";
        Markant markant = client.getLastMarkant();
        // A markant issued earlier must come back with the same bytes; otherwise the reply state
        // is -1, no key work is done and userName stays empty.
        if (markant != null && !Arrays.equals(markant.getBytes(), req.markant)) {
            reply.state = -1;
            Msg.message(Msg.DIAGNOSTIC, "login failed - wrong markant");
        } else {
            // With no markant issued yet, the one carried in the request is used instead.
            if (markant == null)
                markant = new Markant(req.markant, 0);
            // The common key joins the server private key with the client's public key and then
            // the markant. It keys the cipher that processes req.password, and the bytes are only
            // read as a Cp866 string afterwards.
            CryptoKey ckey = privkey.getCommonKey(new CryptoKey(req.pubkey, 0));
            ckey.addMarkant(markant);
            Vesta2MFastCrypto vesta = new Vesta2MFastCrypto();
            vesta.InitCrypto(ckey);
            vesta.CryptoBuf(req.password);
            userName = StringTools.fromCString(req.srv_usr_name, "Cp866");
            String passw = StringTools.fromCString(req.password, "Cp866");
            Msg.message(Msg.DIAGNOSTIC, "login(" + userName + ")");
            if (!client.login(userName, passw)) {
                reply.state = -1;
                Msg.message(Msg.DIAGNOSTIC, "login failed");
            } else {
                reply.state = 0;
                Msg.message(Msg.DIAGNOSTIC, "login success");
            }
        }
        // Only the part after the last backslash is reported, e.g. ab\cd is reported as cd.
        if (userName.length() > 0) {
            int i = userName.lastIndexOf('\\');
            if (i != -1)
                userName = userName.substring(i + 1);
        }
        Main.ref.reflectOperation(client, 1, 1, reply.state == 0, userName);
        return reply.getData();
    }

    private synchronized byte[] logout(CSClient client, byte[] data) {
        CSCP_Access_Logout_Request req = new CSCP_Access_Logout_Request(data, 0);
        CSCP_Access_Logout_Reply reply = new CSCP_Access_Logout_Reply();
        String name = StringTools.fromCString(req.srv_name, "Cp866");
        // The user name is read before client.logout clears it, so the report names the user who
        // logged out.
        String userName = client.getName();
        Msg.message(Msg.DIAGNOSTIC, "logout(" + userName + "," + name + ")");
        if (!client.logout(name)) {
            reply.state = -1;
            Msg.message(Msg.DEBUG, "logout failed");
        } else {
            reply.state = 0;
            Msg.message(Msg.DEBUG, "logout success");
        }
        Main.ref.reflectOperation(client, 1, 2, reply.state == 0, userName, name);
        return reply.getData();
    }

    /**
     * Each call replaces the client's stored markant, so only the latest one is accepted by the
     * next login.
     */
    private synchronized byte[] getMarkant(CSClient client) {
        Markant markant = Markant.getRandom();
        client.setLastMarkant(markant);
        CSCP_Access_GetMarkant_Reply reply = new CSCP_Access_GetMarkant_Reply(markant.getBytes(), 0);
        Msg.message(Msg.DIAGNOSTIC, "GetMarkant");
        return reply.getData();
    }
}
