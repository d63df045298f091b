// Stand-in for the base tax module: a declaration's data as key/value pairs and its .xlsx export.
package kd.taxc.bdtaxr.common.refactor.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TemplateShowUtils {
    private static final String DECLARE_ENTITY = "tcvat_nsrxx";

    public static Map<String, String> queryData(Long templateId, String pk, String separator) {
        Map<String, String> data = new LinkedHashMap<>();
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(pk, DECLARE_ENTITY);
        if (declare == null) {
            return data;
        }
        for (Map.Entry<String, Object> property : declare.getValues().entrySet()) {
            String name = property.getKey();
            if (!(property.getValue() instanceof DynamicObjectCollection)) {
                data.put(DECLARE_ENTITY + separator + name, declare.getString(name));
                continue;
            }
            DynamicObjectCollection entries = (DynamicObjectCollection) property.getValue();
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                for (Map.Entry<String, Object> field : entry.getValues().entrySet()) {
                    if (!(field.getValue() instanceof DynamicObjectCollection)) {
                        data.put(name + separator + i + separator + field.getKey(), entry.getString(field.getKey()));
                    }
                }
            }
        }
        return data;
    }

    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> valMap) throws IOException {
        String name = template == null ? null : template.getString("name");
        String sheetName = name == null || name.trim().isEmpty() ? "sheet1" : name;
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
            int rowIndex = 0;
            if (valMap != null) {
                for (Map.Entry<String, String> value : new TreeMap<>(valMap).entrySet()) {
                    Row row = sheet.createRow(rowIndex++);
                    row.createCell(0).setCellValue(value.getKey());
                    row.createCell(1).setCellValue(value.getValue());
                }
            }
            if (hideSheets != null && (hideSheets.contains(sheetName) || hideSheets.contains(sheet.getSheetName()))) {
                workbook.setSheetHidden(workbook.getSheetIndex(sheet), true);
            }
            workbook.write(out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }
}
