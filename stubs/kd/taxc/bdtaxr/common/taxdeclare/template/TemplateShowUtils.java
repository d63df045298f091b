// Stand-in for the base tax module: the old template show utilities; they delegate to the new ones.
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class TemplateShowUtils {
    public static Map<String, String> queryData(String type, String pk, String separator) {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.queryData(null, pk, separator);
    }

    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> valMap) throws IOException {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap);
    }
}
