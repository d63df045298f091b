// Stand-in for the base tax module: the sheet hide handler of a template type.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide;

import java.util.ArrayList;

import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;

public class DeclareReportHideFactory {
    public static DeclareReportHideService createHandler(String type) {
        if (!"zzsybnsr".equals(type)) {
            return null;
        }
        return model -> {
            CallLog.record("DeclareReportHideService.hideSheets", model);
            return new ArrayList<>();
        };
    }
}
