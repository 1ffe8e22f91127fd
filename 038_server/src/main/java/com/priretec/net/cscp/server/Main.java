package com.priretec.net.cscp.server;

import com.priretec.net.cscp.server.reflector.CSCPReportReflector;
import com.priretec.net.cscp.server.reflector.ICSCPReflector;
import com.priretec.net.cscp.server.security.CSCPSecurity;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.ThreadCounter;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** CSCP server: reads cscp.cfg, listens on its Port and serves each connection in a ClientService */
public class Main {
    /** Registers the events of the clients */
    public static ICSCPReflector ref;
    /** Clients to interrupt on shutdown */
    public static List closeList = new CopyOnWriteArrayList();

    public static void main(String[] args) {
        try {
            // проверка лицензии
            CSCPSecurity.checkLicense();

            // чтение файла конфигурационных параметров
            ConfigProp prop = new ConfigProp(new File("cscp.cfg"));
            Msg.init(prop);
            ThreadCounter thrCounter = new ThreadCounter();
            Runtime.getRuntime().addShutdownHook(new CSCPShutdownThread(thrCounter, closeList));
            serve(prop, new ServerSocket(prop.getProperty("Port", 2000)), thrCounter);
        } catch (Exception e) {
            Msg.message(Msg.SILENT,
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 CSCP: " + e);
            Msg.logStackTrace(e);
            System.exit(1);
        }
    }

    /** Loads users and ACL, starts the services and the watchdog and serves the socket until it is closed */
    public static void serve(ConfigProp prop, ServerSocket server, ThreadCounter thrCounter) throws Exception {
        ConfigFactory.setDefaultConfig(prop);
        CSCPSecurity.load();
        ref = new CSCPReportReflector(prop);
        CSCPIDService idService = new CSCPIDService();
        idService.addService(new CSCPAccessService());
        idService.addService(new CSCPFileService());
        idService.addService(new CSCPProcessService(prop));
        new WatchdogThread(prop, thrCounter).start();
        Msg.message(Msg.DIAGNOSTIC, "CSCP server listens on port " + server.getLocalPort());
        try {
            while (!thrCounter.isTermination())
                new ClientService(server.accept(), idService, thrCounter).start();
        } catch (SocketException e) {
            if (!server.isClosed())
                throw e;
        } finally {
            idService.close();
        }
    }
}
