/*
 * setUp seeds four orgs: A and B are taxpayers, C has a tax main row with istaxpayer false, and D
 * has only a bos_org row. It also saves three of org A's accrual drafts in this month and one (J4)
 * in the previous month, plus two provision bills for this month, then opens the task center.
 * Tests switch tabs and read model values, progress bars and list rows, invoke operations, and
 * check messages, JobForm tasks and CallLog calls. FailingOperation keeps its message in a static
 * field, so tearDown takes it off both entities after every test.
 */
package kd.taxc.tam.formplugin.accrual;

import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.container.Tab;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.form.JobForm;
import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.FailingOperation;
import kd.taxc.tam.Host;

/**
 * The task center's accrual tab and the accrual dialog.
 */
class AccrualTest {
    private final Date month = DateUtils.getFirstDateOfMonth(new Date());
    /**
     * month and monthEnd are taken when the test instance is built and bound the period of every
     * seeded draft and bill.
     */
    private final Date monthEnd = DateUtils.getLastDateOfMonth(month);
    private DynamicObject orgA;
    private DynamicObject notAccrued;
    private DynamicObject accrued;
    private DynamicObject ledgered;
    private DynamicObject withoutVoucher;
    private DynamicObject withVoucher;
    private FormView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        orgA = Host.org(1L, "A", true);
        Host.org(2L, "B", true);
        Host.org(3L, "C", false);
        row("bos_org", "id", 4L, "name", "D");
        notAccrued = draft("J1", "nodata", month, "jt_zzs");
        accrued = draft("J2", "calculated", month, "jt_zzs");
        ledgered = draft("J3", "calculated", month, "jt_fjsf");
        // Subtracting one day (86400000 ms) from the first of the month lands in the previous
        // month, so J4 falls outside the period and is never counted or listed.
        draft("J4", "nodata", DateUtils.getFirstDateOfMonth(new Date(month.getTime() - 86400000L)), "jt_zzs");
        // P1 points at J3, so J3 counts as ledgered and leaves billlistap5; P2 points at J9, for
        // which no draft exists.
        withoutVoucher = provision("P1", "J3", null, "100.5");
        withVoucher = provision("P2", "J9", "V1", "20");
        view = Host.open("tam_task_center_stat", null);
    }

    @AfterEach
    void tearDown() {
        FailingOperation.register("tam_declare_main_tsd", null);
        FailingOperation.register("itp_proviston_taxes", null);
    }

    private DynamicObject draft(String billno, String draftstatus, Date start, String templatetype) {
        return row("tam_declare_main_tsd", "billno", billno, "org", orgA, "draftstatus", draftstatus, "templatetype", templatetype,
                "skssqq", start, "skssqz", DateUtils.getLastDateOfMonth(start));
    }

    private DynamicObject provision(String billno, String entitynumber, String voucherno, String amount) {
        return row("itp_proviston_taxes", "billno", billno, "org", orgA, "entitynumber", entitynumber, "voucherno", voucherno,
                "amount", new BigDecimal(amount), "skssqq", month, "skssqz", monthEnd);
    }

    private String stats() {
        // The values appear in this fixed key order, followed by the two progress-bar percents.
        return List.of("nsztsl2", "jtdgsl", "yjt", "wjt", "yrz", "wrz", "yjtsj").stream()
                .map(key -> String.valueOf(view.getModel().getValue(key))).collect(Collectors.joining(" "))
                + " " + ((ProgressBar) view.getControl("jtwcl")).getPercent() + " " + ((ProgressBar) view.getControl("rzwcl")).getPercent();
    }

    private BillList page(String page, String listKey) {
        ((Tab) view.getControl("tabap5")).activeTab(page);
        return view.getControl(listKey);
    }

    @Test
    void accrualTabCountsTheMonthAndListsEachStage() {
        // accrualdate stays empty until the sjjt1 tab is activated.
        assertNull(view.getModel().getValue("accrualdate"));
        ((Tab) view.getControl("tabap1")).activeTab("sjjt1");
        assertTrue(view.getModel().getValue("accrualdate") instanceof Date);
        // Trace: 2 orgs, 3 drafts in the month, 2 accrued (J2, J3), 1 not accrued, 1 bill with a
        // voucher and 1 without, 100.5 + 20 = 120.50, then rate(2,3) = 67 and rate(1,2) = 50.
        assertEquals("2 3 2 1 1 1 120.50 67 50", stats());
        assertEquals(true, view.visible.get("sjjt"));
        assertEquals(false, view.visible.get("sjjs"));
        // Only J1 is listed here; J4 is nodata too but lies outside the month.
        assertEquals(List.of(notAccrued.getPkValue()), Host.ids(((BillList) view.getControl("billlistap4")).getRows()));
        assertEquals(List.of(accrued.getPkValue()), Host.ids(page("wsbtabpageap2", "billlistap5").getRows()));
        assertEquals(List.of(withoutVoucher.getPkValue()), Host.ids(page("wjktabpageap2", "billlistap6").getRows()));
        assertEquals(List.of(withVoucher.getPkValue()), Host.ids(page("ywctabpageap2", "billlistap7").getRows()));

        // With the bills deleted the draft counts stay the same, while the bill counts and amount
        // drop to 0 and 0.00 and rate(0,0) gives 0.
        EntityStore.delete("itp_proviston_taxes");
        view.click("refreshbtn");
        assertEquals("2 3 2 1 0 0 0.00 67 0", stats());
    }

    @Test
    void accrualDataSyncAndAccrualAreDispatched() {
        ((Tab) view.getControl("tabap1")).activeTab("sjjt1");
        view.invokeOperation("wjtsjtb");
        JobForm.Task sync = JobForm.tasks().get(0);
        assertEquals("kd.taxc.bdtaxr.business.task.AccrualDataSyncTask", sync.jobFormInfo.getJobInfo().getTaskClassname());
        // The JSON round trip turns the org ids into Integers, hence List.of(1, 2) and not longs.
        assertEquals(Map.of("orgids", List.of(1, 2), "accrualdate", DateUtils.format(month)),
                SerializationUtils.fromJsonString(sync.taskInfo.getData(), Map.class));

        view.invokeOperation("sjjt");
        // Without a selection only a tip is shown and no job is added, so the accrual job that
        // follows is at index 1.
        assertTrue(view.messages.contains("tip:请选择要执行的数据。"));
        ((BillList) view.getControl("billlistap4")).select(notAccrued.getPkValue());
        view.invokeOperation("sjjt");
        JobForm.Task accrual = JobForm.tasks().get(1);
        assertEquals("kd.taxc.bdtaxr.business.task.AccrualTask", accrual.jobFormInfo.getJobInfo().getTaskClassname());
        // The one selected draft gives a single job for its template type jt_zzs and org 1.
        assertEquals(Map.of("orgids", List.of(1), "category", "jt_zzs", "accrualdate", DateUtils.format(month)),
                SerializationUtils.fromJsonString(accrual.taskInfo.getData(), Map.class));
        assertEquals(List.of("aysnrefreshbtn"), view.clientCallBacks);
    }

    @Test
    void draftAndProvisionOperationsShowTheirResults() {
        ((Tab) view.getControl("tabap1")).activeTab("sjjt1");
        // An empty message keeps the plug-in attached without failing, so it records the option of
        // each operation.
        FailingOperation.register("tam_declare_main_tsd", "");
        BillList drafts = page("wsbtabpageap2", "billlistap5");
        drafts.select(accrued.getPkValue());
        view.invokeOperation("newjtd");
        assertEquals("tam_task_center_stat", FailingOperation.lastOption.getVariableValue("source"));
        // The buttons submit1 and audit1 run the operations submit and audit.
        drafts.select(accrued.getPkValue());
        view.invokeOperation("audit");
        // The second executeOperate call is the audit on the drafts entity with the selected
        // primary key.
        assertEquals(List.of("audit", "tam_declare_main_tsd", List.of(accrued.getPkValue())), List.of(CallLog.calls("executeOperate").get(1)));
        assertEquals(List.of("success:操作成功", "success:操作成功"), view.messages);

        FailingOperation.register("tam_declare_main_tsd", "未审核");
        drafts.select(accrued.getPkValue());
        view.invokeOperation("submit");
        // The failing plug-in's message reaches the view's operation results.
        assertEquals("未审核", view.operationResults.get(0).getMessage());

        FailingOperation.register("itp_proviston_taxes", "凭证已存在");
        page("wjktabpageap2", "billlistap6").select(withoutVoucher.getPkValue());
        view.invokeOperation("generatevoucher");
        // A failed provision-bill operation shows its message with the error: prefix.
        assertEquals("error:凭证已存在", view.messages.get(2));
        FailingOperation.register("itp_proviston_taxes", "");
        page("ywctabpageap2", "billlistap7").select(withVoucher.getPkValue());
        view.invokeOperation("deletevoucher");
        assertEquals("success:操作成功", view.messages.get(3));
    }

    @Test
    void linksOpenAccrualDraftsAndProvisionBills() {
        // J5 has a template type with no page and J6 a blank one; both are nodata, and the clicks
        // below rely on them being the last two rows of billlistap4.
        draft("J5", "nodata", month, "jt_unknown");
        draft("J6", "nodata", month, " ");
        ((Tab) view.getControl("tabap1")).activeTab("sjjt1");
        BillList drafts = view.getControl("billlistap4");
        List<Object> ids = Host.ids(drafts.getRows());
        drafts.clickLink(ids.indexOf(notAccrued.getPkValue()), "billno4");
        // J1's jt_zzs template type opens tpo_zzs_provision_page.
        assertEquals("tpo_zzs_provision_page", view.shownForms.get(0).getFormId());
        drafts.clickLink(ids.size() - 2, "billno4");
        drafts.clickLink(ids.size() - 1, "billno4");
        // The unknown type is named in the error, while the blank type gives its own message.
        assertEquals(List.of("error:当前数据模板编码“jt_unknown”不支持跳转。", "error:Template Is Blank!"), view.messages);

        DynamicObject otherTable = provision("P3", "J3", null, "1");
        // P3's entitytype points at tcret_declare_main_tsd; its entitynumber link below reports
        // the draft as missing.
        otherTable.set("entitytype", row("bos_entityobject", "number", "tcret_declare_main_tsd"));
        Host.save(otherTable);
        BillList bills = page("wjktabpageap2", "billlistap6");
        List<Object> billIds = Host.ids(bills.getRows());
        bills.clickLink(billIds.indexOf(withoutVoucher.getPkValue()), "billno6");
        // The billno link opens the provision bill itself with its primary key.
        assertEquals("itp_proviston_taxes", view.shownForms.get(1).getFormId());
        assertEquals(withoutVoucher.getPkValue(), ((BillShowParameter) view.shownForms.get(1)).getPkId());
        bills.clickLink(billIds.indexOf(withoutVoucher.getPkValue()), "entitynumber6");
        // P1's entitynumber link opens J3's page for template jt_fjsf and passes J3's id as a
        // custom parameter.
        assertEquals("tpo_fjsf_provision_page", view.shownForms.get(2).getFormId());
        assertEquals(ledgered.getPkValue(), view.shownForms.get(2).getCustomParam("id"));
        bills.clickLink(billIds.indexOf(otherTable.getPkValue()), "entitynumber6");
        assertEquals("error:您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", view.messages.get(2));
        BillList done = page("ywctabpageap2", "billlistap7");
        done.clickLink(Host.ids(done.getRows()).indexOf(withVoucher.getPkValue()), "entitynumber7");
        // P2's entitynumber J9 matches no draft, so the same error appears.
        assertEquals("error:您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", view.messages.get(3));
    }

    @Test
    void theAccrualDialogChecksTheOrgsThenDispatchesOnTheTaskCenter() {
        FormView dialog = Host.open("tam_add_accrual", view);
        MulBasedataEdit org = dialog.getControl("org");
        // With no permitted-org list set, the org F7 has no filter.
        assertNull(org.openF7().getListFilterParameter().getFilter());
        RequestContext.get().setPermOrgIds(List.of(1L, 3L, 4L));
        // Of the permitted orgs 1, 3 and 4, only 1 and 3 have a tax main row; C passes even though
        // it is not a taxpayer.
        assertEquals(List.of(1L, 3L), Host.ids(EntityStore.find("bos_org", org.openF7().getListFilterParameter().getFilter())));
        RequestContext.get().setPermOrgIds(List.of());
        // An empty permitted-org list filters out every org.
        assertEquals(List.of(), Host.ids(EntityStore.find("bos_org", org.openF7().getListFilterParameter().getFilter())));

        dialog.getModel().setValue("org", List.of(1L, 4L));
        dialog.getModel().setValue("category", "zzs");
        dialog.getModel().setValue("accrualdate", month);
        dialog.click("btnok");
        // D has no tax main row, so the dialog refuses it, stays open and dispatches nothing.
        assertEquals(List.of("error:当前税务组织【D】未审核或不可用，无法执行当前操作。"), dialog.messages);
        assertFalse(dialog.isClosed());

        dialog.getModel().setValue("org", List.of(1L, 2L));
        dialog.click("btnok");
        JobForm.Task task = JobForm.tasks().get(0);
        // The job is dispatched on the task center view, not on the dialog.
        assertEquals(view, task.view);
        assertEquals(Map.of("orgids", List.of(1, 2), "category", "zzs", "accrualdate", DateUtils.format(month)),
                SerializationUtils.fromJsonString(task.taskInfo.getData(), Map.class));
        assertTrue(dialog.isClosed());
    }
}
