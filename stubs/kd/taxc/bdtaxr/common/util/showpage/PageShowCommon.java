// Stand-in for the base tax module: opens a form with a close callback to the plug-in.
package kd.taxc.bdtaxr.common.util.showpage;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class PageShowCommon {
    public static void showForm(ShowType showType, String formId, IFormView view, Map<String, Object> customParams, IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            parameter.setCustomParams(new HashMap<>(customParams));
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }
}
