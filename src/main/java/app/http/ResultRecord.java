/*
 * Carries one PDF output log row. load sets the inherited code and label along with the output
 * mode, date range and two kind values, and toRecordString writes them in that order, joined by
 * ",," and ended by ";;".
 */
package app.http;

import app.db.PdfLogEntry;

public class ResultRecord extends SendFormatPart {

    private int outMode;
    private String startDate = "";
    private String endDate = "";
    private int formatKbn;
    private int pdfKbn;

    public void load(PdfLogEntry pdfLogEntry) {
        this.code = pdfLogEntry.getLogId();
        this.label = pdfLogEntry.getTableName();
        this.outMode = pdfLogEntry.getOutMode();
        this.startDate = pdfLogEntry.getStartDate();
        this.endDate = pdfLogEntry.getEndDate();
        this.formatKbn = pdfLogEntry.getFormatKbn();
        this.pdfKbn = pdfLogEntry.getPdfKbn();
    }

    public String toRecordString() {
        // The dates are written as the stored strings, with no padding applied.
        return this.label + ",," + this.outMode + ",," + this.startDate + ",," + this.endDate + ",," + this.formatKbn + ",," + this.pdfKbn + ";;";
    }
}
