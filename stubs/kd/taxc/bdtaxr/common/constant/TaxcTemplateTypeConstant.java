// Stand-in for the base tax module: template type groups by category.
package kd.taxc.bdtaxr.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaxcTemplateTypeConstant {
    public static Map<String, String[]> getTypeMap() {
        Map<String, String[]> map = new LinkedHashMap<>();
        map.put("cwbs", new String[]{"FR0001", "FR0002", "FR0003", "FR0004", "FR0011"});
        return map;
    }
}
