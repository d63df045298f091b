// Stand-in for the base tax module: builds a declaration request from its params.
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public class DeclareRequestServiceImpl implements DeclareRequestService {
    @Override
    public DeclareRequestModel buildFromParams(String orgId, String templateType, String skssqq, String skssqz) {
        DeclareRequestModel model = new DeclareRequestModel();
        model.setOrgId(orgId == null || orgId.trim().isEmpty() ? null : Long.valueOf(orgId.trim()));
        model.setTemplateType(templateType);
        model.setSkssqq(skssqq);
        model.setSkssqz(skssqz);
        return model;
    }
}
