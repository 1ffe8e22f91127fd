/*
 * Writes readable progress lines for an update run to a PrintStream: one line when the update,
 * each section or each task starts or finishes, plus one per logged message. updateStarted records
 * the start time, and updateFinished uses it for the total duration. Every line except the
 * directory and description lines starts with the current date and time.
 */
package com.priretec.rupdate.si.logger;

import com.priretec.rupdate.pd.project.UpdateEvent;
import com.priretec.rupdate.pd.project.UpdateListenerAdapter;

import java.io.PrintStream;

/**
 * Класс слушателя системных сообщений, по умолчанию.
 * Предназначен для обработки сообщений которые
 * возникают при выполнении операций.
 */

public final class DefaultLogger extends UpdateListenerAdapter {

    // ширина поля, до которой дополняется пробелами префикс сообщения задания
    private static int LEFT_TAB_SIZE = 12;

    private PrintStream out;
    /**
     * This is reset in updateStarted, so the total reported later is measured from that event.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Конструктор.
     * @param out - поток вывода
     * @param msgLevel - уровень обрабатываемых сообщений
     */
    public DefaultLogger(PrintStream out, int msgLevel) {
        this.out = out;
    }

    public void updateStarted(UpdateEvent event) {
        startTime = System.currentTimeMillis();
        String name = event.getProject().getName();
        out.println(formatCurrentDateTime() + " Начато выполнение обновления: "
                    + (name != null ? name : ""));
        out.println("Каталог обновления: " + event.getProject().getUpgradeFileName());
        String description = event.getProject().getDescription();
        // The description line is left out when the project has none.
        if (description != null) {
            out.println("Описание: " + description);
        }
    }

    public void updateFinished(UpdateEvent event) {
        Throwable error = event.getException();
        // A null exception means the update succeeded. Otherwise the failure line is followed by
        // the full stack trace on the same stream.
        if (error == null) {
            out.println(formatCurrentDateTime() + " Обновление успешно завершено.");
        } else {
            out.println(formatCurrentDateTime() + " Обновление завершено по ошибке.\n");
            error.printStackTrace(out);
        }
        // This is the elapsed milliseconds since startTime. For example, a run that started 65000
        // ms earlier passes 65000 to formatTime.
        out.println("Общее время выполнения: " + formatTime(System.currentTimeMillis() - startTime));
    }

    public void targetStarted(UpdateEvent event) {
        out.println(formatCurrentDateTime() + " Начали обработку секции: " + event.getTarget().getName());
    }

    public void targetFinished(UpdateEvent event) {
        out.println(formatCurrentDateTime() + " Закончили обработку секции: " + event.getTarget().getName());
    }

    public void taskFinished(UpdateEvent event) {
        out.println(formatCurrentDateTime() + " Закончили обработку задания: " + event.getTask().getTaskName());
    }

    public void taskStarted(UpdateEvent event) {
        out.println(formatCurrentDateTime() + " Начали обработку задания: " + event.getTask().getTaskName());
    }

    public void messageLogged(UpdateEvent event) {
        // Messages that belong to a task get a "[taskName]" prefix. The loop adds leading spaces
        // only while the prefix is shorter than LEFT_TAB_SIZE, so a 10-character prefix gets 2
        // spaces and a longer one gets none.
        if (event.getTask() != null) {
            String name = event.getTask().getTaskName();
            String msg = formatCurrentDateTime() + " [" + name +"] ";
            for (int i = 0; i < LEFT_TAB_SIZE - msg.length(); i++)
                out.print(" ");
            out.print(msg);
        }
        if (event.getMessage() != null) {
            // The timestamp is added here only for messages without a task, because task messages
            // already carry it in the prefix. A null message still ends the line.
            out.println((event.getTask() != null ? "" : formatCurrentDateTime() + " ") + event.getMessage());
        } else {
            out.println();
        }
    }
}
