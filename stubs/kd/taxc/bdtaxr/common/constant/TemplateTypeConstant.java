// Stand-in for the base tax module: template type codes with their names and tax types.
package kd.taxc.bdtaxr.common.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateTypeConstant {
    private static final Map<String, String> NSRTYPE_MAP;
    private static final Map<String, String> TAX_TYPE_MAP;

    static {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("zzsybnsr", "增值税一般纳税人申报表");
        names.put("zzsxgmnsr", "增值税小规模纳税人申报表");
        names.put("zzsyjskb", "增值税预缴税款表");
        names.put("ccxws", "财产和行为税纳税申报表");
        names.put("qtsf_tysbb", "其他税费通用申报表");
        names.put("qtsf_fsstysbb", "非税收入通用申报表");
        names.put("whsyjsf", "文化事业建设费申报表");
        names.put("qysdsjb", "企业所得税月(季)度预缴申报表(A类)");
        names.put("qysds_hdzs_jb", "企业所得税月(季)度预缴申报表(B类)");
        names.put("qysdsnb", "企业所得税年度申报表(A类)");
        names.put("qysds_hdzs_nb", "企业所得税年度申报表(B类)");
        names.put("qysdsnb_fzjg", "企业所得税分支机构年度申报表");
        names.put("szys_a", "水资源税申报表A");
        names.put("szys_b", "水资源税申报表B");
        names.put("FR0001", "资产负债表");
        names.put("FR0002", "利润表");
        names.put("FR0003", "现金流量表");
        names.put("FR0004", "所有者权益变动表");
        names.put("FR0011", "财务报表附注");
        NSRTYPE_MAP = Collections.unmodifiableMap(names);

        Map<String, String> taxTypes = new LinkedHashMap<>();
        for (String type : names.keySet()) {
            taxTypes.put(type, taxTypeOf(type));
        }
        TAX_TYPE_MAP = Collections.unmodifiableMap(taxTypes);
    }

    private static String taxTypeOf(String type) {
        if (type.startsWith("zzs")) {
            return "增值税";
        }
        if ("ccxws".equals(type)) {
            return "财产和行为税";
        }
        if (type.startsWith("qtsf")) {
            return "其他税费";
        }
        if ("whsyjsf".equals(type)) {
            return "文化事业建设费";
        }
        if (type.startsWith("qysds")) {
            return "企业所得税";
        }
        if (type.startsWith("szys")) {
            return "水资源税";
        }
        return "财务报表";
    }

    public static Map<String, String> getNsrtypemap() {
        return NSRTYPE_MAP;
    }

    public static Map<String, String> getMap() {
        return TAX_TYPE_MAP;
    }
}
