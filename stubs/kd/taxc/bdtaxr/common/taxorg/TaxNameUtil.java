// Stand-in for the base tax module: the tax name of an app.
package kd.taxc.bdtaxr.common.taxorg;

import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;

public class TaxNameUtil {
    public static String getTaxName(String appId) {
        TaxTypeEnum taxType = TaxTypeEnum.valueOfAppId(appId);
        return taxType == null ? "" : taxType.getTaxName();
    }
}
