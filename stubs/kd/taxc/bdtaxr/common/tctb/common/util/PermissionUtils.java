// Stand-in for the base tax module: the current user's permitted orgs and temp file permissions.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;

public class PermissionUtils {
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityId, String permItem) {
        CallLog.record("PermissionUtils.getAllPermOrgs", appId, entityId, permItem);
        List<Long> permOrgIds = RequestContext.get().getPermOrgIds();
        if (permOrgIds == null) {
            return new HasPermOrgResult(true, ViewDataServiceHelper.getAllOrg().getData());
        }
        return new HasPermOrgResult(false, new ArrayList<>(permOrgIds));
    }

    public static void putTempFilePermissionCache(String url, String appId, String entity, String permItem) {
        CallLog.record("PermissionUtils.putTempFilePermissionCache", url, appId, entity, permItem);
    }
}
