/*
 * Stand-in for the insurance fund's web portal, an outside server that can't be had, for
 * HTTPTransportFSS. It serves on this machine only:
 * POST uploadfile takes the multipart upload and keeps its file as <dir>/<id>/<name>, answering
 * with the message identifier, or with an error when the report is empty;
 * GET invoice?id= gives the receipt of a kept report (404 for an unknown message);
 * GET fss/statusreport?id= gives the processing protocol of the message.
 * Run alone: FSSPortal PORT DIR.
 */
package com.priretec.courier.si.transport.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSSPortal {
    private static final Pattern ID = Pattern.compile("id=([\\d-]+)");
    private final File dir;
    private final HttpServer server;
    private final AtomicInteger counter = new AtomicInteger();

    /** @param port 0 for a free port */
    public FSSPortal(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uploadfile", this::upload);
        server.createContext("/invoice", ex -> {
            File report = report(ex);
            if (report == null) {
                answer(ex, 404, "Квитанция не найдена");
            } else {
                answer(ex, 200, "Квитанция о приеме отчета " + report.getName() + "\r\nИдентификатор: "
                        + report.getParentFile().getName() + "\r\nРазмер: " + report.length() + " байт\r\n");
            }
        });
        server.createContext("/fss/statusreport", ex -> {
            File report = report(ex);
            answer(ex, 200, "<html><body>" + (report == null ? "Сообщение не найдено: ОШИБКА"
                    : "Отчет " + report.getName() + " обработан: УСПЕШНО") + "</body></html>");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new FSSPortal(new File(args[1]), Integer.parseInt(args[0]));
    }

    private void upload(HttpExchange ex) throws IOException {
        // the body read byte for byte: multipart headers, the file, the closing boundary
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        int start = body.indexOf("\r\n\r\n");
        int end = body.lastIndexOf("\r\n" + boundary);
        if (!name.find() || start < 0 || end < start + 4) {
            answer(ex, 400, "Неверный запрос");
            return;
        }
        String content = body.substring(start + 4, end);
        if (content.isEmpty()) {
            answer(ex, 200, "<html><body><span id=\"error\">Файл отчета пуст</span></body></html>");
            return;
        }
        String id = System.currentTimeMillis() + "-" + counter.incrementAndGet();
        File report = new File(new File(dir, id), new File(name.group(1)).getName());
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        answer(ex, 200, "<html><body>Отчет принят, идентификатор <span id=\"identifier\">" + id
                + "</span></body></html>");
    }

    /** The kept report of the message the query names, or null */
    private File report(HttpExchange ex) {
        Matcher m = ID.matcher(String.valueOf(ex.getRequestURI().getQuery()));
        File[] files = m.find() ? new File(dir, m.group(1)).listFiles() : null;
        return files != null && files.length == 1 ? files[0] : null;
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
