package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;

import java.awt.Component;

import javax.swing.JTextArea;

/**
 * Результат выполнения задачи процессом используется как
 * индикация успешности или неуспешности завершения процесса
 * для обрабатываемого объекта
 *
 */
public class ProcessResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_WARNING = 1;
    public static final int RESULT_ERROR   = 2;

    private Doc doc;
    private int  processResultCode;
    protected String message;

    private ProcessResult() {
    }

    /** Создаёт ошибочный результат с сообщением */
    public ProcessResult(Doc doc, String message) {
        this.doc = doc;
        this.message = message;
        this.processResultCode = RESULT_ERROR;
    }

    /** Создаёт результат с сообщением и кодом RESULT_* */
    public ProcessResult(Doc doc, String message, int processResultCode) {
        this(doc, message);
        this.processResultCode = processResultCode;
    }

    /** Создаёт ошибочный результат по исключению */
    public ProcessResult(Doc doc, Exception e) {
        this(doc, e.getMessage());
    }

    /** Создаёт ошибочный результат с сообщением и причиной-исключением */
    public ProcessResult(Doc doc, Exception e, String message) {
        this(doc, message + ": " + e.getMessage());
    }

    /** Краткое описание результата */
    public String getResume() {
        return message;
    }

    public String toString() {
        return getResume();
    }

    public Doc getDoc() {
        return doc;
    }

    /** Код результата */
    public int getResultCode() {
        return processResultCode;
    }

    /** true - нет ни ошибок, ни предупреждений */
    public boolean isSuccess() {
        return processResultCode == RESULT_SUCCESS;
    }

    /** true - есть предупреждения или ошибки */
    public boolean hasWarning() {
        return processResultCode > RESULT_SUCCESS;
    }

    /** true - есть ошибки */
    public boolean hasError() {
        return processResultCode > RESULT_WARNING;
    }

    /** Возвращает текстовое поле только для чтения с описанием результата */
    public Component getView() {
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setText(getResume());
        return area;
    }

    /**
	 * Устанавливает сообщение результата обработки.
	 */
    protected void setResume(String s) {
        message = s;
    }
}
