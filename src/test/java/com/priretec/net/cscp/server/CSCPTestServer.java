package com.priretec.net.cscp.server;

import com.priretec.net.cscp.server.security.CSCPUser;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.ThreadCounter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The CSCP server as Main serves it once its licence check has passed, on a free port of
 * 127.0.0.1, with its users, access rules and monthly log in a folder.
 */
public class CSCPTestServer {
    public final File dir;
    /** Over the settings of the program in this JVM, which the server makes the default ones */
    public final ConfigProp cfg = ConfigFactory.getDefaultConfig() == null ? new ConfigProp()
            : new ConfigProp(ConfigFactory.getDefaultConfig());
    private final ConfigProp programCfg = ConfigFactory.getDefaultConfig();
    private final ThreadCounter thrCounter = new ThreadCounter();
    private ServerSocket socket;
    private Thread thread;

    /** @param users user name and password pairs */
    public CSCPTestServer(File dir, String acl, String... users) throws IOException {
        this.dir = dir;
        StringBuilder shadow = new StringBuilder();
        for (int i = 0; i < users.length; i += 2) {
            String markant = "0123456789abcdef";
            shadow.append(users[i]).append(" = ").append(markant).append(" , ")
                    .append(CSCPUser.hashPassword(users[i], markant, users[i + 1].toUpperCase())).append('\n');
        }
        cfg.setProperty("cscp.shadow", write("cscp.users", shadow.toString()));
        cfg.setProperty("cscp.security", write("cscp.security", acl));
        cfg.setProperty("ReportReflector.LogDir", dir.getPath());
        cfg.setProperty("ReportReflector.LogEncoding", "UTF-8");
        cfg.setProperty("Process.enable", "false");
    }

    private String write(String name, String text) throws IOException {
        File file = new File(dir, name);
        Writer w = new FileWriter(file);
        try {
            w.write(text);
        } finally {
            w.close();
        }
        return file.getPath();
    }

    /** Starts serving; returns the port */
    public int start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(() -> {
            try {
                Main.serve(cfg, socket, thrCounter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
        return socket.getLocalPort();
    }

    public void stop() throws Exception {
        if (socket == null)
            return;
        for (Object client : Main.closeList)
            ((ICSCPInterruptable)client).interrupt();
        socket.close();
        thrCounter.stopThreads(1000);
        thread.join(5000);
        ConfigFactory.setDefaultConfig(programCfg);
    }

    /** This month's operation log */
    public File log() {
        return new File(dir, "c" + new SimpleDateFormat("yyyyMM").format(new Date()) + ".log");
    }
}
