/*
 * Exercises the declaration list form inside a simulated host. Each test clears the store, saves
 * five tcvat_nsrxx rows for one org in January 2026, and opens the list with an optional app id
 * and custom params. The tests then drive filter setup, row loading, cell formatting, toolbar
 * operations, import and export, and link clicks. Assertions read what the view records (messages,
 * confirms, shown forms, operation results and urls), along with CallLog entries and stored rows.
 * A failure registered by one test is cleared in tearDown so the next test sees normal operations.
 */
package kd.taxc.tam.formplugin.declare;

import static kd.taxc.tam.Host.date;
import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CallLog;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.tam.FailingOperation;
import kd.taxc.tam.Host;

/**
 * The declaration list, its filters, rows, cells, operations, import, export and links.
 */
class TamDeclareListTest {
    /**
     * jan and janEnd bound the one period every setUp row shares; the cell test expects it
     * rendered as "2026-01-01 ~ 2026-01-31".
     */
    private final Date jan = date(2026, 1, 1);
    private final Date janEnd = date(2026, 1, 31);
    private DynamicObject org;
    /**
     * Every call to open replaces view and list, and the helpers cell and lastForm read whichever
     * view was opened last, so a test must open before using them.
     */
    private ListView view;
    private BillList list;
    /**
     * Each field keeps a saved row so tests can compare its primary key with the keys of the
     * list's rows.
     */
    private DynamicObject zzs;
    private DynamicObject yjskb;
    private DynamicObject ccxws;
    private DynamicObject szys;
    private DynamicObject fr;

    @BeforeEach
    void setUp() {
        // Resetting first makes stored-row counts start from this method's rows, which is why the
        // lock test can expect exactly five tcvat_nsrxx rows.
        Host.reset();
        org = Host.org(1L, "Org a", true);
        // The templateid "9" is paired in the export test with a bdtaxr_template_main row whose id
        // is 9.
        zzs = declare("Z1", "zzsybnsr", "declared", jan, janEnd, "templateid", "9");
        // The serialno "SN-9" is what the list shows in place of this row's billno.
        yjskb = declare("Z2", "zzsyjskb", "declared", jan, janEnd, "serialno", "SN-9");
        // This is the only undeclared row, so tests use it wherever an operation needs a bill that
        // is not yet declared, such as apply or the per-type delete.
        ccxws = declare("C1", "ccxws", "undeclared", jan, janEnd);
        szys = declare("W1", "szys_a", "declared", jan, janEnd);
        // The entry line is added after the first save, so the row is saved again. Its ybtse of 55
        // is what the bqybtse cell shows as "55.00", instead of the header's default of 10.
        szys.getDynamicObjectCollection("entryentity").addNew().set("ybtse", new BigDecimal("55"));
        Host.save(szys);
        // The FR0001 type is refused by invalid and gets "-" in the taxtype cell.
        fr = declare("F1", "FR0001", "declared", jan, janEnd);
    }

    @AfterEach
    void tearDown() {
        // Clears the failure that aFailingSubOperationGoesThroughDealFail registers, so it cannot
        // leak into the next test.
        FailingOperation.register("tcvat_declare_list", null);
    }

    /**
     * Saves a tcvat_nsrxx row with fixed defaults (unpaid, bqybtse 10), then applies the trailing
     * key/value pairs in order. A pair that repeats a default key overrides it, and an odd-length
     * more throws ArrayIndexOutOfBoundsException on more[i + 1].
     */
    private DynamicObject declare(String billno, String type, String declarestatus, Date start, Date end, Object... more) {
        DynamicObject declare = row("tcvat_nsrxx", "billno", billno, "type", type, "org", org, "declarestatus", declarestatus,
                "paystatus", "unpaid", "skssqq", start, "skssqz", end, "bqybtse", new BigDecimal("10"));
        for (int i = 0; i < more.length; i += 2) {
            declare.set((String) more[i], more[i + 1]);
        }
        return Host.save(declare);
    }

    /**
     * Opens tam_declare_bill in the bos_list shell. appId may be null, as several tests pass, and
     * params are name/value pairs with the same even-length rule as declare.
     */
    private ListView open(String appId, String... params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tam_declare_bill");
        parameter.setFormId("bos_list");
        parameter.setAppId(appId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam(params[i], params[i + 1]);
        }
        // Captures the opened view and its billlistap control into the fields that later helpers
        // and assertions use.
        view = (ListView) FormView.open(parameter, null);
        list = view.getControl("billlistap");
        return view;
    }

    /**
     * A null list stays null, so assertNull can check a scheme column that was never given items.
     */
    private static List<String> values(List<ComboItem> items) {
        return items == null ? null : items.stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /**
     * Opens a fresh list, runs filter init with a single common type column, and returns that
     * column's offered values; this also replaces view and list.
     */
    private List<String> typeOptions(String appId, String... params) {
        CommonFilterColumn type = new CommonFilterColumn("type");
        open(appId, params).filterContainerInit(new FilterContainerInitArgs(List.of(type), List.of()));
        return values(type.getComboItems());
    }

    /**
     * Returns the id of the most recently shown form; with no shown form the get(-1) throws.
     */
    private String lastForm() {
        return view.shownForms.get(view.shownForms.size() - 1).getFormId();
    }

    @Test
    void filterPanelOffersTheTypesOfTheAppOrParameterAndKeepsThePeriod() {
        CommonFilterColumn type = new CommonFilterColumn("type");
        SchemeFilterColumn firstScheme = new SchemeFilterColumn("type");
        SchemeFilterColumn secondScheme = new SchemeFilterColumn("type");
        open("tcvat", "querytype", "zzsyjskb", "nolimit", "false").filterContainerInit(new FilterContainerInitArgs(
                List.of(new FilterColumn("org"), type), List.of(firstScheme, secondScheme)));
        // The tcvat app limits the type column to these three values in this order, and querytype
        // becomes the default.
        assertEquals(List.of("zzsybnsr", "zzsxgmnsr", "zzsyjskb"), values(type.getComboItems()));
        assertEquals(TemplateTypeConstant.getNsrtypemap().get("zzsybnsr"), type.getComboItems().get(0).getCaption().toString());
        assertEquals("zzsyjskb", type.getDefaultValue());
        assertTrue(type.isMustInput());
        // Only the first scheme column receives the type items; the second keeps null.
        assertEquals(values(type.getComboItems()), values(firstScheme.getComboItems()));
        assertNull(secondScheme.getComboItems());
        list.refresh();
        // After refresh, only the two rows whose types are in the app's list appear, with yjskb
        // ahead of zzs; ccxws, szys and fr are left out.
        assertEquals(List.of(yjskb.getPkValue(), zzs.getPkValue()), Host.ids(list.getRows()));

        // The taxtype param "ccxws, FR0001" is split on the comma, and the result shows the second
        // entry without its leading space.
        assertEquals(List.of("ccxws", "FR0001"), typeOptions("tcvat", "taxtype", "ccxws, FR0001"));
        // With a null app id, the appid custom param supplies the app.
        assertEquals(List.of("qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg"), typeOptions(null, "appid", "tccit_hj"));
        assertEquals(List.of("qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg"), typeOptions("tccit_yj", "querytype", "qysdsnb"));
        // An app with no type list falls back to every key of the type map, in that map's order.
        assertEquals(new ArrayList<>(TemplateTypeConstant.getNsrtypemap().keySet()), typeOptions("nosuchapp"));

        Map<String, List<Object>> custom = Map.of("FieldName", List.of("skssqq"), "Value", List.of("2026-01-01", "2026-03-31"));
        // The search click stores the custom skssqq values in the page cache as a JSON array.
        view.filterContainerSearchClick(new FilterContainerSearchClickArgs(Map.of("customfilter", List.of(custom))));
        assertEquals("[\"2026-01-01\",\"2026-03-31\"]", view.getPageCache().get("skssqq"));
    }

    @Test
    void setFilterChecksThePeriodEndAndLimitsToTheAppsTypes() {
        // Z3 (March 1 to March 31) stays in the list, while Z4, with the same start but an end of
        // April 30, is dropped even though both pass the listener's skssqq bounds.
        DynamicObject march = declare("Z3", "zzsybnsr", "declared", date(2026, 3, 1), date(2026, 3, 31));
        declare("Z4", "zzsybnsr", "declared", date(2026, 3, 1), date(2026, 4, 30));
        open("tcvat");
        list.addSetFilterListener(e -> e.getQFilters().add(new QFilter("skssqq", ">=", jan).and("skssqq", "<", date(2026, 3, 31))));
        list.refresh();
        // Expected rows are Z3, yjskb and zzs; ccxws, szys and fr are filtered out by the tcvat
        // type list.
        assertEquals(List.of(march.getPkValue(), yjskb.getPkValue(), zzs.getPkValue()), Host.ids(list.getRows()));
    }

    /**
     * Finds the declaration's index in the loaded rows and formats the given raw value for that
     * column. The list must be refreshed first, or indexOf yields -1.
     */
    private Object cell(DynamicObject declare, String column, Object value) {
        int index = Host.ids(list.getRows()).indexOf(declare.getPkValue());
        return list.packageData(index, column, value).getFormatValue();
    }

    @Test
    void rowsShowTheSerialNumberAndCellsAreFormatted() {
        // The type "xyz" is not a key of the type map, so its type cell is empty and its taxtype
        // cell is "-".
        DynamicObject unknown = declare("X1", "xyz", "declared", jan, janEnd);
        open(null);
        list.refresh();
        List<DynamicObject> rows = list.getRows();
        // yjskb has a serialno, so that value replaces its billno; zzs has none and keeps "Z1".
        assertEquals("SN-9", rows.get(Host.ids(rows).indexOf(yjskb.getPkValue())).getString("billno"));
        assertEquals("Z1", rows.get(Host.ids(rows).indexOf(zzs.getPkValue())).getString("billno"));

        String name = TemplateTypeConstant.getNsrtypemap().get("zzsybnsr");
        assertEquals(name, cell(zzs, "type", "zzsybnsr"));
        // The fseq column, given 1, formats to the row's type name rather than the number.
        assertEquals(name, cell(zzs, "fseq", 1));
        assertEquals("", cell(unknown, "type", "xyz"));
        assertEquals("2026-01-01 ~ 2026-01-31", cell(zzs, "skssqq", jan));
        // The cell shows the entry's 55 at two decimals and ignores the raw value 10 passed in.
        assertEquals("55.00", cell(szys, "bqybtse", 10));
        // The taxtype cell shows "-" for FR0001 and unknown types, the type name for szys_a, and
        // passes zzs's own text through.
        assertEquals("-", cell(fr, "taxtype", "x"));
        assertEquals(TemplateTypeConstant.getNsrtypemap().get("szys_a"), cell(szys, "taxtype", "x"));
        assertEquals("-", cell(unknown, "taxtype", "x"));
        assertEquals("增值税", cell(zzs, "taxtype", "增值税"));
        int index = Host.ids(rows).indexOf(zzs.getPkValue());
        // A "normal" risk value is rendered without a link, while "high" keeps the link.
        assertEquals(List.of("riskcontent"), list.packageData(index, "riskcontent", "normal").getNoLinkKey());
        assertTrue(list.packageData(index, "riskcontent", "high").getNoLinkKey().isEmpty());
    }

    @Test
    void operationsNeedASelectionAndRefuseLockedBills() {
        open(null);
        // Submit with nothing selected stops at a tip and runs nothing.
        view.invokeOperation("submit");
        assertEquals(List.of("tip:请选择需要提交的记录。"), view.messages);

        DynamicObject user = row("bos_user", "name", "Li");
        // A bos_datalock row keyed by the bill id in string form makes audit name the locking user
        // and the billno.
        row("bos_datalock", "objectid", String.valueOf(zzs.getPkValue()), "user", user);
        list.select(zzs.getPkValue());
        view.invokeOperation("audit");
        assertEquals("tip:Li正在编辑Z1记录，请稍后再试或联系系统管理员。\r\n", view.messages.get(1));

        row("bos_datalock", "objectid", String.valueOf(ccxws.getPkValue()), "user", user);
        list.select(ccxws.getPkValue());
        view.invokeOperation("delete");
        // Deleting the locked ccxws row raises exactly one confirm, runs no operation and leaves
        // all five rows in place.
        assertEquals(1, view.confirms.size());
        assertTrue(CallLog.calls("executeOperate").isEmpty());
        assertEquals(5, Host.rows("tcvat_nsrxx").size());
    }

    @Test
    void aPaidDeclarationIsNotDeletedAndOthersAreDeletedByTheirTypesLists() {
        DynamicObject paid = declare("Z3", "zzsybnsr", "declared", jan, janEnd);
        // A pay record with paystatus "1" for this bill makes delete refuse it, and the row is
        // kept.
        row("bdtaxr_pay_record", "sbbid", String.valueOf(paid.getPkValue()), "paystatus", "1");
        open(null);
        list.select(paid.getPkValue());
        view.invokeOperation("delete");
        assertTrue(view.messages.contains("error:已缴款的申报表不能删除。"));
        assertEquals(1, Host.rows("tcvat_nsrxx", new QFilter("id", "=", paid.getPkValue())).size());

        // The selection is cleared first, or the paid bill would still be selected alongside the
        // new rows.
        list.clearSelection();
        list.select(ccxws.getPkValue(), zzs.getPkValue());
        // CallLog is reset so that only this delete's calls are counted. skip(1) then drops the
        // first recorded executeOperate, and the remaining calls route ccxws to tcret_declare_list
        // and zzs to tcvat_declare_list.
        CallLog.reset();
        view.invokeOperation("delete");
        assertEquals(List.of("tcret_declare_list=" + List.of(ccxws.getPkValue()), "tcvat_declare_list=" + List.of(zzs.getPkValue())),
                CallLog.calls("executeOperate").stream().skip(1).map(c -> c[1] + "=" + c[2]).collect(Collectors.toList()));
        assertTrue(Host.rows("tcvat_nsrxx", new QFilter("id", "in", List.of(ccxws.getPkValue(), zzs.getPkValue()))).isEmpty());
    }

    @Test
    void applyIsCheckedThenConfirmedThenRun() {
        open(null);
        list.select(zzs.getPkValue());
        view.invokeOperation("apply");
        // Apply on a declared bill is refused with an error that names its billno.
        assertEquals("error:申报表Z1已申报，不能申请延期。", view.messages.get(0));

        list.clearSelection();
        list.select(ccxws.getPkValue());
        view.invokeOperation("apply");
        // Apply on the undeclared row opens the confirm form and runs nothing until it is invoked
        // again with opreateType msgInput, which makes the second recorded call.
        assertEquals("bdtaxr_apply_confirm", lastForm());
        assertTrue(CallLog.calls("executeOperate").isEmpty());

        OperateOption option = OperateOption.create();
        option.setVariableValue("opreateType", "msgInput");
        view.invokeOperation("apply", option);
        assertEquals(List.of("apply", "tcret_declare_list", List.of(ccxws.getPkValue())), List.of(CallLog.calls("executeOperate").get(1)));
        assertTrue(view.messages.contains("success:操作成功"));
    }

    @Test
    void historyViewNeedsOneDeclarationWithHistory() {
        open(null);
        list.select(zzs.getPkValue(), ccxws.getPkValue());
        view.invokeOperation("viewhistorysbb");
        list.clearSelection();
        list.select(zzs.getPkValue());
        view.invokeOperation("viewhistorysbb");
        // Two selected rows produce one tip, and a single row without a bdtaxr_history_sbb entry
        // produces another.
        assertEquals(List.of("tip:暂不支持查看多份历史版本，请仅勾选一条申报表数据再进行查看。", "tip:此申报表无历史版本。"), view.messages);
        row("bdtaxr_history_sbb", "sbbid", zzs.getPkValue());
        view.invokeOperation("viewhistorysbb");
        // Once a history row exists, the viewer opens without any executeOperate call.
        assertEquals("bdtaxr_history_sbb_view", lastForm());
        assertTrue(CallLog.calls("executeOperate").isEmpty());
    }

    @Test
    void invalidAndRectifyAreCheckedThenAskForAReason() {
        open(null);
        // Each triple is an operation, the row it targets, and the error expected as the last
        // message.
        for (Object[] refused : new Object[][]{{"invalid", fr, "error:财务报表暂不支持“作废申报”。"},
                {"rectify", yjskb, "error:暂只支持增值税和企业所得税年报更正、作废，其它税种逐步开放中。"},
                {"invalid", ccxws, "error:申报表C1未申报，不能作废或更正。"}}) {
            list.clearSelection();
            list.select(((DynamicObject) refused[1]).getPkValue());
            view.invokeOperation((String) refused[0]);
            assertEquals(refused[2], view.messages.get(view.messages.size() - 1));
        }
        // The selection is not cleared here, so ccxws stays selected with zzs and rectify rejects
        // the two rows.
        list.select(zzs.getPkValue());
        view.invokeOperation("rectify");
        assertEquals("error:只能选择一条数据更正申报。", view.messages.get(view.messages.size() - 1));

        list.clearSelection();
        list.select(zzs.getPkValue());
        view.invokeOperation("invalid");
        // Invalid asks Yes/No, and answering Yes opens the reason input carrying the caption and
        // the bill id; no operation runs yet.
        assertEquals(MessageBoxOptions.YesNo, view.confirms.get(0).options);
        view.answerConfirm(MessageBoxResult.Yes);
        FormShowParameter reason = view.shownForms.get(0);
        assertEquals("bdtaxr_declare_msg_input", reason.getFormId());
        assertEquals("作废申报", reason.getCustomParam("customCaption"));
        assertEquals(zzs.getPkValue(), reason.getCustomParam("pkid"));
        assertTrue(CallLog.calls("executeOperate").isEmpty());
    }

    @Test
    void aFailingSubOperationGoesThroughDealFail() {
        open(null);
        list.select(zzs.getPkValue());
        // A failure message with the "fzybhz:" prefix becomes an OK/Cancel confirm with the text
        // after the prefix and callback id "apply", and records no operation result.
        FailingOperation.register("tcvat_declare_list", "fzybhz:请先申报附加税费");
        view.invokeOperation("submit");
        assertEquals("请先申报附加税费", view.confirms.get(0).message);
        assertEquals(MessageBoxOptions.OKCancel, view.confirms.get(0).options);
        assertEquals("apply", view.confirms.get(0).listener.getCallBackId());
        assertTrue(view.operationResults.isEmpty());

        // A failure message without that prefix becomes one failed operation result carrying the
        // message.
        FailingOperation.register("tcvat_declare_list", "校验失败");
        view.invokeOperation("submit");
        assertEquals(1, view.operationResults.size());
        assertEquals(false, view.operationResults.get(0).isSuccess());
        assertEquals("校验失败", view.operationResults.get(0).getMessage());
    }

    @Test
    void payAsksTheDateThenMarksDeclarationsAndPrepayBillsPaid() {
        // The prepay bill shares its id with zzs and starts with paystatus "0".
        row("tcvat_prepay_declare_bill", "id", zzs.getPkValue(), "paystatus", "0");
        open(null);
        list.select(zzs.getPkValue(), ccxws.getPkValue());
        view.invokeOperation("pay");
        FormShowParameter payDate = view.shownForms.get(0);
        assertEquals("bdtaxr_paydate_confirm", payDate.getFormId());
        Date paid = date(2026, 2, 10);
        // Closing the pay-date form with a date marks both rows paid with that date, payer "1" and
        // paytype "0", calls manualPay once with both ids, sends two MQ messages, and sets the
        // prepay bill to "1".
        view.closeShownForm(payDate, paid);

        for (DynamicObject declare : Host.rows("tcvat_nsrxx", new QFilter("id", "in", List.of(zzs.getPkValue(), ccxws.getPkValue())))) {
            assertEquals("paid", declare.getString("paystatus"));
            assertEquals(paid, declare.getDate("paydate"));
            assertEquals("1", declare.getString("payer"));
            assertEquals("0", declare.getString("paytype"));
        }
        assertEquals(List.of(zzs.getPkValue(), ccxws.getPkValue()), CallLog.calls("bdtaxr.DeferPayApplyService.manualPay").get(0)[0]);
        assertEquals(2, CallLog.calls("DeclareMQSender.sendMQ").size());
        assertEquals("1", Host.rows("tcvat_prepay_declare_bill").get(0).getString("paystatus"));

        // The "new" operation opens tam_add_confirm.
        view.invokeOperation("new");
        assertEquals("tam_add_confirm", lastForm());
    }

    @Test
    void importOffersTheListsTypesAndExportWritesOneDeclaration() throws Exception {
        open("tcvat");
        view.invokeOperation("import");
        // Import passes the tcvat app's three types to the import form as templatetypelist.
        assertEquals(List.of("zzsybnsr", "zzsxgmnsr", "zzsyjskb"), view.shownForms.get(0).getCustomParam("templatetypelist"));

        row("bdtaxr_template_main", "id", 9L, "type", "zzsybnsr", "name", "ybnsr");
        list.select(zzs.getPkValue());
        view.invokeOperation("export");
        Path file = Path.of(URI.create(view.urls.get(0)));
        // The file name joins the type name, "_", the org name and the period's year-month.
        assertEquals(TemplateTypeConstant.getNsrtypemap().get("zzsybnsr") + "_Org a2026-01.xlsx", file.getFileName().toString());
        try (InputStream in = Files.newInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            List<String> cells = new ArrayList<>();
            workbook.getSheetAt(0).forEach(r -> r.forEach(c -> cells.add(c.getStringCellValue())));
            assertTrue(cells.contains("Z1"), cells.toString());
        }
        // With templateid emptied, export still succeeds. Both exports hand hideSheets template id
        // 9, the id of the stored bdtaxr_template_main row for zzsybnsr.
        zzs.set("templateid", "");
        Host.save(zzs);
        view.invokeOperation("export");
        assertEquals(2, view.urls.size());
        assertEquals(List.of(9L, 9L), CallLog.calls("DeclareReportHideService.hideSheets").stream()
                .map(c -> ((DeclareRequestModel) c[0]).getTemplateId()).collect(Collectors.toList()));

        // A bdtaxr_template row for ccxws lets that row export as the third url.
        row("bdtaxr_template", "id", 11L, "type", "ccxws", "name", "ccxws");
        list.clearSelection();
        list.select(ccxws.getPkValue());
        view.invokeOperation("export");
        assertEquals(3, view.urls.size());

        // A zero declaration is refused, and szys, which has no template row, fails. Selecting zzs
        // without clearing leaves two rows selected, and an empty selection gets the same
        // multi-row tip.
        zzs.set("zerodeclare", true);
        Host.save(zzs);
        list.clearSelection();
        list.select(zzs.getPkValue());
        view.invokeOperation("export");
        list.clearSelection();
        list.select(szys.getPkValue());
        view.invokeOperation("export");
        list.select(zzs.getPkValue());
        view.invokeOperation("export");
        list.clearSelection();
        view.invokeOperation("export");
        assertEquals(List.of("error:当前选择的申报表为核定零申报表，不支持引出。", "error:导出失败，模板不存在。",
                "tip:暂不支持导出多份申报表，请选择一条申报记录再导出。", "tip:暂不支持导出多份申报表，请选择一条申报记录再导出。"), view.messages);
    }

    @Test
    void linksOpenTheDeclarationRiskAndHistory() {
        open(null);
        list.refresh();
        int index = Host.ids(list.getRows()).indexOf(zzs.getPkValue());
        // The period link cancels the default action and opens the declaration page with the row's
        // type. The risk and history links follow, and the third shown form carries sbbid.
        assertTrue(list.clickLink(index, "skssqq").isCancel());
        assertEquals("bdtaxr_declare_page", lastForm());
        assertEquals("zzsybnsr", view.shownForms.get(0).getCustomParam("type"));
        list.clickLink(index, "riskcontent");
        assertEquals("bdtaxr_risk_dialog", lastForm());
        list.clickLink(index, "historyversion");
        assertEquals("bdtaxr_history_sbb_view", lastForm());
        assertEquals(zzs.getPkValue(), view.shownForms.get(2).getCustomParam("sbbid"));
    }
}
