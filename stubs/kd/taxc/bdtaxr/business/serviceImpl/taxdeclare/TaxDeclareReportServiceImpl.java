// Stand-in for the base tax module: records each report recalculation asked for.
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareReportService;

public class TaxDeclareReportServiceImpl implements TaxDeclareReportService {
    @Override
    public void recalDeclare(String requestJson) {
        CallLog.record("TaxDeclareReportService.recalDeclare", requestJson);
    }
}
