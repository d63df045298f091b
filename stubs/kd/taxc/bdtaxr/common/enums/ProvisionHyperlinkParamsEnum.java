// Stand-in for the base tax module: accrual template types with the page that shows them.
package kd.taxc.bdtaxr.common.enums;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public enum ProvisionHyperlinkParamsEnum {
    JTZZS("jt_zzs", "tpo_zzs_provision_page"),
    JTFJSF("jt_fjsf", "tpo_fjsf_provision_page"),
    DEFAULT(null, null);

    private final String templateType;
    private final String formId;

    ProvisionHyperlinkParamsEnum(String templateType, String formId) {
        this.templateType = templateType;
        this.formId = formId;
    }

    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templateType) {
        for (ProvisionHyperlinkParamsEnum value : values()) {
            if (value.templateType != null && Objects.equals(value.templateType, templateType)) {
                return value;
            }
        }
        return DEFAULT;
    }

    public FormShowParameter createFormShowParameter(DynamicObject draft) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("id", draft.getPkValue());
        parameter.setCustomParam("orgid", draft.getString("org"));
        parameter.setCustomParam("skssqq", DateUtils.format(draft.getDate("skssqq")));
        parameter.setCustomParam("skssqz", DateUtils.format(draft.getDate("skssqz")));
        parameter.setCustomParam("templatetype", draft.getString("templatetype"));
        return parameter;
    }
}
