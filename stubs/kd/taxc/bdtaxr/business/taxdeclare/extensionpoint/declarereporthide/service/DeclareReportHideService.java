// Stand-in for the base tax module: names the report sheets to hide.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareReportHideService {
    List<String> hideSheets(DeclareRequestModel model);
}
