// Stand-in for the base tax module: reads an app's system parameter for an org.
package kd.taxc.bdtaxr.common.util.param;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class SystemParamUtil {
    public static boolean getZeroDeclareParameter(String appNumber, String paramKey, Long orgId) {
        if (appNumber == null || appNumber.trim().isEmpty() || paramKey == null || paramKey.trim().isEmpty()) {
            return false;
        }
        return EntityStore.find("bdtaxr_system_param", new QFilter("appnumber", "=", appNumber),
                new QFilter("paramkey", "=", paramKey), new QFilter("org", "=", orgId)).stream()
                .anyMatch(row -> "true".equals(String.valueOf(row.get("value"))));
    }
}
