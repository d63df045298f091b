// Stand-in for the base tax module: writes the operation log.
package kd.taxc.bdtaxr.common.util;

import kd.bos.servicehelper.CallLog;

public class OperatorDialogUtils {
    public static void operateDialog(String taxName, String billFormId, String operateName, String description) {
        CallLog.record("OperatorDialogUtils.operateDialog", taxName, billFormId, operateName, description);
    }
}
