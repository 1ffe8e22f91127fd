/*
 * Client of a CSCP server over one TCP socket; every call ends in request, which writes a header
 * plus data and blocks for the reply header and its data. Services are addressed by a numeric ID,
 * which getSID looks up once per name and caches. login sends the password encrypted under a key
 * agreed with the server. doLoginScript fills a drive table that mapPath applies to every path the
 * file classes send. The connection ends with close.
 */
package com.priretec.net.cscp.client;

import com.priretec.crypto.LANCrypto.CryptoKey;
import com.priretec.crypto.LANCrypto.Markant;
import com.priretec.crypto.LANCrypto.Vesta2.Vesta2MFastCrypto;
import com.priretec.net.cscp.service.CSCPData;
import com.priretec.net.cscp.service.CSCPReplyHeader;
import com.priretec.net.cscp.service.CSCPRequestHeader;
import com.priretec.net.cscp.service.ICSCPConst;
import com.priretec.net.cscp.service.access.CSCP_Access_GetLoginKey_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_GetMarkant_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Login_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Login_Request;
import com.priretec.net.cscp.service.access.CSCP_Access_Logout_Reply;
import com.priretec.net.cscp.service.access.CSCP_Access_Logout_Request;
import com.priretec.net.cscp.service.access.IAccessConst;
import com.priretec.net.cscp.service.sid.CSCP_SID_Reply;
import com.priretec.net.cscp.service.sid.CSCP_SID_Request;
import com.priretec.net.cscp.service.sid.ISIDConst;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Connection to a CSCP server: requests to its services, login, logout and the drives of the login script */
public class CSCPConnect implements ICSCPConst, IAccessConst, ISIDConst {
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    /**
     * Maps each service name to its ID; getSID fills it so that each name is looked up once per
     * connection.
     */
    private Map sids = new HashMap();
    /**
     * Maps each drive prefix in upper case, such as H:, to its mapped path; doLoginScript fills
     * it.
     */
    private Map drives = new HashMap();

    public CSCPConnect(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** Sends a request to the service and returns the data of its reply */
    public synchronized byte[] request(short sid, short func, byte[] data) throws IOException {
        // The method is synchronized so that the write of one request and the read of its reply
        // never interleave with another thread's on the shared socket.
        CSCPRequestHeader req = new CSCPRequestHeader();
        req.sid = sid;
        req.func = func;
        req.datasz = data == null ? 0 : data.length;
        byte[] buf = new byte[req.getSize() + req.datasz];
        req.getData(buf, 0);
        if (data != null)
            System.arraycopy(data, 0, buf, req.getSize(), data.length);
        out.write(buf);
        out.flush();
        // The reply header size is taken from an empty header instance.
        byte[] head = new byte[new CSCPReplyHeader().getSize()];
        in.readFully(head);
        CSCPReplyHeader reply = new CSCPReplyHeader(head, 0);
        // The length is masked to its low 16 bits, so it is read as 0 to 65535; a stored -1, for
        // example, gives 65535 bytes.
        byte[] ret = new byte[reply.datasz & 0xFFFF];
        in.readFully(ret);
        // The reply data is read before the state is checked, so a failed reply is fully consumed
        // and the next request starts at a header. A reply for another service ID also counts as a
        // failure.
        if (reply.state != 0 || reply.sid != sid)
            throw new IOException("Сервер CSCP не выполнил запрос (" + sid + "," + func + ")");
        return ret;
    }

    /** Sends a request to the service of the name */
    public byte[] request(String service, short func, CSCPData data) throws IOException {
        return request(getSID(service), func, data == null ? null : data.getData());
    }

    /** ID of the service of the name */
    public short getSID(String service) throws IOException {
        // The map is a raw type, so the cached value is cast back to Short.
        Short sid = (Short)sids.get(service);
        if (sid == null) {
            CSCP_SID_Request req = new CSCP_SID_Request();
            req.name = service.getBytes(CSCP_ENCODING);
            // The lookup goes to the fixed SID_SERVICE ID, so it needs no lookup of its own.
            CSCP_SID_Reply reply = new CSCP_SID_Reply(request(SID_SERVICE, SID_GET, req.getData()), 0);
            if (reply.state != 0)
                throw new IOException("Сервер CSCP не предоставляет службу " + service);
            sid = Short.valueOf(reply.sid);
            sids.put(service, sid);
        }
        return sid.shortValue();
    }

    /** Logs in: the password travels encrypted with the common key of the server's login key, this side's key and the markant */
    public void login(String name, String password) throws IOException {
        // The server's public login key and its markant are fetched first, in that order, before
        // any local key is built.
        CSCP_Access_GetLoginKey_Reply key = new CSCP_Access_GetLoginKey_Reply(request(ACCESS_SERVICE, ACCESS_GET_LOGIN_KEY, null), 0);
        CSCP_Access_GetMarkant_Reply markant = new CSCP_Access_GetMarkant_Reply(request(ACCESS_SERVICE, ACCESS_GET_MARKANT, null), 0);
        // The private exponent is the first 64 bytes of the SHA-512 of a random 32-byte seed,
        // which is the whole digest.
        CryptoKey privkey = new CryptoKey((byte)64, new CryptoKey(Markant.getRandom().getBytes(), 0));
        // The common key is the server's public key raised to this private exponent modulo the
        // group prime, as 256 bytes. addMarkant then replaces it with the SHA-256 of those bytes
        // followed by the server's markant.
        CryptoKey ckey = privkey.getCommonKey(new CryptoKey(key.pubkey, 0));
        ckey.addMarkant(new Markant(markant.markant, 0));
        CSCP_Access_Login_Request req = new CSCP_Access_Login_Request();
        // The markant is echoed back, and this side's public key is sent so that the server can
        // compute the same common key.
        req.markant = markant.markant;
        req.pubkey = privkey.getPublicFromPrivate().getBytes();
        CSCPData.putCString(req.password, StringTools.getCString(password, CSCP_ENCODING));
        CSCPData.putCString(req.srv_usr_name, StringTools.getCString(name, CSCP_ENCODING));
        Vesta2MFastCrypto vesta = new Vesta2MFastCrypto();
        vesta.InitCrypto(ckey);
        // The password buffer is encrypted in place, and only after the string has been written
        // into it. The user name is sent unencrypted.
        vesta.CryptoBuf(req.password);
        CSCP_Access_Login_Reply reply = new CSCP_Access_Login_Reply(request(ACCESS_SERVICE, ACCESS_LOGIN, req), 0);
        if (reply.state != 0)
            throw new IOException("Сервер CSCP отказал в регистрации пользователю " + name);
    }

    public void logout(String serverName) throws IOException {
        CSCP_Access_Logout_Request req = new CSCP_Access_Logout_Request();
        CSCPData.putCString(req.srv_name, StringTools.getCString(serverName, CSCP_ENCODING));
        CSCP_Access_Logout_Reply reply = new CSCP_Access_Logout_Reply(request(ACCESS_SERVICE, ACCESS_LOGOUT, req), 0);
        if (reply.state != 0)
            throw new IOException("Ошибка отключения от сервера CSCP");
    }

    /**
     * Runs the login script, a file on the server: its lines "MAP X:=path" map drive X to the
     * path (%LOGIN_NAME% stands for the user); other lines are left alone.
     */
    public void doLoginScript(String script, String userName) throws IOException {
        // The script is opened in binary through mapPath, so drives mapped by an earlier script
        // also apply to its own name.
        CSCPFile f = new CSCPFile(this, script, CSCPFile.O_BINARY);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            // Loops until read returns -1 or 0. The file is closed even if a read fails.
            while ((n = f.read(buf)) > 0)
                text.write(buf, 0, n);
        } finally {
            f.close();
        }
        BufferedReader r = new BufferedReader(new StringReader(text.toString(CSCP_ENCODING)));
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            int eq = line.indexOf('=');
            // The MAP prefix is matched without regard to case, and the line needs an = after its
            // first character. For example, "map h: = /home/%LOGIN_NAME%" with user u1 maps H: to
            // /home/u1.
            if (line.toUpperCase().startsWith("MAP ") && eq > 0) {
                String drive = line.substring(4, eq).trim().toUpperCase();
                // A later line for the same drive replaces the earlier mapping.
                drives.put(drive, StringTools.replace(line.substring(eq + 1).trim(), "%LOGIN_NAME%", userName));
            }
        }
    }

    /** The path with a drive of the login script replaced by its mapping */
    public String mapPath(String path) {
        // Entries are tried in HashMap order, and the first drive that prefixes the path wins.
        // With H: mapped to /home/u1, h:/docs/a.txt becomes /home/u1/docs/a.txt; a path with no
        // mapped drive is returned unchanged.
        Iterator it = drives.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            String drive = (String)e.getKey();
            if (path.toUpperCase().startsWith(drive))
                return e.getValue() + path.substring(drive.length());
        }
        return path;
    }

    public void close() throws IOException {
        // Closing the socket ends the connection without sending a logout request.
        socket.close();
    }
}
