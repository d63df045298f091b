// Stand-in for the base tax module: the custom params that open a declaration.
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class DeclareCustomParamsHelper {
    public static Map<String, Object> buildCustomParams(DynamicObject declare) {
        Map<String, Object> params = new HashMap<>();
        if (declare == null) {
            return params;
        }
        params.put("id", declare.getPkValue());
        params.put("orgid", declare.getString("org"));
        params.put("type", declare.getString("type"));
        params.put("skssqq", DateUtils.format(declare.getDate("skssqq")));
        params.put("skssqz", DateUtils.format(declare.getDate("skssqz")));
        return params;
    }
}
