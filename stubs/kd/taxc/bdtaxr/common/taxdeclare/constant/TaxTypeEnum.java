// Stand-in for the base tax module: tax apps with their tax name and templates.
package kd.taxc.bdtaxr.common.taxdeclare.constant;

public enum TaxTypeEnum {
    ZZS("tcvat", "增值税", new String[]{"zzsybnsr", "zzsxgmnsr", "zzsyjskb"}),
    QYSDS_YJ("tccit_yj", "企业所得税", new String[]{"qysdsjb", "qysds_hdzs_jb"}),
    QYSDS_HJ("tccit_hj", "企业所得税", new String[]{"qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg"}),
    CCXWS("tcret", "财产和行为税", new String[]{"ccxws"}),
    QTSF("totf", "其他税费", new String[]{"qtsf_tysbb", "qtsf_fsstysbb", "whsyjsf"}),
    SZYS("tcwat", "水资源税", new String[]{"szys_a", "szys_b"}),
    CWBB("tcfr", "财务报表", new String[]{"FR0001", "FR0002", "FR0003", "FR0004", "FR0011"});

    private final String appId;
    private final String taxName;
    private final String[] templates;

    TaxTypeEnum(String appId, String taxName, String[] templates) {
        this.appId = appId;
        this.taxName = taxName;
        this.templates = templates;
    }

    public static TaxTypeEnum valueOfAppId(String appId) {
        for (TaxTypeEnum value : values()) {
            if (value.appId.equals(appId)) {
                return value;
            }
        }
        return null;
    }

    public String[] getTemplates() {
        return templates.clone();
    }

    public String getAppId() {
        return appId;
    }

    public String getTaxName() {
        return taxName;
    }
}
