/*
 * Exercises the task center stat form for the current month inside a simulated host. setUp creates
 * orgs A and B (flag true), org C (flag false) and org D (a plain bos_org row), eight
 * bdtaxr_taxable_listing rows and three declarations, then opens tam_task_center_stat. Tests
 * switch tab pages, edit the date and org fields, run operations and click links, then check seven
 * model values with two progress percents, the rows of each page's list, button visibility,
 * messages, shown forms and CallLog. Because month comes from today's date, every expectation is
 * relative to when the tests run.
 */
package kd.taxc.tam.formplugin.task;

import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CallLog;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.FailingOperation;
import kd.taxc.tam.Host;

/**
 * The task center's declaration side.
 */
class TaskCenterFormPluginTest {
    /**
     * month is the first day of the current month, and earlier is two months before it; only one
     * nodata row falls in that earlier month.
     */
    private final Date month = DateUtils.getFirstDateOfMonth(new Date());
    private Date earlier;
    private DynamicObject orgA;
    private DynamicObject orgB;
    private DynamicObject nodata;
    private DynamicObject paid;
    private DynamicObject unpaid;
    private DynamicObject nopay;
    private DynamicObject undeclared;
    private FormView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month);
        calendar.add(Calendar.MONTH, -2);
        earlier = calendar.getTime();
        orgA = Host.org(1L, "A", true);
        orgB = Host.org(2L, "B", true);
        DynamicObject orgC = Host.org(3L, "C", false);
        row("bos_org", "id", 4L, "name", "D");
        // This is the only row expected in the opening page's list billlistap.
        nodata = taxable(orgA, month, "nodata", null, "zzs");
        // The two rows for A share sbbno S1, which is the billno of the paid declaration.
        taxable(orgA, month, "declared", "S1", "zzs");
        taxable(orgA, month, "declared", "S1", "zzs");
        taxable(orgB, month, "declared", "S2", "zzs");
        taxable(orgB, month, "declared", "S3", "zzs");
        // These rows differ from the counted ones by category, by month, or by belonging to org C.
        taxable(orgA, month, "nodata", null, "xfsjfj");
        taxable(orgA, earlier, "nodata", null, "zzs");
        taxable(orgC, month, "nodata", null, "zzs");
        // Amounts of 100 and 50 give the 150.00 in the stats, and nopay's -20 is not included.
        paid = declare(orgA, "S1", "zzsybnsr", "declared", "paid", "100");
        unpaid = declare(orgB, "S2", "zzsybnsr", "declared", "unpaid", "50");
        nopay = declare(orgB, "S3", "ccxws", "declared", "nopay", "-20");
        view = Host.open("tam_task_center_stat", null);
    }

    @AfterEach
    void tearDown() {
        // Clears the draft failure registered by the draft test so it cannot leak into the next
        // test.
        FailingOperation.register("tam_draft_bill", null);
    }

    /**
     * Builds a listing row whose period runs from the given month's first day to its last day,
     * with the default tax system and area group; sbbno may be null.
     */
    private static DynamicObject taxable(DynamicObject org, Date month, String declarestatus, String sbbno, String category) {
        return row("bdtaxr_taxable_listing", "org", org, "month", month, "declarestatus", declarestatus, "sbbno", sbbno,
                "templatetype", "zzsybnsr", "sbbcategory", category, "skssqq", month, "skssqz", DateUtils.getLastDateOfMonth(month),
                "taxationsys", RuleFetchConstant.DEFALUT_TAXSYSTEM, "taxareagroup", RuleFetchConstant.DEFALUT_TAXAREAGROUP);
    }

    /**
     * Both period ends are set to now, which the done-page format check relies on.
     */
    private static DynamicObject declare(DynamicObject org, String billno, String type, String declarestatus, String paystatus, String amount) {
        return row("tcvat_nsrxx", "billno", billno, "type", type, "org", org, "declarestatus", declarestatus,
                "paystatus", paystatus, "bqybtse", new BigDecimal(amount), "skssqq", new Date(), "skssqz", new Date());
    }

    /**
     * Joins seven model values and two bar percents with spaces. In every expected string, the
     * first percent is yss over sbbsl and the second is yjk over yss: 4/5 gives 80 and 2/4 gives
     * 50, 5/6 shows as 83, and an empty base gives 0.
     */
    private String stats() {
        return List.of("nsztsl", "sbbsl", "wss", "yss", "yjk", "wjk", "yjznj").stream()
                .map(key -> String.valueOf(view.getModel().getValue(key))).collect(Collectors.joining(" "))
                + " " + ((ProgressBar) view.getControl("progressbarap1")).getPercent()
                + " " + ((ProgressBar) view.getControl("progressbarap")).getPercent();
    }

    private List<Object> rows(String listKey) {
        return Host.ids(((BillList) view.getControl(listKey)).getRows());
    }

    /**
     * Activating a tab page switches the visible buttons and loads that page's list, which the tab
     * tests read immediately afterwards.
     */
    private void page(String tab, String page) {
        ((Tab) view.getControl(tab)).activeTab(page);
    }

    @Test
    void openingCountsTheMonthAndShowsTheOpenPage() {
        // wss plus yss equals sbbsl here (1 + 4 = 5), and the same holds for every other expected
        // string.
        assertEquals("2 5 1 4 2 1 150.00 80 50", stats());
        assertEquals(List.of(nodata.getPkValue()), rows("billlistap"));
        // The opening page shows sjjs and wsssjtb and hides submit, pay and currencyfield.
        assertEquals(true, view.visible.get("sjjs"));
        assertEquals(true, view.visible.get("wsssjtb"));
        assertEquals(false, view.visible.get("submit"));
        assertEquals(false, view.visible.get("pay"));
        assertEquals(false, view.visible.get("currencyfield"));
    }

    @Test
    void countingRulesOfTheStatistics() {
        // Paid wins over declared, a shared number counts once per row, nopay leaves the payment base.
        declare(orgA, "S4", "zzsybnsr", "undeclared", "partpaid", "0");
        // Adding S4 raises sbbsl to 6, yss to 5 and yjk to 3, so the bars become 83 and 60.
        taxable(orgA, month, "calculated", "S4", "zzs");
        view.click("refreshbtn");
        assertEquals("2 6 1 5 3 1 150.00 83 60", stats());
    }

    @Test
    void tabsDatesAndOrgsChangeButtonsListsAndStatistics() {
        page("tabap3", "wjktabpageap");
        // The pay page shows pay, hides sjjs and lists only the unpaid declaration.
        assertEquals(true, view.visible.get("pay"));
        assertEquals(false, view.visible.get("sjjs"));
        assertEquals(List.of(unpaid.getPkValue()), rows("billlistap2"));

        // The edited date is cached under lastDate in formatted form, and the stats cover only
        // that month's single nodata row.
        view.edit("declaredate", earlier);
        assertEquals(DateUtils.format(earlier), view.getPageCache().get("lastDate"));
        assertEquals("2 1 1 0 0 0 0.00 0 0", stats());
        assertTrue(rows("billlistap2").isEmpty());

        view.edit("declaredate", new Date());
        // Limiting to org 2 leaves B's two declared rows, with 50.00 from the unpaid declaration
        // and no paid count.
        view.edit("org", List.of(2L));
        assertEquals("1 2 0 2 0 1 50.00 100 0", stats());

        // A null date caches the text "null", zeroes every count except the first, and empties the
        // pay list.
        view.edit("declaredate", null);
        assertEquals("null", view.getPageCache().get("lastDate"));
        assertEquals("1 0 0 0 0 0 0.00 0 0", stats());
        assertTrue(rows("billlistap2").isEmpty());
    }

    @Test
    void eachDeclarationPageListsWhatItsFilterSelects() {
        undeclared = declare(orgA, "S5", "zzsybnsr", "undeclared", "unpaid", "1");
        DynamicObject taxable = taxable(orgA, month, "calculated", "S5", "zzs");
        taxable.set("draftstatus", "calculated");
        taxable.set("draftno", "D1");
        Host.save(taxable);
        // D1 is linked to the S5 listing row through draftno and is listed; D2, which has no such
        // fields, is not.
        DynamicObject draft = row("tam_draft_bill", "billno", "D1", "org", orgA, "templatetype", "tcvat_ybnsr", "sbbno", "S5",
                "startdate", month, "enddate", month);
        row("tam_draft_bill", "billno", "D2", "org", orgA);
        // A one-element array lets the lambda store the provider, because a local variable
        // captured by a lambda must be effectively final.
        ListDataProvider[] provider = new ListDataProvider[1];
        ((BillList) view.getControl("billlistap8")).addCreateListDataProviderListener(args -> provider[0] = args.getListDataProvider());

        page("tabap3", "ssdgtabpageap");
        assertEquals(List.of(draft.getPkValue()), rows("billlistap8"));
        assertEquals(1000000000, provider[0].getListUserOption().getMaxReturnData());
        page("tabap3", "wsbtabpageap");
        assertEquals(List.of(undeclared.getPkValue()), rows("billlistap1"));
        page("tabap3", "ywctabpageap");
        // The done page lists the paid and nopay declarations but not the unpaid one.
        assertEquals(List.of(paid.getPkValue(), nopay.getPkValue()), rows("billlistap3"));

        BillList done = view.getControl("billlistap3");
        assertEquals(DateUtils.getStartToEndDate(new Date(), new Date(), "yyyy-MM-dd"), done.packageData(0, "skssqq", null).getFormatValue());
        assertEquals(List.of("riskcontent3"), done.packageData(0, "riskcontent3", "normal").getNoLinkKey());
        // Changing type3 in the loaded row changes the caption that packageData produces.
        done.getRows().get(0).set("type3", "ccxws");
        assertEquals(kd.taxc.bdtaxr.common.constant.TemplateTypeConstant.getNsrtypemap().get("ccxws"), done.packageData(0, "type3", null).getFormatValue());
        BillList drafts = view.getControl("billlistap8");
        assertEquals(DateUtils.getStartToEndDate(month, month, "yyyy-MM-dd"), drafts.packageData(0, "startdate", null).getFormatValue());

        view.edit("declaredate", null);
        assertTrue(rows("billlistap3").isEmpty());
    }

    @Test
    void theOrgSelectorShowsPermittedTaxpayerOrgs() {
        MulBasedataEdit org = view.getControl("org");
        // The selector offers orgs 1 and 2. After the permitted ids are set to 1, 3 and 4, only 1
        // is left, the one present in both sets.
        assertEquals(List.of(1L, 2L), shown(org.openF7()));
        RequestContext.get().setPermOrgIds(List.of(1L, 3L, 4L));
        assertEquals(List.of(1L), shown(org.openF7()));
    }

    /**
     * Runs the selector's list filter against the store for its bill form and returns the matching
     * ids.
     */
    private static List<Object> shown(ListShowParameter parameter) {
        return Host.ids(EntityStore.find(parameter.getBillFormId(), parameter.getListFilterParameter().getFilter()));
    }

    @Test
    void draftOperationsRunOnDraftsAndFailuresGoThroughDealFail() {
        DynamicObject draft = row("tam_draft_bill", "billno", "D1", "org", orgA);
        page("tabap3", "ssdgtabpageap");
        ((BillList) view.getControl("billlistap8")).select(draft.getPkValue());
        view.invokeOperation("submit");
        // Submit on a draft runs on tam_draft_bill, reports success and queues the aysnrefreshbtn
        // client callback.
        assertEquals(List.of("submit", "tam_draft_bill", List.of(draft.getPkValue())), List.of(CallLog.calls("executeOperate").get(0)));
        assertTrue(view.messages.contains("success:操作成功"));
        assertEquals(List.of("aysnrefreshbtn"), view.clientCallBacks);

        // The draft is selected again before audit, whose registered failure comes back as the
        // operation result's message.
        FailingOperation.register("tam_draft_bill", "底稿未计算");
        ((BillList) view.getControl("billlistap8")).select(draft.getPkValue());
        view.invokeOperation("audit");
        assertEquals("底稿未计算", view.operationResults.get(0).getMessage());
    }

    @Test
    void applyAndPayOnTheDeclarationPages() {
        page("tabap3", "wsbtabpageap");
        BillList notDeclared = view.getControl("billlistap1");
        notDeclared.select(paid.getPkValue());
        view.invokeOperation("apply");
        // Apply is refused for the declared S1 bill. Undeclared S5 opens the confirm form, and the
        // msgInput rerun executes on tam_declare_bill.
        assertEquals("error:申报表S1已申报，不能申请延期。", view.messages.get(0));
        undeclared = declare(orgA, "S5", "zzsybnsr", "undeclared", "unpaid", "1");
        notDeclared.clearSelection();
        notDeclared.select(undeclared.getPkValue());
        view.invokeOperation("apply");
        assertEquals("bdtaxr_apply_confirm", view.shownForms.get(0).getFormId());
        OperateOption option = OperateOption.create();
        option.setVariableValue("opreateType", "msgInput");
        notDeclared.select(undeclared.getPkValue());
        view.invokeOperation("apply", option);
        assertEquals("tam_declare_bill", CallLog.calls("executeOperate").get(0)[1]);

        page("tabap3", "wjktabpageap");
        BillList toPay = view.getControl("billlistap2");
        toPay.select(unpaid.getPkValue());
        view.invokeOperation("pay");
        // The pay-date form is the second shown form, because the apply confirm came first.
        FormShowParameter payDate = view.shownForms.get(1);
        assertEquals("bdtaxr_paydate_confirm", payDate.getFormId());
        view.closeShownForm(payDate, new Date());
        assertEquals("paid", Host.rows("tcvat_nsrxx", new QFilter("id", "=", unpaid.getPkValue())).get(0).getString("paystatus"));
        assertTrue(rows("billlistap2").isEmpty());
        view.roundTrip();
        // After the round trip, yjk is 3 and wjk is 0, so the second bar reads 3/4 = 75.
        assertEquals("2 5 1 4 3 0 150.00 80 75", stats());
    }

    @Test
    void invalidRectifyFlowchartAndDirectButtons() {
        page("tabap3", "ywctabpageap");
        BillList done = view.getControl("billlistap3");
        DynamicObject fr = declare(orgA, "F1", "FR0001", "declared", "paid", "0");
        done.select(fr.getPkValue());
        view.invokeOperation("invalid");
        // The selection is not cleared, so rectify sees two rows and returns the one-row error.
        done.select(paid.getPkValue());
        view.invokeOperation("rectify");
        assertEquals(List.of("error:暂只支持增值税和企业所得税年报更正、作废，其它税种逐步开放中。", "error:只能选择一条数据更正申报。"), view.messages);

        // Flowchart gives a tip for two rows and an error for a bill not in a process; only after
        // startProcess does it call viewFlowchart, exactly once.
        view.invokeOperation("viewflowchart");
        done.clearSelection();
        done.select(paid.getPkValue());
        view.invokeOperation("viewflowchart");
        WorkflowServiceHelper.startProcess(paid.getPkValue());
        done.select(paid.getPkValue());
        view.invokeOperation("viewflowchart");
        assertEquals(List.of("tip:请选择一行数据，您选择了“2”行数据。", "error:单据不在流程中，无法查看流程图。"), view.messages.subList(2, 4));
        assertEquals(1, CallLog.calls("viewFlowchart").size());

        done.clearSelection();
        done.select(paid.getPkValue());
        view.invokeOperation("invalid");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("bdtaxr_declare_msg_input", view.shownForms.get(0).getFormId());
        assertEquals(paid.getPkValue(), view.shownForms.get(0).getCustomParam("pkid"));

        int shown = view.messages.size();
        // btn_directpay adds no message and runs no executeOperate.
        view.invokeOperation("btn_directpay");
        assertEquals(shown, view.messages.size());
        assertFalse(CallLog.calls("executeOperate").stream().anyMatch(c -> "btn_directpay".equals(c[0])));
    }

    @Test
    void linksOpenDraftsDeclarationsAndRisk() {
        DynamicObject draft = row("tam_draft_bill", "billno", "D1", "org", orgA, "templatetype", "tcvat_ybnsr", "sbbno", "S1",
                "startdate", month, "enddate", month, "draftpurpose", "nssb");
        DynamicObject orphan = row("tam_draft_bill", "billno", "D2", "org", orgA, "sbbno", "none");
        BillList drafts = view.getControl("billlistap8");
        // Clearing the data-permission filters lets both drafts load.
        drafts.getDataPermQFilters().clear();
        drafts.refresh();
        // The billno link opens the draft form for the tcvat_ybnsr template with the org id, org
        // name and period start.
        drafts.clickLink(Host.ids(drafts.getRows()).indexOf(draft.getPkValue()), "billno");
        Map<String, Object> params = view.shownForms.get(0).getCustomParams();
        assertEquals("tcvat_ybnsr_draft", view.shownForms.get(0).getFormId());
        assertEquals("1 A " + DateUtils.format(month), params.get("orgid") + " " + params.get("orgname") + " " + params.get("skssqq"));
        // The sbbno link finds the declaration by its billno, S1, which is the paid row; the
        // "none" sbbno has no declaration and yields the error.
        drafts.clickLink(Host.ids(drafts.getRows()).indexOf(draft.getPkValue()), "sbbno");
        assertEquals("bdtaxr_declare_page", view.shownForms.get(1).getFormId());
        assertEquals(String.valueOf(paid.getPkValue()), String.valueOf(view.shownForms.get(1).getCustomParam("id")));
        drafts.clickLink(Host.ids(drafts.getRows()).indexOf(orphan.getPkValue()), "sbbno");
        assertEquals("error:数据查看异常，请检查对应的申报数据是否存在。", view.messages.get(0));

        page("tabap3", "wjktabpageap");
        BillList toPay = view.getControl("billlistap2");
        toPay.clickLink(0, "billno2");
        assertEquals("bdtaxr_declare_page", view.shownForms.get(2).getFormId());
        toPay.clickLink(0, "riskcontent2");
        assertEquals("bdtaxr_risk_dialog", view.shownForms.get(3).getFormId());
        page("tabap3", "wsstabpageap");
        ((BillList) view.getControl("billlistap")).clickLink(0, "templatetype");
        assertEquals(4, view.shownForms.size());
    }
}
