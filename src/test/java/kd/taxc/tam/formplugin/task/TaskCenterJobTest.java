/*
 * Tests the task center statistics form. Selecting drafts and running recaldeclare should dispatch
 * one background job whose JSON data carries success and message. The wsssjtb and sjjs operations
 * should dispatch jobs that name their task classes and refresh the taxable list, and
 * MyTaskClick's response to a clicked task is checked for each case. Each test starts from
 * Host.reset with one org and the form opened in setUp, then inserts rows through Host.row.
 * JobForm.tasks() gathers dispatched tasks in order, so a test that dispatches twice must clear it
 * or read the later index.
 */
package kd.taxc.tam.formplugin.task;

import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.container.Tab;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.Host;
import kd.taxc.tam.business.job.MyTaskClick;

/**
 * Recalculation of drafts, the dispatched jobs and the task click.
 */
class TaskCenterJobTest {
    /**
     * The first and last day of the current month, fixed when the test instance is built; drafts
     * and taxable rows use them as their period, and the expected texts format them with
     * DateUtils.format.
     */
    private final Date month = DateUtils.getFirstDateOfMonth(new Date());
    private final Date monthEnd = DateUtils.getLastDateOfMonth(month);
    private DynamicObject org;
    private FormView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        // Org id 1 comes back as the string "1" in the fill-bill argument and as the JSON number 1
        // in orgids.
        org = Host.org(1L, "Org a", true);
        view = Host.open("tam_task_center_stat", null);
    }

    /**
     * When sbbno is given, a tcvat_nsrxx declaration with that billno and billstatus is inserted
     * first, so the draft refers to an existing declaration; drafttype is zzs for templates
     * starting with tcvat and qysds for all others.
     */
    private DynamicObject draft(String templatetype, boolean isdeclare, String sbbno, String billstatus) {
        if (sbbno != null) {
            row("tcvat_nsrxx", "billno", sbbno, "billstatus", billstatus, "org", org);
        }
        return row("tam_draft_bill", "org", org, "templatetype", templatetype, "isdeclare", isdeclare, "sbbno", sbbno,
                "startdate", month, "enddate", monthEnd, "drafttype", templatetype.startsWith("tcvat") ? "zzs" : "qysds", "draftpurpose", "nssb");
    }

    /**
     * Switches to the tab page that holds billlistap8, selects every draft there, runs
     * recaldeclare and parses the first dispatched task's data, so a second call within one test
     * needs JobForm.tasks() cleared first.
     */
    private Map<?, ?> recalculate(DynamicObject... drafts) {
        ((Tab) view.getControl("tabap4")).activeTab("ssdgtabpageap1");
        BillList list = view.getControl("billlistap8");
        for (DynamicObject draft : drafts) {
            list.select(draft.getPkValue());
        }
        view.invokeOperation("recaldeclare");
        return SerializationUtils.fromJsonString(JobForm.tasks().get(0).taskInfo.getData(), Map.class);
    }

    @Test
    void recalculationKeepsStashedDraftsAndShowsTheRejection() {
        DynamicObject notDeclared = draft("tccit_qysdsnb", false, null, null);
        DynamicObject stashed = draft("tccit_qysdsjb", true, "S2", "A");
        DynamicObject submitted = draft("tccit_qysdsjb", true, "S3", "B");
        DynamicObject vat = draft("tcvat_ybnsr", true, "S4", "A");

        Map<?, ?> data = recalculate(notDeclared, stashed, submitted, vat);

        // Three of the four selected drafts reach recalDeclare, and the rejection below concerns
        // the declaration in status B; the job still finishes at 100 percent progress.
        assertEquals(3, CallLog.calls("TaxDeclareReportService.recalDeclare").size());
        assertEquals(100, JobForm.tasks().get(0).taskInfo.getProgress());
        // Only the draft with a tcvat template leads to a fill-bill call; its first argument is a
        // map of the org id as a string plus the formatted start and end dates.
        List<Object[]> fillBills = CallLog.calls("tcvat.TcvatSbbCalculateService.generateTaxFillBill");
        assertEquals(1, fillBills.size());
        assertEquals(Map.of("orgid", "1", "startdate", DateUtils.format(month), "enddate", DateUtils.format(monthEnd)), fillBills.get(0)[0]);
        assertEquals("false", data.get("success"));
        // The message names the org and the period and says that the declaration was submitted for
        // approval and cannot be changed.
        String message = "“Org a”在“" + DateUtils.format(month) + "”至“" + DateUtils.format(monthEnd) + "”的申报表已提交审批，不支持修改。";
        assertEquals(message, data.get("message"));
        // The same text is shown on the view with a "message:" prefix, and billlistap8 is
        // refreshed.
        assertTrue(view.messages.contains("message:" + message));
        assertTrue(view.updatedViews.contains("billlistap8"));
    }

    @Test
    void aDeclaringDraftWithoutNumberIsRejectedAndAllKeptMeansSuccess() {
        // A declaring draft without an sbbno fails the job before any recalDeclare call is made.
        Map<?, ?> rejected = recalculate(draft("tccit_qysdsjb", true, null, null));
        assertEquals("false", rejected.get("success"));
        assertTrue(CallLog.calls("TaxDeclareReportService.recalDeclare").isEmpty());

        // Both are cleared because recalculate reads task 0, and the empty-message check must see
        // only the second run.
        JobForm.tasks().clear();
        view.messages.clear();
        // One draft whose declaration is in status A gives success "true", no message and nothing
        // shown on the view.
        Map<?, ?> kept = recalculate(draft("tccit_qysdsjb", true, "S5", "A"));
        assertEquals("true", kept.get("success"));
        assertNull(kept.get("message"));
        assertTrue(view.messages.isEmpty());
    }

    /**
     * One taxable-listing row for the org and month with the given declare status, using the
     * default tax system and tax area group constants.
     */
    private DynamicObject taxable(String declarestatus) {
        return row("bdtaxr_taxable_listing", "org", org, "month", month, "declarestatus", declarestatus, "templatetype", "zzsybnsr",
                "sbbcategory", "zzs", "taxationsys", RuleFetchConstant.DEFALUT_TAXSYSTEM, "taxareagroup", RuleFetchConstant.DEFALUT_TAXAREAGROUP);
    }

    @Test
    void dataSyncAndTaxCalculationAreDispatchedAndRefreshTheList() {
        DynamicObject taxable = taxable("nodata");
        // wsssjtb dispatches TaxableDataSyncTask with MyTaskClick as its click handler, passing
        // the org ids and the month as declaredate, and afterwards billlistap lists exactly the
        // taxable row.
        view.invokeOperation("wsssjtb");
        JobForm.Task sync = JobForm.tasks().get(0);
        assertEquals("kd.taxc.bdtaxr.business.task.TaxableDataSyncTask", sync.jobFormInfo.getJobInfo().getTaskClassname());
        assertEquals(MyTaskClick.class.getName(), sync.jobFormInfo.getClickClassName());
        Map<?, ?> given = SerializationUtils.fromJsonString(sync.taskInfo.getData(), Map.class);
        assertEquals(List.of(1), given.get("orgids"));
        assertEquals(DateUtils.format(month), given.get("declaredate"));
        BillList list = view.getControl("billlistap");
        assertEquals(List.of(taxable.getPkValue()), Host.ids(list.getRows()));

        // With nothing selected, sjjs only shows a tip asking to select data and dispatches no
        // task, so the count stays at 1.
        view.invokeOperation("sjjs");
        assertTrue(view.messages.contains("tip:请选择要执行的数据。"));
        assertEquals(1, JobForm.tasks().size());

        list.select(taxable.getPkValue());
        view.invokeOperation("sjjs");
        JobForm.Task calc = JobForm.tasks().get(1);
        assertEquals("kd.taxc.bdtaxr.business.task.TaxCalcTask", calc.jobFormInfo.getJobInfo().getTaskClassname());
        // The parsed JSON number is an Integer, so the row's key is compared as an int.
        List<?> dtos = (List<?>) SerializationUtils.fromJsonString(calc.taskInfo.getData(), Map.class).get("taxablelist");
        assertEquals(((Number) taxable.getPkValue()).intValue(), ((Map<?, ?>) dtos.get(0)).get("id"));
    }

    @Test
    void taskClickOpensRecordsOrProgressOrSaysWhy() {
        view.invokeOperation("wsssjtb");
        JobForm.Task task = JobForm.tasks().get(0);
        FormView main = Host.open("bos_portal", null);

        // Here the freshly dispatched task counts as finished: the click clears it and opens the
        // monitor detail list in the main view with parentid set to the task id.
        ClickEventArgs finished = click(task, main);
        assertTrue(finished.isClearTask());
        ListShowParameter records = (ListShowParameter) main.shownForms.get(0);
        assertEquals("tctb_task_monitor_detail", records.getBillFormId());
        assertEquals(task.taskInfo.getId(), records.getCustomParam("parentid"));

        // For an unfinished task, two clicks open the progress form on the launching view only
        // once, and main.formActions holds that view once.
        task.taskInfo.setTaskEnd(false);
        click(task, main);
        click(task, main);
        assertEquals(1, view.shownForms.stream().filter(f -> "sch_taskprogress".equals(f.getFormId())).count());
        assertEquals(List.of(view), main.formActions);

        // Once the launching view is closed, a click only reports that the page is closed and
        // progress cannot be shown.
        view.close();
        click(task, main);
        assertTrue(main.messages.contains("message:启动任务的页面已经关闭，不能再打开进度界面。"));

        // An ended task with a blank id (a single space) is not cleared, and the click reports
        // that the task number cannot be read.
        task.taskInfo.setTaskEnd(true);
        task.taskInfo.setId(" ");
        assertFalse(click(task, main).isClearTask());
        assertTrue(main.messages.contains("message:无法获取到任务编号，打开详情失败。"));
    }

    /**
     * A new MyTaskClick is bound to the task id and the main view on each call; the args are
     * returned so callers can check isClearTask.
     */
    private static ClickEventArgs click(JobForm.Task task, FormView main) {
        MyTaskClick click = new MyTaskClick();
        click.setTask(task.taskInfo.getId(), main);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        return args;
    }
}
