// Stand-in for the base tax module: looks up new templates (bdtaxr_template_main).
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TemplateUtils {
    private static final String TEMPLATE_ENTITY = "bdtaxr_template_main";

    public static DynamicObject getTemplateObjectById(String type, String templateId) {
        return BusinessDataServiceHelper.loadSingle(TEMPLATE_ENTITY, new QFilter[]{new QFilter("id", "=", templateId)});
    }

    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return BusinessDataServiceHelper.loadSingle(TEMPLATE_ENTITY, new QFilter[]{new QFilter("type", "=", type)});
    }
}
