/*
 * Opens an attached report for viewing by building report definitions from the defaults, with the
 * Crystal engine type, the parameter as report file and the description as title, then running the
 * report with acc.
 */
package com.priretec.courier.proc.report;

import com.priretec.courier.process.AttachProcess;
import com.priretec.report.Report;
import com.priretec.report.builder.ReportDefinitionsBuilder;
import com.priretec.report.definitions.ReportDefinitions;
import com.priretec.ui.MsgBox;

import java.io.IOException;

/**
 * Предоставляет просмотр вложенного отчета (не обязательно Crystal Reports, но поддержан только он)
 */

public class ViewAttachReport extends AttachProcess {

    public void execute() throws Exception {
        try {
            Report report = createReport();
            report.execute(acc);
        } catch (Throwable ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при вызове отчёта:", ex);
        }
    }

    private Report createReport() throws IOException {
        Report result = new Report();
        result.setReportDefinitions(createReportDefinitions());
        return result;
    }

    private ReportDefinitions createReportDefinitions() throws IOException {
        ReportDefinitions reportDefinitions = ReportDefinitionsBuilder.createDefaultDefinitions();
        reportDefinitions.setEngineType(getEngineType());
        reportDefinitions.setReportFileName(parameter);
        reportDefinitions.setTitle(this.description);
        return reportDefinitions;
    }

    String getEngineType() {
        return "Crystal";
    }
}
