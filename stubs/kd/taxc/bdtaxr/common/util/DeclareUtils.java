// Stand-in for the base tax module: declaration checks and the declaration pages.
package kd.taxc.bdtaxr.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeclareUtils {
    private static final String DECLARE_ENTITY = "tcvat_nsrxx";
    private static final String DECLARED = "declared";

    public static String checkBeforeApply(List<Object> pkIds) {
        if (pkIds == null || pkIds.isEmpty()) {
            return null;
        }
        DynamicObject[] declares = BusinessDataServiceHelper.load(pkIds.toArray(), EntityMetadataCache.getDataEntityType(DECLARE_ENTITY));
        String billnos = Stream.of(declares).filter(declare -> DECLARED.equals(declare.getString("declarestatus")))
                .map(declare -> declare.getString("billno")).collect(Collectors.joining(","));
        return billnos.isEmpty() ? null : "申报表" + billnos + "已申报，不能申请延期。";
    }

    public static String checkGzZfInfo(String operateKey, Object pk) {
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(pk, DECLARE_ENTITY);
        if (declare != null && DECLARED.equals(declare.getString("declarestatus"))) {
            return null;
        }
        String billno = declare == null ? String.valueOf(pk) : declare.getString("billno");
        return "申报表" + billno + "未申报，不能作废或更正。";
    }

    public static void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject declare, IFormView view) {
        Map<String, Object> params = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
        params.put("type", type);
        params.put("declarestatus", declarestatus);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bdtaxr_declare_page");
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    public static void showRiskDialog(String sbbid, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bdtaxr_risk_dialog");
        parameter.setCustomParam("sbbid", sbbid);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
