/*
 * Each seeded record goes through row, which builds it from name/value pairs and saves it at once.
 * The orgs are saved first so that the tax main, taxable and declaration rows can hold them as
 * references. The stat form is opened only after every row is saved, and everything printed is
 * read back from the returned view's model and controls. taxable fixes the template type,
 * category, tax system and area group, so only the org, month, declare status and declaration
 * number differ between taxable rows.
 */
package kd.taxc.tam.example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Plays the host: seeds two taxpayer orgs, this month's taxable rows and declarations, opens the
 * task center and prints its statistics and the rows of its open list.
 */
public class TaskCenterExample {

    public static void main(String[] args) {
        // All taxable rows get this first-of-month date, so every seeded row belongs to the
        // running month.
        Date month = DateUtils.getFirstDateOfMonth(new Date());
        DynamicObject north = row("bos_org", "id", 1L, "name", "North Co.");
        DynamicObject south = row("bos_org", "id", 2L, "name", "South Co.");
        for (DynamicObject org : new DynamicObject[]{north, south}) {
            // Each org gets one tax main row with status C, enable "1" and istaxpayer true.
            row("tctb_tax_main", "org", org, "status", "C", "enable", "1", "istaxpayer", true);
        }
        // North gets one row with declarestatus nodata and no declaration number, and one declared
        // row; South gets only a declared row.
        taxable(north, month, "nodata", null);
        taxable(north, month, "declared", "SBB-1");
        taxable(south, month, "declared", "SBB-2");
        // These billno values equal the sbbno given to the declared taxable rows, which links each
        // declaration to its taxable row: SBB-1 is paid with 1200.50, SBB-2 is unpaid with 300.
        row("tcvat_nsrxx", "billno", "SBB-1", "org", north, "type", "zzsybnsr", "declarestatus", "declared",
                "paystatus", "paid", "bqybtse", new BigDecimal("1200.50"));
        row("tcvat_nsrxx", "billno", "SBB-2", "org", south, "type", "ccxws", "declarestatus", "declared",
                "paystatus", "unpaid", "bqybtse", new BigDecimal("300"));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tam_task_center_stat");
        parameter.setAppId("tam");
        // A null parent opens the form as a top-level view.
        FormView view = FormView.open(parameter, null);

        for (String key : new String[]{"nsztsl", "sbbsl", "wss", "yss", "yjk", "wjk", "yjznj"}) {
            // String concatenation prints "null" for a key that has no value.
            System.out.println(key + " = " + view.getModel().getValue(key));
        }
        // The cast throws ClassCastException if the key names a control that is not a ProgressBar.
        System.out.println("declared % = " + ((ProgressBar) view.getControl("progressbarap1")).getPercent());
        System.out.println("paid % = " + ((ProgressBar) view.getControl("progressbarap")).getPercent());
        BillList list = view.getControl("billlistap");
        // The org field holds the org row itself, so the name is read through it; a row without an
        // org would throw NullPointerException here.
        list.getRows().forEach(row -> System.out.println("not calculated: " + row.getDynamicObject("org").getString("name")
                + " " + row.getString("templatetype") + " " + row.getString("month")));
    }

    private static void taxable(DynamicObject org, Date month, String declarestatus, String sbbno) {
        row("bdtaxr_taxable_listing", "org", org, "month", month, "declarestatus", declarestatus, "sbbno", sbbno,
                "templatetype", "zzsybnsr", "sbbcategory", "zzs", "taxationsys", RuleFetchConstant.DEFALUT_TAXSYSTEM,
                "taxareagroup", RuleFetchConstant.DEFALUT_TAXAREAGROUP);
    }

    /**
     * values must alternate name and value: an odd count throws ArrayIndexOutOfBoundsException on
     * values[i + 1], and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
