// Stand-in for the base tax module: opens a declaration's page by its id.
package kd.taxc.bdtaxr.common.declare.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.DeclareUtils;

public class DeclarePageOpenHelper {
    public static void linkDeclarePageByPkId(IFormView view, Object pk) {
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(pk, "tcvat_nsrxx");
        if (declare == null) {
            return;
        }
        DeclareUtils.showDeclarePage(declare.getString("type"), DeclareCustomParamsHelper.buildCustomParams(declare),
                declare.getString("declarestatus"), declare, view);
    }
}
