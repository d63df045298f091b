// Stand-in for the base tax module: recalculates declaration reports.
package kd.taxc.bdtaxr.business.service.taxdeclare;

public interface TaxDeclareReportService {
    void recalDeclare(String requestJson);
}
