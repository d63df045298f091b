// Stand-in for the base tax module: looks up old templates (bdtaxr_template).
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TemplateUtilsOld {
    private static final String TEMPLATE_ENTITY = "bdtaxr_template";

    public static DynamicObject getTemplateObjectById(String type, String templateId) {
        return BusinessDataServiceHelper.loadSingle(TEMPLATE_ENTITY, new QFilter[]{new QFilter("id", "=", templateId)});
    }

    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return BusinessDataServiceHelper.loadSingle(TEMPLATE_ENTITY, new QFilter[]{new QFilter("type", "=", type)});
    }
}
