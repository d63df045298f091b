// Stand-in for the base tax module: draft types with their declare type and draft page.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    TCVAT_YBNSR("tcvat_ybnsr", "zzsybnsr", "tcvat_ybnsr_draft"),
    TCVAT_XGMNSR("tcvat_xgmnsr", "zzsxgmnsr", "tcvat_xgmnsr_draft"),
    TCVAT_YJSKB("tcvat_yjskb", "zzsyjskb", "tcvat_yjskb_draft"),
    TCCIT_QYSDSJB("tccit_qysdsjb", "qysdsjb", "tccit_qysdsjb_draft"),
    TCCIT_QYSDSNB("tccit_qysdsnb", "qysdsnb", "tccit_qysdsnb_draft"),
    TCRET_CCXWS("tcret_ccxws", "ccxws", "tcret_ccxws_draft");

    private final String draftType;
    private final String declareType;
    private final String draftPage;

    TemplateEnum(String draftType, String declareType, String draftPage) {
        this.draftType = draftType;
        this.declareType = declareType;
        this.draftPage = draftPage;
    }

    public static TemplateEnum getEnumByDraftType(String draftType) {
        for (TemplateEnum value : values()) {
            if (value.draftType.equals(draftType)) {
                return value;
            }
        }
        return null;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getDraftPage() {
        return draftPage;
    }
}
