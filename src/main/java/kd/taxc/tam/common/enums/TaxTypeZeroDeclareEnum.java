/*
 * Each constant pairs a tax type name with the app number and parameter key of its
 * zero-declaration setting. Both static lookups scan values() in declaration order and return the
 * first exact match, or "" when nothing matches. FCS, CZTDSYS and YHS share tcret and
 * zerodeclare_ccxws, so these three taxes resolve to the same setting. ZZS's pair, tcvat and
 * zerodeclare_zzs, is the one DataSynchronizeServiceTest seeds.
 */
package kd.taxc.tam.common.enums;

import java.util.Arrays;

/**
 * 税种对应的零申报参数：税种名称 -> 应用编码、零申报参数key
 */
public enum TaxTypeZeroDeclareEnum {
    ZZS("增值税", "tcvat", "zerodeclare_zzs"),
    WHSYJSF("文化事业建设费", "totf", "zerodeclare_whsyjsf"),
    QYSDS("企业所得税", "tccit", "zerodeclare_qysds"),
    SZYS("水资源税", "tcwat", "zerodeclare_szys"),
    FCS("房产税", "tcret", "zerodeclare_ccxws"),
    CZTDSYS("城镇土地使用税", "tcret", "zerodeclare_ccxws"),
    YHS("印花税", "tcret", "zerodeclare_ccxws"),
    CWBB("财务报表", "tcfr", "zerodeclare_cwbb");

    private final String taxType;
    private final String appNumber;
    private final String paramKey;

    TaxTypeZeroDeclareEnum(String taxType, String appNumber, String paramKey) {
        this.taxType = taxType;
        this.appNumber = appNumber;
        this.paramKey = paramKey;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getParamKey() {
        return paramKey;
    }

    /**
     * 税种没有零申报参数时返回空串
     */
    public static String getAppNumberBytaxType(String taxType) {
        // The call is made on the constant's non-null name, so a null taxType simply matches
        // nothing and returns "".
        return Arrays.stream(values()).filter(e -> e.taxType.equals(taxType)).map(e -> e.appNumber).findFirst().orElse("");
    }

    public static String getParamKeyBytaxType(String taxType) {
        // This follows the same first-match order and the same "" fallback as the app number
        // lookup.
        return Arrays.stream(values()).filter(e -> e.taxType.equals(taxType)).map(e -> e.paramKey).findFirst().orElse("");
    }
}
