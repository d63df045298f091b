// Stand-in for the base tax module: builds declaration requests.
package kd.taxc.bdtaxr.business.service.taxdeclare;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareRequestService {
    DeclareRequestModel buildFromParams(String orgId, String templateType, String skssqq, String skssqz);
}
