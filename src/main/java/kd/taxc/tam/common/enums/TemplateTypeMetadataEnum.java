/*
 * Each constant maps a template type code to the entity of its declaration list, plus an optional
 * list of nsr types. Only QYSDSJB and QYSDSNB pass nsr types; the others get an empty list.
 * getEnumByType matches by exact, case-sensitive equality, so "FR" matches but "fr" does not.
 * getMetadataByType returns null for an unknown code.
 */
package kd.taxc.tam.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 申报表类型对应的申报表列表实体
 */
public enum TemplateTypeMetadataEnum {
    CCXWS("ccxws", "tcret_declare_list"),
    QTSF("qtsf", "totf_declare_list"),
    WHSYJSF("whsyjsf", "totf_whsyjsf_declare_list"),
    QYSDSJB("qysdsjb", "tccit_declare_list_jb", "qysdsjb", "qysds_hdzs_jb"),
    QYSDSNB("qysdsnb", "tccit_declare_list_nb", "qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg"),
    ZZS("zzs", "tcvat_declare_list"),
    ZZSYJSKB("zzsyjskb", "tcvat_yjskb_declare_list"),
    FR("FR", "tcfr_declare_list"),
    SZYS("szys", "tcwat_declare_list");

    private final String type;
    private final String metadata;
    private final List<String> nsrTypes;

    TemplateTypeMetadataEnum(String type, String metadata, String... nsrTypes) {
        this.type = type;
        this.metadata = metadata;
        // Arrays.asList gives a fixed-size view of the varargs array, and getNsrTypes hands it out
        // directly, so add or remove on it throws UnsupportedOperationException.
        this.nsrTypes = Arrays.asList(nsrTypes);
    }

    public List<String> getNsrTypes() {
        return nsrTypes;
    }

    public static TemplateTypeMetadataEnum getEnumByType(String type) {
        // The comparison runs on the constant's code, so a null or unknown type yields null
        // instead of throwing.
        return Arrays.stream(values()).filter(e -> e.type.equals(type)).findFirst().orElse(null);
    }

    public static String getMetadataByType(String type) {
        TemplateTypeMetadataEnum enumByType = getEnumByType(type);
        return enumByType == null ? null : enumByType.metadata;
    }
}
