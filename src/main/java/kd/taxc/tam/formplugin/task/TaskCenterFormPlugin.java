/*
 * Drives a task-center page with a tax-declaration side and a tax-accrual side, each a
 * second-level tab container whose pages are bound to bill lists and sets of toolbar buttons.
 * initialize registers the tab, list, hyperlink, F7 and toolbar listeners, and afterCreateNewData
 * then fills in the declaration date and builds the first view. Tab switches, field changes and
 * the refresh button all go through initMainSelectTabPage. That method shows the page's buttons,
 * reloads its list through setFilter and can recompute the statistics panel. beforeDoOperation
 * handles the toolbar operations by running entity operations or dispatching jobs, then refreshes
 * the list and queues the "aysnrefreshbtn" client callback so the statistics are recomputed. State
 * is shared through the model fields declaredate, accrualdate and org and the page-cache entry
 * "lastDate".
 */
package kd.taxc.tam.formplugin.task;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.sdk.taxc.tam.TaskCenterFormServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.constant.TaxAppEnum;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclareCustomParamsHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.ProvisionHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.draft.CalcTaskClick;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.DeclareUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.exception.ThrowableHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.tam.business.job.JobDispatchFormHelper;
import kd.taxc.tam.business.task.TaskCenterFormRecalTask;
import kd.taxc.tam.business.task.TaskCenterService;
import kd.taxc.tam.common.util.DeclareCommonUtil;
import kd.taxc.tam.formplugin.draft.TamDraftListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务中心插件
 */
public class TaskCenterFormPlugin extends AbstractFormPlugin implements TabSelectListener, BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Written to only when opening a workflow chart fails or when an accrual draft has no template
     * type.
     */
    private static Log log = LogFactory.getLog(TaskCenterFormPlugin.class);
    /**
     * PAY is the payment operate key. PAYDATECONFIRM is the close-callback id of the pay-date
     * dialog opened after a successful pay operation, and DELETEVOUCHER is the accrual operate key
     * for removing vouchers.
     */
    private static final String PAY = "pay";
    private static final String PAYDATECONFIRM = "payDateConfirm";
    private static final String DELETEVOUCHER = "deletevoucher";
    /**
     * 一级tab对应的二级tab容器
     */
    private static final Map<String, String> TAP_MAP = new HashMap<String, String>() {
        {
            // Read only in tabSelected, keyed by the container that raised the event. The default
            // page is activated only when this lookup and TAP_PAGE_MAP both return a value.
            this.put("tabap1", "tabap2");
            this.put("tabap3", "tabap4");
            this.put("tabap5", "tabap6");
        }
    };
    /**
     * 一级tab对应的默认二级tab
     */
    private static final Map<String, String> TAP_PAGE_MAP = new HashMap<String, String>() {
        {
            // Keyed by the tab page the user selected; the value is the page to activate in the
            // container found through TAP_MAP. Example: selecting nssb1 in tabap1 activates nssb2
            // in tabap2, and selecting wjktabpageap in tabap3 activates wjktabpageap1 in tabap4.
            this.put("nssb1", "nssb2");
            this.put("wsstabpageap", "wsstabpageap1");// 未申报
            this.put("ssdgtabpageap", "ssdgtabpageap1");// 税收底稿
            this.put("wsbtabpageap", "wsbtabpageap1");// 未生成申报
            this.put("wjktabpageap", "wjktabpageap1");// 未缴款
            this.put("ywctabpageap", "ywctabpageap1");// 已完成
            this.put("sjjt1", "sjjt2");
            this.put("wsstabpageap2", "wsstabpageap11");
            this.put("wsbtabpageap2", "wsbtabpageap11");
            this.put("wjktabpageap2", "wjktabpageap11");
            this.put("ywctabpageap2", "ywctabpageap11");
        }
    };
    /**
     * 纳税申报二级tabPage对应的List
     */
    private static final Map<String, String> NSSB_TAP_PAGE_LIST_MAP = new HashMap<String, String>() {
        {
            // Only the values are used, in setFilter, to tell a declaration list from an accrual
            // list. Its five entries are the same as the first five entries of TAP_PAGE_LIST_MAP.
            this.put("wsstabpageap1", "billlistap");
            this.put("ssdgtabpageap1", "billlistap8");
            this.put("wsbtabpageap1", "billlistap1");
            this.put("wjktabpageap1", "billlistap2");
            this.put("ywctabpageap1", "billlistap3");
        }
    };
    /**
     * 二级tabPage对应的List
     */
    private static final Map<String, String> TAP_PAGE_LIST_MAP = new HashMap<String, String>() {
        {
            // Resolves the bill list of the current second-level page for refreshList,
            // beforeDoOperation, confirmCallBack and getNssbCurListTab(). Its values also decide
            // which lists setFilter filters at all, so a new list needs an entry here and in
            // BILLLISTAP_LIST.
            this.put("wsstabpageap1", "billlistap");// 未申报
            this.put("ssdgtabpageap1", "billlistap8");// 税收底稿
            this.put("wsbtabpageap1", "billlistap1");// 未生成申报
            this.put("wjktabpageap1", "billlistap2");//已申报
            this.put("ywctabpageap1", "billlistap3");
            this.put("wsstabpageap11", "billlistap4");
            this.put("wsbtabpageap11", "billlistap5");// 未生成台账
            this.put("wjktabpageap11", "billlistap6");// 已生成台账
            this.put("ywctabpageap11", "billlistap7");// 计提已完成
        }
    };
    /**
     * These keys double as close-callback action ids: the sync and calculation jobs are dispatched
     * with WSSSJTB, WJTSJTB or SJJS, and closedCallBack reloads billlistap when any of them
     * returns.
     */
    private static final String SJJS = "sjjs";
    private static final String AYSNREFRESHBTN = "aysnrefreshbtn";
    private static final String WSSSJTB = "wsssjtb";
    private static final String WJTSJTB = "wjtsjtb";
    private static final String APPLY = "apply";
    private static final String INVALID = "invalid";
    private static final String RECTIFY = "rectify";
    private static final String RECALDECLARE = "recaldeclare";
    private static final String DIRECTDECLARE = "btn_directdeclare";
    private static final String DIRECTPAY = "btn_directpay";
    /**
     * 二级tabPage对应的按钮
     */
    private static final Map<String, String[]> NSSB_TAP_PAGE_BTN_MAP = new HashMap<String, String[]>() {
        {
            // Also holds the accrual pages (the keys ending in "11"). changeNssbBtnShow first
            // hides the union of all these arrays and then shows only the array of the current
            // page, so a button listed here is visible only on the pages that name it.
            this.put("wsstabpageap1", new String[]{"sjjs", "wsssjtb", "declaredate"});
            this.put("ssdgtabpageap1", new String[]{"submit", "unsubmit", "audit", "unaudit", "viewflowchart", "recaldeclare", "declaredate"});
            this.put("wsbtabpageap1", new String[]{"submit", "unsubmit", "audit", "unaudit", "viewflowchart", "btn_directdeclare", "apply", "declaredate"});
            this.put("wjktabpageap1", new String[]{"viewflowchart", "cancelapply", "pay", "btn_directpay", "declaredate", "invalid", "rectify"});
            this.put("ywctabpageap1", new String[]{"viewflowchart", "cancelpay", "declaredate", "invalid", "rectify"});
            this.put("wsstabpageap11", new String[]{"sjjt", "wjtsjtb", "accrualdate"});
            this.put("wsbtabpageap11", new String[]{"submit1", "unsubmit", "audit1", "unaudit", "viewflowchart1", "baritemap", "accrualdate"});
            this.put("wjktabpageap11", new String[]{"submit1", "unsubmit", "audit1", "unaudit", "viewflowchart1", "generatevoucher", "accrualdate"});
            this.put("ywctabpageap11", new String[]{"deletevoucher", "accrualdate"});
        }
    };
    /**
     * The operate keys that beforeDoOperation handles while the nssb2 page is active; any other
     * key passes through untouched.
     */
    private static final Set<String> NSSB_ALL_ITEM_KEY = Sets.newHashSet("sjjs", "wsssjtb", "submit", "unsubmit", "audit", "unaudit",
            "viewflowchart", "recaldeclare", DIRECTDECLARE, DIRECTPAY, APPLY, "cancelapply", PAY, "cancelpay", INVALID, RECTIFY);

    /**
     * The subset that runs as an entity operation through doDraftBtn or doNssbBtn, depending on
     * whether the tax-draft page is current.
     */
    private static final Set<String> NSSB_OPER_KEY = Sets.newHashSet("sjjs", "submit", "unsubmit", "audit", "unaudit",
            APPLY, "cancelapply", PAY, "cancelpay", INVALID, RECTIFY);

    /**
     * The operate keys that beforeDoOperation handles while the sjjt2 page is active.
     */
    private static final Set<String> SJJT_ALL_ITEM_KEY = Sets.newHashSet("sjjt", "wjtsjtb","submit", "unsubmit", "audit", "unaudit",
            "newjtd", "generatevoucher", "viewflowchart",DELETEVOUCHER);

    /**
     * The subset executed through OperationServiceHelper on the accrual pages wsbtabpageap11,
     * wjktabpageap11 and ywctabpageap11.
     */
    private static final Set<String> SJJT_OPER_KEY =Sets.newHashSet("submit", "unsubmit", "audit", "unaudit", "newjtd", "generatevoucher", DELETEVOUCHER);;

    /**
     * Every tab container that register subscribes to, so tabSelected receives events from all of
     * them.
     */
    private static final Set<String> TABAP_LIST = Sets.newHashSet("tabap1", "tabap2", "tabap3", "tabap4", "tabap5", "tabap6");
    /**
     * Every list that gets the packageData and hyperlink listeners in register. All but the
     * current list start out with a filter that matches nothing.
     */
    private static final Set<String> BILLLISTAP_LIST = Sets.newHashSet("billlistap", "billlistap1", "billlistap2", "billlistap3",
            "billlistap4", "billlistap5", "billlistap6", "billlistap7", "billlistap8");

    /**
     * Source of the rows that are counted and filtered for the declaration side.
     */
    private static final String BDTAXR_TAXABLE_LISTING = "bdtaxr_taxable_listing";
    /**
     * Default accrual draft main table in provisionDraftHyperLinkClick, used when the source
     * entity type matches no MultiTableEnum entry.
     */
    private static final String DECLARE_MAIN_TSD = "tpo_declare_main_tsd";

    @Override
    public void initialize() {
        super.initialize();
        // Listeners are attached on every initialize, before any data exists, so list filters
        // added later in refreshList stack on top of these registrations.
        register();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults the declaration period to the current month, so the first list load and the
        // statistics have a date to filter on.
        getModel().setValue("declaredate", new Date());
        // Caches the first day of that month as text; propertyChanged compares against it when
        // declaredate changes.
        getPageCache().put("lastDate", DateUtils.format(getDeclareDate()));
        // An empty key means the declaration container tabap4, so opening the page loads the
        // current declaration list and computes the declaration statistics.
        initMainSelectTabPage("", true);
    }

    /**
     * Refreshes the buttons and list of the current page in the given container, then recomputes
     * statistics only when isCalculate is true. An empty key or tabap4 selects the declaration
     * statistics, tabap6 selects the accrual statistics, and any other key computes nothing.
     */
    public void initMainSelectTabPage(String tabPageKey, boolean isCalculate) {
        initSelectTabPage(tabPageKey);
        if (!isCalculate) {
            return;
        }
        if (ObjectUtils.isEmpty(tabPageKey) || "tabap4".equalsIgnoreCase(tabPageKey)) {
            this.calcNssbStat();
        } else if ("tabap6".equalsIgnoreCase(tabPageKey)) {
            // 所属日期
            Date startDate = getJtDate();
            Date endDate = DateUtils.getLastDateOfMonth(startDate);
            // 企业列表
            this.calcSjjtStat(this.getOrgList(), startDate, endDate);
        }
    }

    /**
     * 初始化二级切换页签
     */
    public void initSelectTabPage(String tabPageKey) {
        // Despite the name this reads whichever container is passed, tabap6 included; a blank key
        // falls back to tabap4. The result is a page key, which both following calls map through
        // their own tables.
        String nssbCurTab = getNssbCurListTab(tabPageKey);
        this.changeNssbBtnShow(nssbCurTab);
        this.refreshList(nssbCurTab);
    }

    /**
     * Runs as each bill list's filter listener before it loads. Lists outside TAP_PAGE_LIST_MAP
     * are left alone. Declaration lists are filtered on the first day of the declaration month and
     * accrual lists on the accrual month range. When the date they need is empty, the always-false
     * filter "1 != 1" makes the list show nothing.
     */
    public void setFilter(SetFilterEvent e) {
        BillList billList = (BillList) e.getSource();
        Date declareDate = getDeclareDate();
        Date startDate = getJtDate();
        Date endDate = DateUtils.getLastDateOfMonth(startDate);
        String listKey = billList.getKey();
        if (TAP_PAGE_LIST_MAP.values().contains(listKey)) {
            List<Long> orgList = this.getOrgList();
            List<QFilter> qFilters = e.getQFilters();
            if (NSSB_TAP_PAGE_LIST_MAP.values().contains(listKey)) {
                if (declareDate != null) {
                    // The not-yet-declared list filters taxable-listing fields directly: rows with
                    // declarestatus nodata for the default tax system and area group, with
                    // category xfsjfj excluded.
                    if ("billlistap".equals(listKey)) {
                        QFilter qFilter = new QFilter("org", "in", orgList)
                                .and("month", "=", declareDate).and("declarestatus", "=", "nodata")
                                .and("taxationsys", "=", RuleFetchConstant.DEFALUT_TAXSYSTEM)
                                .and("taxareagroup", "=", RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                                .and("sbbcategory", "!=", "xfsjfj");
                        qFilters.add(qFilter);
                    } else if ("billlistap8".equals(listKey)) {
                        doAddSsdgFilter(declareDate, orgList, qFilters);
                    } else {
                        // The three remaining lists are filtered in two steps: first the distinct
                        // non-blank declaration numbers (sbbno) are collected from that month's
                        // taxable listings, then each list keeps the bills whose billno is in that
                        // set and whose status matches the list.
                        QFilter qFilter = new QFilter("org", "in", orgList)
                                .and("month", "=", declareDate).and(QFilter.isNotNull("sbbno"))
                                .and("taxationsys", "=", RuleFetchConstant.DEFALUT_TAXSYSTEM)
                                .and("taxareagroup", "=", RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                                .and("sbbcategory", "!=", "xfsjfj");
                        DynamicObjectCollection taxableListing = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING, "org,skssqq,skssqz,id,templatetype,sbbno",
                                qFilter.toArray());
                        Set<String> sbbnos = taxableListing.stream().filter(row -> StringUtil.isNotBlank(row.getString("sbbno"))).map(row -> row.getString("sbbno")).collect(Collectors.toSet());
                        if ("billlistap1".equals(listKey)) {
                            // 未生成申报-筛选其他节点
                            QFilter sbQFilter = new QFilter("org", "in", orgList).and("billno", "in", sbbnos).and("declarestatus", "!=", "declared");
                            qFilters.add(sbQFilter);
                        }
                        if ("billlistap2".equals(listKey)) {
                            // 已申报-筛选其他节点
                            QFilter sbQFilter = new QFilter("org", "in", orgList).and("declarestatus", "=", "declared").and("billno", "in", sbbnos)
                                    .and("paystatus", "not in", new String[]{"paid", "nopay", "partpaid"});
                            qFilters.add(sbQFilter);
                        }
                        if ("billlistap3".equals(listKey)) {
                            // 已完成
                            QFilter sbQFilter = new QFilter("org", "in", orgList).and("billno", "in", sbbnos)
                                    .and("paystatus", "in", new String[]{"paid", "nopay", "partpaid"});
                            qFilters.add(sbQFilter);
                        }
                    }

                } else {
                    // With no declaration date, the always-false condition empties the list
                    // instead of showing every period.
                    qFilters.add(QFilter.of("1 != 1"));
                }
            } else {
                if (startDate != null) {
                    // The accrual lists take their filter rules from TaskCenterService for the
                    // month range worked out above.
                    TaskCenterService.setSjjtListFilter(listKey, orgList, startDate, endDate, qFilters);
                } else {
                    qFilters.add(QFilter.of("1 != 1"));
                }
            }
        }
    }

    /**
     * Limits the tax-draft list to drafts referenced by that month's taxable listings whose
     * draftstatus is neither noneed nor nodata. Unlike the declaration filters, sbbcategory is not
     * checked here. Rows with a blank draftno add nothing to the billno set.
     */
    private void doAddSsdgFilter(Date declareDate, List<Long> orgList, List<QFilter> qFilters) {
        QFilter qFilter = new QFilter("org", "in", orgList)
                .and("month", "=", declareDate).and("draftstatus", "not in", Arrays.asList("noneed", "nodata"))
                .and("taxationsys", "=", RuleFetchConstant.DEFALUT_TAXSYSTEM)
                .and("taxareagroup", "=", RuleFetchConstant.DEFALUT_TAXAREAGROUP);
        DynamicObjectCollection taxableListing = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING, "org,skssqq,skssqz,id,templatetype,draftno",
                qFilter.toArray());
        Set<String> draftnos = taxableListing.stream().filter(row -> StringUtil.isNotBlank(row.getString("draftno"))).map(row -> row.getString("draftno")).collect(Collectors.toSet());
        QFilter draftnoQFilter = new QFilter("billno", "in", draftnos);
        qFilters.add(draftnoQFilter);
    }

    /**
     * Activates the mapped default page, then reloads the declaration or accrual side that the
     * event belongs to. Statistics are recomputed only when the event comes from tabap2, that is
     * when the user switches between the two sides; changing a page inside tabap4 or tabap6 only
     * reloads the list.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // 当前页签
        Tab source = (Tab) tabSelectEvent.getSource();
        // 一级页签key
        String tabKey = source.getKey();
        // 二级页签key
        String tabPageKey = tabSelectEvent.getTabKey();
        String targetKey = TAP_MAP.get(tabKey);
        String targetPageKey = TAP_PAGE_MAP.get(tabPageKey);
        if (StringUtil.isNotEmpty(targetKey) && StringUtil.isNotEmpty(targetPageKey)) {
            ((Tab) getControl(targetKey)).activeTab(targetPageKey);
        }
        boolean isCalculate = false;
        // Example: selecting nssb2 in tabap2 goes to the else branch, while selecting sjjt2 in
        // tabap2 or any page of tabap6 goes into the inner branch. A selection in tabap1, tabap3
        // or tabap5 matches neither test, so apart from the page activation above nothing else
        // happens here.
        if (!"nssb2".equals(tabPageKey) && !"tabap4".equals(tabKey)) {
            if ("sjjt2".equals(tabPageKey) || "tabap6".equals(tabKey)) {
                if ("tabap2".equals(tabKey)) {
                    // The accrual side needs a date before its filters and statistics can use it,
                    // so an empty accrual date is set to today when the user first opens that
                    // side.
                    if (getModel().getValue("accrualdate") == null) {
                        getModel().setValue("accrualdate", new Date());
                    }
                    tabKey = "tabap6";
                    isCalculate = true;
                }
                this.initMainSelectTabPage(tabKey, isCalculate);
            }
        } else {
            // Same defaulting for the declaration side, so switching back after the date was
            // cleared still shows data.
            if (this.getModel().getValue("declaredate") == null) {
                getModel().setValue("declaredate", new Date());
            }
            if ("tabap2".equals(tabKey)) {
                isCalculate = true;
                tabKey = "tabap4";
            }
            this.initMainSelectTabPage(tabKey, isCalculate);
        }
    }

    /**
     * 获得当前展开的页签
     */
    public String getNssbCurListTab(String tabKey) {
        if (StringUtil.isBlank(tabKey)) {
            tabKey = "tabap4";
        }
        Tab source = (Tab) getView().getControl(tabKey);
        return source.getCurrentTab();
    }

    /**
     * 获得当前展开的页签
     */
    public String getSjjtCurListTab(String tabKey) {
        if (StringUtil.isBlank(tabKey)) {
            tabKey = "tabap6";
        }
        Tab source = (Tab) getView().getControl(tabKey);
        return source.getCurrentTab();
    }

    /**
     * Formats list cells by column key. The part after the known prefix is a suffix that lets
     * repeated columns in different lists read their own fields: column "skssqq2" shows skssqq2 to
     * skssqz2 in the current user's date format. A column starting with "type" never reaches the
     * later branches.
     */
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String columnDescKey = columnDesc.getKey();
        if (columnDescKey.startsWith("type")) {
            String suffix = columnDescKey.replace("type", "");
            String type = data.getString("type" + suffix);
            // Template type codes are shown through the taxpayer-type map; an unknown code is
            // shown as an empty cell.
            e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
        } else if (columnDescKey.contains("skssqq")) {
            String suffix = columnDescKey.replace("skssqq", "");
            String date = DateUtils.getStartToEndDate(data.getDate("skssqq" + suffix), data.getDate("skssqz" + suffix), InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        } else if (columnDescKey.contains("riskcontent")) {
            String suffix = columnDescKey.replace("riskcontent", "");
            // The raw value is compared before formatting, so only a cell whose value is exactly
            // "normal" loses its hyperlink.
            if ("normal".equals(e.getFormatValue())) {
                // 风险为“正常”时不显示超链接
                e.getNoLinkKey().add("riskcontent" + suffix);
            }
        } else if (columnDescKey.startsWith("startdate")) {
            String suffix = columnDescKey.replace("startdate", "");
            String date = DateUtils.getStartToEndDate(data.getDate("startdate" + suffix), data.getDate("enddate" + suffix), InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        }
    }

    /**
     * Registered only on billlistap8, so the tax-draft list builds its data provider the same way
     * TamDraftListPlugin does.
     */
    private void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        new TamDraftListPlugin().beforeCreateListDataProvider(args);
    }

    /**
     * 切换按钮显示
     */
    private void changeNssbBtnShow(String tabPageKey) {
        // Every key in every array is hidden first; a page that is not in the map therefore ends
        // up with none of these buttons visible.
        String[] keys = NSSB_TAP_PAGE_BTN_MAP.values().stream().flatMap(row -> Arrays.stream(row)).toArray(String[]::new);
        this.getView().setVisible(Boolean.FALSE, keys);
        if (NSSB_TAP_PAGE_BTN_MAP.containsKey(tabPageKey)) {
            this.getView().setVisible(Boolean.TRUE, NSSB_TAP_PAGE_BTN_MAP.get(tabPageKey));
        }
        // 隐藏币别字段
        this.getView().setVisible(Boolean.FALSE, new String[]{"currencyfield"});
    }

    /**
     * Maps a page key to its list, and does nothing for pages that have no list. Clearing the
     * data-permission filters also removes the id = -1 placeholder that register put on lists not
     * shown at start, which is what lets those lists load. Adding setFilter then gives the list
     * its period filter.
     */
    private void refreshList(String tabPageKey) {
        String listKey = TAP_PAGE_LIST_MAP.get(tabPageKey);
        if (StringUtil.isNotEmpty(listKey)) {
            // 刷新当前列表
            BillList billlistap = getView().getControl(listKey);
            billlistap.clearSelection();
            if (ObjectUtils.isNotEmpty(billlistap.getDataPermQFilters())) {
                billlistap.getDataPermQFilters().clear();
            }
            // 处理所属期间
            billlistap.addSetFilterListener(this::setFilter);
            billlistap.refresh();
        }
    }

    /**
     * Reacts to any field change according to the first-level tab, not to which field changed. On
     * nssb1 the declaration list and statistics are rebuilt; on sjjt1 the accrual side is.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        String tabap1 = ((Tab) getControl("tabap1")).getCurrentTab();
        if ("nssb1".equals(tabap1)) {
            if ("declaredate".equals(key)) {
                String lastDate = getPageCache().get("lastDate");
                Date declareDate = getDeclareDate();
                // The cache records the text "null" when the date is cleared, so a later change
                // back to a real date is still seen as a change.
                if (!Objects.equals(DateUtils.format(declareDate), lastDate)) {
                    getPageCache().put("lastDate", declareDate != null ? DateUtils.format(declareDate) : "null");
                }
            }
            initMainSelectTabPage("", true);
        }
        if ("sjjt1".equals(tabap1)) {
            this.initMainSelectTabPage("tabap6", true);
        }
    }

    /**
     * 纳税申报统计
     */
    private void calcNssbStat() {
        Date declareDate = getDeclareDate();
        List<Long> orgList = this.getOrgList();
        long nsztsl = orgList.size();
        long sbbsl = 0;
        long wss = 0;
        long yss = 0;
        long wjk = 0;
        long ywc = 0;
        // 已申报且无需缴款的数量
        long wxjk = 0;
        BigDecimal yjnsj = BigDecimal.ZERO;
        BigDecimal sswcl = BigDecimal.ZERO;
        // 缴款完成率
        BigDecimal jkwcl = BigDecimal.ZERO;
        if (declareDate != null) {
            DynamicObjectCollection taxableList = getTaxableListByCondition(orgList, declareDate);
            // 查询应申报统计条数
            QFilter qFilter1 = new QFilter("org", "in", orgList)
                    .and("month", "=", declareDate).and(QFilter.isNotNull("sbbno"))
                    .and("taxationsys", "=", RuleFetchConstant.DEFALUT_TAXSYSTEM)
                    .and("taxareagroup", "=", RuleFetchConstant.DEFALUT_TAXAREAGROUP).and("sbbcategory", "!=", "xfsjfj");
            QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING, "sbbno",
                    qFilter1.toArray());
            // 处理申报单去重
            // 去重后的申报单编号
            Set<String> sbbnos = new HashSet<>(12);
            // 重复的申报单（申报单编号:重复次数）
            Map<String, Long> duplicatesMap = new HashMap<>(16);
            for (DynamicObject taxable : taxableList) {
                String sbbno = taxable.getString("sbbno");
                if (StringUtil.isBlank(sbbno)) {
                    continue;
                }
                // Set.add returns true only on the first sighting, so only repeats reach the
                // duplicate counter.
                if (sbbnos.add(sbbno)) {
                    continue;
                }
                if (!duplicatesMap.containsKey(sbbno)) {
                    duplicatesMap.put(sbbno, 0L);
                }
                duplicatesMap.put(sbbno, duplicatesMap.get(sbbno) + 1);
            }
            // Each distinct form is loaded once; duplicatesMap then restores the per-row count. If
            // two listing rows share paid form A, ywc grows by 1 + 1 = 2.
            QFilter sbQFilter = new QFilter("org", "in", orgList)
                    .and("billno", "in", sbbnos);
            DynamicObjectCollection sbbs = QueryServiceHelper.query("tcvat_nsrxx", "billno,org,skssqq,skssqz,declarestatus,type,paystatus,bqybtse", sbQFilter.toArray());
            // sbbsl counts all listing rows, including those without a declaration number, and yss
            // is whatever is not nodata.
            sbbsl = taxableList.size();
            wss = taxableList.stream().filter(row -> Objects.equals(row.getString("declarestatus"), "nodata")).count();
            yss = sbbsl - wss;
            wjk = 0;
            ywc = 0;
            yjnsj = new BigDecimal(0).setScale(10);
            HashSet<String> payStatSet = Sets.newHashSet("paid", "partpaid");
            for (DynamicObject sbb : sbbs) {
                BigDecimal bqybtse = sbb.getBigDecimal("bqybtse");
                // Only positive amounts due are summed into the total, so refund or zero results
                // do not lower it.
                if (bqybtse.compareTo(BigDecimal.ZERO) > 0) {
                    yjnsj = yjnsj.add(bqybtse);
                }
                String declarestatus = sbb.getString("declarestatus");
                String paystatus = sbb.getString("paystatus");
                // Payment state is checked first: a paid or partly paid form counts as finished
                // whatever its declare status. Declared forms then split into unpaid and
                // no-payment-needed.
                if (payStatSet.contains(paystatus)) {
                    ywc += 1;
                    // 计算重复的底稿
                    if (duplicatesMap.containsKey(sbb.getString("billno"))) {
                        ywc += duplicatesMap.get(sbb.getString("billno"));
                    }
                } else if ("declared".equalsIgnoreCase(declarestatus) && !"nopay".equals(paystatus)) {
                    wjk += 1;
                    if (duplicatesMap.containsKey(sbb.getString("billno"))) {
                        wjk += duplicatesMap.get(sbb.getString("billno"));
                    }
                } else if ("declared".equalsIgnoreCase(declarestatus) && "nopay".equals(paystatus)) {
                    wxjk += 1;
                    if (duplicatesMap.containsKey(sbb.getString("billno"))) {
                        wxjk += duplicatesMap.get(sbb.getString("billno"));
                    }
                }
            }
            // 应申报数量为0，则申报完成率也为0
            sswcl = sbbsl == 0 ? BigDecimal.ZERO : new BigDecimal(yss).divide(new BigDecimal(sbbsl), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            // 缴款完成率=已完成/(应申报数-无需缴款数)
            jkwcl = sbbsl == 0 || sbbsl - wxjk <= 0 ? BigDecimal.ZERO : new BigDecimal(ywc).divide(new BigDecimal(sbbsl - wxjk), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
        }
        getModel().setValue("nsztsl", nsztsl);
        getModel().setValue("sbbsl", sbbsl);
        getModel().setValue("wss", wss);
        getModel().setValue("yss", yss);
        // The paid count is stored in the field yjk, and the sum of tax due is stored rounded to
        // two places in yjznj.
        getModel().setValue("yjk", ywc);
        getModel().setValue("wjk", wjk);
        getModel().setValue("yjznj", yjnsj.setScale(2, RoundingMode.HALF_UP));
        ProgressBar progressbarap1 = getView().getControl("progressbarap1");
        // Declaration rate = yss / sbbsl, divided to 2 places rounding half-up, then
        // times 100. The bar takes the integer part, e.g. 2 of 3 gives 0.67 and then 67. With
        // sbbsl = 0 the rate stays 0.
        progressbarap1.setPercent(sswcl.intValue());
        ProgressBar progressbarap = getView().getControl("progressbarap");
        // Payment completion bar, integer part of jkwcl.
        progressbarap.setPercent(jkwcl.intValue());
    }

    /**
     * Handles the callback queued with addClientCallBack after operations and dialogs. Both
     * statistics panels are recomputed, whatever tab is showing.
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // 前端显示统计
        if ("aysnrefreshbtn".equals(e.getName())) {
            this.calcNssbStat();
            List<Long> orgList = this.getOrgList();
            Date startDate = getJtDate();
            Date endDate = DateUtils.getLastDateOfMonth(startDate);
            this.calcSjjtStat(orgList, startDate, endDate);
        }
    }

    /**
     * Same period, tax system, area group and category conditions as the declaration list filters,
     * but without requiring sbbno. Rows lacking a declaration number are therefore included in the
     * statistics row count.
     */
    private DynamicObjectCollection getTaxableListByCondition(List<Long> orgList, Date declareDate) {
        QFilter qFilter = new QFilter("org", "in", orgList)
                .and("month", "=", declareDate)
                .and("taxationsys", "=", RuleFetchConstant.DEFALUT_TAXSYSTEM)
                .and("taxareagroup", "=", RuleFetchConstant.DEFALUT_TAXAREAGROUP).and("sbbcategory", "!=", "xfsjfj");
        return QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING, "id,org,skssqq,skssqz,paystatus,"
                        + "declarestatus,taxcatetory,taxauthority,sbbcategory,dgcategory,draftstatus,sbbno,"
                        + "month,modifytime,templatetype,templateid,deadline",
                qFilter.toArray());
    }

    /**
     * 税金计提统计
     */
    private void calcSjjtStat(List<Long> orgList, Date startDate, Date endDate) {
        // The service returns every figure in one map; the two progress values are read as text
        // and parsed to int, so a missing key reaches parseInt as "null" and is rejected with
        // NumberFormatException.
        Map<String, Object> values = TaskCenterService.calcSjjtStat(orgList, startDate, endDate);
        getModel().setValue("nsztsl2", values.get("nsztsl2"));
        getModel().setValue("jtdgsl", values.get("jtdgsl"));

        ProgressBar jtwcl = getView().getControl("jtwcl");
        jtwcl.setPercent(Integer.parseInt(String.valueOf(values.get("jtwcl"))));

        getModel().setValue("yjt", values.get("yjt"));
        getModel().setValue("wjt", values.get("wjt"));
        ProgressBar rzwcl = getView().getControl("rzwcl");
        rzwcl.setPercent(Integer.parseInt(String.valueOf(values.get("rzwcl"))));

        getModel().setValue("yrz", values.get("yrz"));
        getModel().setValue("wrz", values.get("wrz"));

        getModel().setValue("yjtsj", values.get("yjtsj"));
    }

    /**
     * All declaration filters compare month against the first day of the chosen month; null means
     * the date field is empty.
     */
    private Date getDeclareDate() {
        Date declaredate = (Date) getModel().getValue("declaredate");
        if (declaredate != null) {
            return DateUtils.getFirstDateOfMonth(declaredate);
        }
        return null;
    }

    /**
     * Same first-of-month rule for the accrual date; also used as the start of the accrual range.
     */
    private Date getJtDate() {
        Date accrualdate = (Date) getModel().getValue("accrualdate");
        if (accrualdate != null) {
            return DateUtils.getFirstDateOfMonth(accrualdate);
        }
        return null;
    }

    /**
     * Uses the organizations picked in the multi-select org field. With none picked, it falls back
     * to the organizations the user may access in this app, narrowed to taxpayer organizations,
     * using the same permission item as beforeF7Select. If the user has neither full nor partial
     * access the list stays empty. The result passes through
     * TaskCenterFormServiceHelper.processOrgList, which returns the list actually used.
     */
    public List<Long> getOrgList() {
        MulBasedataDynamicObjectCollection org = (MulBasedataDynamicObjectCollection) getModel().getValue("org");
        List<Long> orgList = new ArrayList<>(12);
        if (EmptyCheckUtils.isNotEmpty(org)) {
            orgList.addAll(org.stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList()));
        } else {
            // 获取有权限的税务机构，选择范围限制为纳税组织的
            String entityId = getView().getEntityId();
            HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs(TaxAppEnum.TAM.getAppid(), entityId, "47150e89000000ac");
            if (!permOrgResult.hasAllOrgPerm()) {
                if (EmptyCheckUtils.isNotEmpty(permOrgResult.getHasPermOrgs())) {
                    List<Long> permorgList = permOrgResult.getHasPermOrgs();
                    orgList.addAll(TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(permorgList).getData());
                }
            } else {
                TaxResult<List<Long>> allOrg = ViewDataServiceHelper.getAllOrg();
                orgList.addAll(TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(allOrg.getData()).getData());
            }
        }
        orgList = TaskCenterFormServiceHelper.processOrgList(getModel(), orgList);
        return orgList;
    }

    /**
     * Pay runs in two steps: doNssbBtn executes the pay operation and opens the pay-date dialog,
     * and its close lands here. A null date means the dialog was closed without a choice, and
     * nothing is paid. Otherwise the rows selected in the unpaid list are paid with that date, and
     * the list and statistics are refreshed.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals(PAYDATECONFIRM)) {
            Date payDate = (Date) closedCallBackEvent.getReturnData();
            if (payDate == null) {
                return;
            }
            BillList billList = getView().getControl("billlistap2");
            ListSelectedRowCollection list = billList.getSelectedRows();
            DeclareCommonUtil.pay(billList, list.getPrimaryKeyValues(), payDate, getPageCache(), getView());
            billList.clearSelection();
            billList.refresh();
            this.getView().addClientCallBack(AYSNREFRESHBTN);
        } else if (actionId.equals(WSSSJTB) || actionId.equals(WJTSJTB) || actionId.equals("sjjs")) {
            BillList billList = getView().getControl("billlistap");
            billList.clearSelection();
            billList.refresh();
        }
        if (actionId.equals("taskcloseback")) {
            handlerRecalTaskCloseBack(closedCallBackEvent);
        }
    }

    /**
     * Reads the job form's return map; when the "taskinfo" JSON says the task has ended, any
     * "message" in the task's data JSON is shown. A null return exits before the refresh, while a
     * return that is not a map still refreshes the draft list.
     */
    private void handlerRecalTaskCloseBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map) {
            Map<String, Object> result = (Map) returnData;
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String) result.get("taskinfo");
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        Map<String, String> customs = SerializationUtils.fromJsonString(data, Map.class);
                        String message = customs.get("message");
                        if (StringUtil.isNotEmpty(message)) {
                            getView().showMessage(message);
                        }
                    }
                }
            }
        }
        // 刷新列表
        this.getView().updateView("billlistap8");
    }

    /**
     * Continues invalidation or rectification after the confirm raised by beforeDoInvalid, whose
     * callback id is the operate key. On Yes it opens the reason-input form. The form is given the
     * caption, the operation type as inputType and the first selected row of the current
     * declaration list. beforeDoInvalid already required exactly one distinct row.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if ("invalid".equals(event.getCallBackId()) || "rectify".equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                Map<String, Object> customParams = new HashMap<>();
                String keyStr = "invalid".equals(event.getCallBackId()) ? ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam") : ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam");
                customParams.put("customCaption", String.format(ResManager.loadKDString("%s申报", "TamDeclareListPlugin_23", "taxc-tam"), keyStr));
                // 透传操作类型（invalid、rectify）
                customParams.put("inputType", event.getCallBackId());
                // 默认选中单一的一条数据
                String nssbCurListTab = getNssbCurListTab("");
                String listKey = TAP_PAGE_LIST_MAP.getOrDefault(nssbCurListTab, "");
                BillList billlist = getControl(listKey);
                ListSelectedRowCollection list = billlist.getSelectedRows();
                Object[] pkIds = list.getPrimaryKeyValues();
                customParams.put("pkid", pkIds[0]);
                PageShowCommon.showForm(ShowType.Modal, "bdtaxr_declare_msg_input", getView(), customParams, this);
            }
        }
    }

    /**
     * Intercepts toolbar operations by the active page in tabap2. On the declaration side: direct
     * declare and direct pay return at once, data sync needs no selection, and everything else
     * needs at least one selected row. After that come calculation jobs, flowcharts,
     * recalculation, and draft or declaration-bill operations.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // 获取当前的操作
        EntityOperate toolbar = (EntityOperate) evt.getSource();
        String itemKey = toolbar.getOperateKey();
        Tab source = getView().getControl("tabap2");
        String currentTab = source.getCurrentTab();
        if (currentTab.contains("nssb2") && NSSB_ALL_ITEM_KEY.contains(itemKey)) {
            // 依次根据当前展开的二级页签，处理对应的业务场景
            String nssbCurListTab = getNssbCurListTab("");
            String listKey = TAP_PAGE_LIST_MAP.getOrDefault(nssbCurListTab, "");
            // A page without a list gives an empty key; nothing is handled then.
            if (StringUtil.isBlank(listKey)) {
                return;
            }

            // 直接申报 直接缴款本节点在详情操作,此处只做刷新动作
            if (DIRECTDECLARE.equals(itemKey) || DIRECTPAY.equals(itemKey)) {
                return;
            }

            Date declareDate = getDeclareDate();
            // Data sync covers the whole organization list for the month, so it runs without a
            // selection; closedCallBack reloads billlistap when the job form closes.
            if (WSSSJTB.equals(itemKey) && declareDate != null) {
                // 数据同步
                List<Long> orgList = this.getOrgList();
                JobDispatchFormHelper.sendSjtbTaskMsg(orgList, declareDate, this.getView(), WSSSJTB, TaskCenterFormPlugin.class.getName());
                return;
            }
            BillList billlistap = getView().getControl(listKey);
            ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskCenterFormPlugin_05", "taxc-tam"));
                return;
            }
            // Loads the full listing rows for the selected ids, converts them to DTOs and
            // dispatches the tax calculation job with callback id SJJS.
            if (SJJS.equals(itemKey) && declareDate != null) {
                // 税金计算
                DynamicObjectCollection taxableList = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING, "id,org,skssqq,skssqz,paystatus,"
                                + "declarestatus,taxcatetory,taxauthority,sbbcategory,dgcategory,draftstatus,sbbno,"
                                + "month,modifytime,templatetype,templateid,deadline",
                        new QFilter("id", "in", selectedRows.getPrimaryKeyValues()).toArray());
                List<TaxableListDto> taxableListDtos = taxableList.stream().map(row -> TaxableListDto.getInstanceFromOrm(row)).collect(Collectors.toList());
                JobDispatchFormHelper.sendSjjsTaskMsg(taxableListDtos, declareDate, this.getView(), SJJS, TaskCenterFormPlugin.class.getName());
            } else if ("viewflowchart".equals(itemKey)) {
                // Distinct primary keys are counted, so several rows of one bill still count as
                // one selection.
                Set<Object> collect = selectedRows.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toSet());
                if (collect.size() > 1) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您选择了“%s”行数据。", "TaskCenterFormPlugin_06", "taxc-tam"), collect.size()));
                    return;
                }
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                try {
                    // Any failure is treated as the bill not being in a workflow; it is logged and
                    // the user sees a notification instead of an exception.
                    WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), selectedRows.get(0).getPrimaryKeyValue(), openStyle);
                } catch (Exception e) {
                    log.error(ThrowableHelper.toString(e));
                    this.getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。", "TaskCenterFormPlugin_07", "taxc-tam"));
                }
            } else if (RECALDECLARE.equals(itemKey)) {
                doRecalDeclareBtn(itemKey, selectedRows);
            } else if (NSSB_OPER_KEY.contains(itemKey)) {
                // On the tax-draft page the key runs against tam_draft_bill; on every other
                // declaration page it runs against tam_declare_bill. A true return means failure
                // or that a dialog took over, so the refresh below is skipped.
                if ("ssdgtabpageap1".equals(nssbCurListTab)) {
                    if (doDraftBtn(itemKey, selectedRows)) {
                        return;
                    }
                } else {
                    if (doNssbBtn(evt, itemKey, selectedRows)) {
                        return;
                    }
                }
            }
            //还原清除选择项
            billlistap.clearSelection();
            // 刷新列表
            billlistap.clearSelection();
            // Same reload steps as refreshList(String): the permission filters are cleared and the
            // period filter is added again before refresh, so the list shows the changed rows for
            // the current period.
            if (ObjectUtils.isNotEmpty(billlistap.getDataPermQFilters())) {
                billlistap.getDataPermQFilters().clear();
            }
            // 处理所属期间
            billlistap.addSetFilterListener(this::setFilter);
            billlistap.refresh();
        }

        // The accrual branch follows the same outline but reads the accrual container and the
        // accrual date.
        if (currentTab.contains("sjjt2") && SJJT_ALL_ITEM_KEY.contains(itemKey)) {
            // 依次根据当前展开的二级页签，处理对应的业务场景
            String nssbCurListTab = getSjjtCurListTab("");
            String listKey = TAP_PAGE_LIST_MAP.getOrDefault(nssbCurListTab, "");
            if (StringUtil.isBlank(listKey)) {
                return;
            }

            Date declareDate = getJtDate();
            // Accrual sync covers the whole organization list for the accrual month and is
            // dispatched with callback id WJTSJTB.
            if (WJTSJTB.equals(itemKey) && declareDate != null) {
                // 数据同步
                List<Long> orgList = this.getOrgList();
                JobDispatchFormHelper.sendJTSjtbTaskMsg(orgList, declareDate, this.getView(), WJTSJTB, TaskCenterFormPlugin.class.getName());
                return;
            }
            BillList billlistap = getView().getControl(listKey);
            ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskCenterFormPlugin_05", "taxc-tam"));
                return;
            }
            Date jtDate = getJtDate();
            if ("sjjt".equals(itemKey)) {
                // The accrual is computed for the selected ids; refreshList(String, BillList) then
                // reloads the list and queues the statistics refresh.
                TaskCenterService.doSjjt(selectedRows.getPrimaryKeyValues(), jtDate, this.getView());
                this.refreshList(itemKey, billlistap);
                return;
            }
            if (SJJT_OPER_KEY.contains(itemKey)) {
                // 获取按钮标识
                String operationKey = itemKey;
                if (itemKey.endsWith("1")) {
                    operationKey = itemKey.substring(0, itemKey.length() - 1);
                }
                // On the page where no accrual has been generated yet, the operation runs on
                // tam_declare_main_tsd records; newjtd also passes source = tam_task_center_stat
                // in the options. message is never filled, so on success only the success notice
                // appears.
                if ("wsbtabpageap11".equals(nssbCurListTab)) {
                    DynamicObject[] sbbs = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType("tam_declare_main_tsd"));
                    OperateOption op = OperateOption.create();
                    String message = "";
                    if ("newjtd".equals(operationKey)) {
                        op.setVariableValue("source", "tam_task_center_stat");
                    }
                    OperationResult result = OperationServiceHelper.executeOperate(
                            operationKey,
                            "tam_declare_main_tsd", sbbs, op);
                    if (!result.isSuccess()) {
                        this.getView().showOperationResult(result);
                    } else {
                        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(message)) {
                            this.getView().showTipNotification(message);
                        }
                        this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam"));
                    }
                    this.refreshList(itemKey, billlistap);
                    return;
                }
                if ("wjktabpageap11".equals(nssbCurListTab) || "ywctabpageap11".equals(nssbCurListTab)) {
                    // On the generated and completed pages the operation runs on
                    // itp_proviston_taxes. generatevoucher and deletevoucher are executed by
                    // primary key, and the other keys by the loaded objects. A failure shows only
                    // the first error or validation message.
                    DynamicObject[] sbbs = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType("itp_proviston_taxes"));
                    OperationResult result =
                            ("generatevoucher".equals(operationKey) || DELETEVOUCHER.equals(operationKey)) ?
                                    OperationServiceHelper.executeOperate(operationKey, "itp_proviston_taxes"
                                            , selectedRows.getPrimaryKeyValues(), OperateOption.create()) :
                                    OperationServiceHelper.executeOperate(
                                            operationKey, "itp_proviston_taxes"
                                            , sbbs, OperateOption.create());
                    if (!result.isSuccess()) {
                        this.getView().showErrorNotification(result.getAllErrorOrValidateInfo().get(0).getMessage());
                    } else {
                        this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam"));
                    }
                    this.refreshList(itemKey, billlistap);
                    return;
                }

            }
            if ("viewflowchart".equals(itemKey)) {
                // Here the raw row count is checked, unlike the declaration branch, which counts
                // distinct keys.
                if (selectedRows.size() > 1) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您选择了“%s”行数据。", "TaskCenterFormPlugin_06", "taxc-tam"), selectedRows.size()));
                    return;
                }
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                try {
                    WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), selectedRows.get(0).getPrimaryKeyValue(), openStyle);
                } catch (Exception e) {
                    log.error(ThrowableHelper.toString(e));
                    this.getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。", "TaskCenterFormPlugin_07", "taxc-tam"));
                }
            }

            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    private void doRecalDeclareBtn(String itemKey, ListSelectedRowCollection selectedRows) {
        // Adds the selected draft ids to the custom parameters read from this form's show
        // parameter and passes that map to the recalculation job.
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        params.put("draftIds", selectedRows.getPrimaryKeyValues());
        dispatch(params);
    }

    /**
     * Dispatches a realtime TaskCenterFormRecalTask job through the job form, which may move to
     * the background and uses CalcTaskClick. Closing it calls back with "taskcloseback", which
     * handlerRecalTaskCloseBack handles.
     */
    private void dispatch(Map<String, Object> customParams) {
        String appId = getView().getFormShowParameter().getAppId();
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname(TaskCenterFormRecalTask.class.getName());
        jobInfo.setParams(customParams);
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setClickClassName(CalcTaskClick.class.getName());
        JobForm.dispatch(jobFormInfo, getView());
    }

    /**
     * Runs the same operate key on the selected tam_draft_bill records. On failure
     * DeclareCommonUtil.dealFail reports it and true tells the caller to skip the refresh; on
     * success the statistics refresh is queued and false lets the caller reload the list.
     */
    private boolean doDraftBtn(String itemKey, ListSelectedRowCollection selectedRows) {
        DynamicObject[] drafts = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType("tam_draft_bill"));
        OperationResult result = OperationServiceHelper.executeOperate(
                itemKey,
                "tam_draft_bill", drafts, OperateOption.create());
        if (!result.isSuccess()) {
            DeclareCommonUtil.dealFail(result, this.getView(), this);
            return true;
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam"));
            this.getView().addClientCallBack(AYSNREFRESHBTN);
        }
        return false;
    }

    /**
     * Returns true when the caller must not refresh, meaning a check failed, a dialog was opened
     * or the operation failed. apply and invalid or rectify carry the toolbar's option variables
     * into the operation only on the msgInput round; every other key runs with empty options.
     */
    private boolean doNssbBtn(BeforeDoOperationEventArgs evt, String itemKey, ListSelectedRowCollection selectedRows) {
        List<Object> pkIds;
        OperateOption operateOption = OperateOption.create();
        if (APPLY.equals(itemKey)) {
            Object source = evt.getSource();
            FormOperate operate = (FormOperate) source;
            String opreateType = operate.getOption().getVariableValue("opreateType", "");
            // 申报前校验
            pkIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            // A non-blank message from the pre-apply check stops apply before anything is
            // executed.
            String message = DeclareUtils.checkBeforeApply(pkIds);
            if (StringUtil.isNotBlank(message)) {
                this.getView().showErrorNotification(message);
                return true;
            }
            // 防止申报界面循环点击
            if (!"msgInput".equals(opreateType)) {
                FormShowParameter param = new FormShowParameter();
                param.setFormId("bdtaxr_apply_confirm");
                param.getOpenStyle().setShowType(ShowType.NonModal);
                getView().showForm(param);
                evt.setCancel(true);
                return true;
            } else {
                EntityOperate toolbar = (EntityOperate) evt.getSource();
                operateOption = toolbar.getOption();
            }
        }
        if (INVALID.equals(itemKey) || RECTIFY.equals(itemKey)) {
            // beforeDoInvalid returns true only on the msgInput round; on the first click it
            // raises its own confirm and stops here.
            if (!beforeDoInvalid(evt, selectedRows, itemKey)) {
                return true;
            }
            EntityOperate toolbar = (EntityOperate) evt.getSource();
            operateOption = toolbar.getOption();
        }
        DynamicObject[] sbbs = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType("tam_declare_bill"));
        OperationResult result = OperationServiceHelper.executeOperate(
                itemKey,
                "tam_declare_bill",
                sbbs, operateOption);
        if (!result.isSuccess()) {
            // A failed pay shows the result message directly; other failures go through
            // DeclareCommonUtil.dealFail.
            if (PAY.equals(itemKey)) {
                this.getView().showErrorNotification(result.getMessage());
            } else {
                DeclareCommonUtil.dealFail(result, this.getView(), this);
            }
            return true;
        } else {
            if (PAY.equals(itemKey)) {
                // A successful pay operation only opens the pay-date dialog; the payment itself
                // happens in closedCallBack under PAYDATECONFIRM.
                FormShowParameter param = new FormShowParameter();
                param.setFormId("bdtaxr_paydate_confirm");
                param.getOpenStyle().setShowType(ShowType.NonModal);
                CloseCallBack closeCallBack = new CloseCallBack(this, PAYDATECONFIRM);
                param.setCloseCallBack(closeCallBack);
                getView().showForm(param);
                return true;
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam"));
            this.getView().addClientCallBack(AYSNREFRESHBTN);
        }
        return false;
    }

    /**
     * Returns true only when the operation option's "type" variable is msgInput; if reading it
     * throws, the type stays empty and the checks run. Otherwise it requires one distinct row,
     * checks the form type and runs DeclareUtils.checkGzZfInfo. It always cancels the operation
     * and returns false, leaving the confirm dialog to continue through confirmCallBack.
     */
    private boolean beforeDoInvalid(BeforeDoOperationEventArgs args, ListSelectedRowCollection list, String operateKey) {
        Object source = args.getSource();
        String opreateType = "";
        try {
            FormOperate operate = (FormOperate) source;
            opreateType = operate.getOption().getVariableValue("type");
        } catch (Exception ignored) {
        }
        if ("msgInput".equals(opreateType)) {
            return true;
        }
        Set<Object> collect = list.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        String keyStr = "invalid".equals(operateKey) ? ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam") : ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam");
        if (collect.size() != 1) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("只能选择一条数据%s申报。", "TamDeclareListPlugin_24", "taxc-tam"), keyStr));
            args.setCancel(true);
            return false;
        }
        //判断是否为增值税、企业所得税和其他企业所得税申报表
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(list.get(0).getPrimaryKeyValue(), "tcvat_nsrxx");
        String type = declare.getString("type");
        List<String> other_type = Arrays.asList("qtsf_tysbb", "qtsf_fsstysbb", "whsyjsf", "ccxws");
        // Allowed types start with zzs or qysds, or are one of the four listed others; zzsyjskb
        // and qysdsjb are refused despite their prefixes. Example: "qysdsjb" starts with qysds but
        // is in the excluded list, so it is rejected.
        if (!(type.startsWith("zzs") || type.startsWith("qysds") || other_type.contains(type)) || Arrays.asList("zzsyjskb", "qysdsjb").contains(type)) {
            this.getView().showErrorNotification(ResManager.loadKDString("暂只支持增值税和企业所得税年报更正、作废，其它税种逐步开放中。", "TamDeclareListPlugin_25", "taxc-tam"));
            args.setCancel(true);
            return false;
        }
        //判断是否可作废
        String msg = DeclareUtils.checkGzZfInfo(operateKey, list.get(0).getPrimaryKeyValue());
        if (msg != null) {
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }

        this.getView().showConfirm(ResManager.loadKDString("操作不可撤销，如确认继续操作，请录入原因说明。", "TamDeclareListPlugin_26", "taxc-tam"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey, this));
        args.setCancel(true);
        return false;
    }

    private void refreshList(String operationKey, BillList billlistap) {
        // Submit, unsubmit, audit, unaudit and viewflowchart keep the selection so the user can go
        // on with the same rows; any other key clears it.
        Set<String> NO_CLEAR_SELECTION_OPER_KEY = Sets.newHashSet("submit", "unsubmit", "audit", "unaudit", "viewflowchart");
        if (!NO_CLEAR_SELECTION_OPER_KEY.contains(operationKey)) {
            billlistap.clearSelection();
        }
        // 刷新列表
        if (ObjectUtils.isNotEmpty(billlistap.getDataPermQFilters())) {
            billlistap.getDataPermQFilters().clear();
        }
        // 处理所属期间
        billlistap.addSetFilterListener(this::setFilter);
        billlistap.refresh();
        // 处理税金统计
        getView().addClientCallBack(AYSNREFRESHBTN);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        // refreshbtn reloads the side shown in tabap1. When neither nssb1 nor sjjt1 is current,
        // the empty key falls back to the declaration container.
        if ("refreshbtn".equals(control.getKey())) {
            String tabap1 = ((Tab) getControl("tabap1")).getCurrentTab();
            String tabPageKey = "";
            if ("nssb1".equals(tabap1)) {
                tabPageKey = "tabap4";
            }
            if ("sjjt1".equals(tabap1)) {
                tabPageKey = "tabap6";
            }
            this.initMainSelectTabPage(tabPageKey, true);
        }
    }

    /**
     * Limits the org picker to taxpayer organizations the user may access in this app. With
     * partial access but no permitted organizations no filter is set; with full access all
     * organizations are narrowed to taxpayers.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // 获取有权限的税务机构，选择范围限制为纳税组织的
        String entityId = getView().getEntityId();
        HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs(TaxAppEnum.TAM.getAppid(), entityId, "47150e89000000ac");
        if (EmptyCheckUtils.isNotEmpty(permOrgResult) && !permOrgResult.hasAllOrgPerm()) {
            if (EmptyCheckUtils.isNotEmpty(permOrgResult.getHasPermOrgs())) {
                List<Long> permorgList = permOrgResult.getHasPermOrgs();
                List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(permorgList).getData();
                ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
                listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
            }
        } else if (permOrgResult.hasAllOrgPerm()) {
            // 所有组织权限
            TaxResult<List<Long>> allOrg = ViewDataServiceHelper.getAllOrg();
            List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(allOrg.getData()).getData();
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
        }
    }

    /**
     * Routes a link click by the list's entity. Accrual drafts, accrual bills and tax drafts each
     * have their own handler, and any other entity opens a risk dialog or a declaration page.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String fieldName = args.getFieldName();
        if (StringUtil.isEmpty(fieldName)) {
            return;
        }
        BillList list = (BillList) args.getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
        if ("tam_declare_main_tsd".equals(list.getEntityId())) {
            draftHyperLinkClick(primaryKeyValue);
            return;
        }
        if ("itp_proviston_taxes".equals(list.getEntityId())) {
            // On an accrual bill, the billno link opens the bill itself and the entitynumber link
            // opens the draft it came from.
            if (fieldName.startsWith("billno")) {
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId(primaryKeyValue);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setFormId("itp_proviston_taxes");
                getView().showForm(billShowParameter);
            }
            if (fieldName.startsWith("entitynumber")) {
                provisionDraftHyperLinkClick(primaryKeyValue);
            }
            return;
        }
        if ("tam_draft_bill".equals(list.getEntityId())) {
            //primaryKeyValue 是Draft的id
            draftBillHyperLinkClick(primaryKeyValue, fieldName);
            return;
        }
        if (fieldName.contains("riskcontent")) {
            DeclareUtils.showRiskDialog(primaryKeyValue.toString(), getView());
        } else {
            String listKey = list.getKey();
            // The list key suffix separates lists: billlistap2 gives "2" and opens the declaration
            // page, while the not-declared list billlistap has no suffix and its links open
            // nothing.
            String suffix = listKey.replace("billlistap", "");
            if (suffix.length() > 0) {
                // 跳转到申报页，传申报表id
                showDeclarePage(primaryKeyValue);
            }
        }
    }

    /**
     * Loads the tcvat_nsrxx form and hands its trimmed type, declare status and built parameters
     * to DeclareUtils, which opens the matching page.
     */
    private void showDeclarePage(Object primaryKeyValue) {
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tcvat_nsrxx");
        Map<String, Object> customParams = DeclareCustomParamsHelper.buildCustomParams(object);
        String declarestatus = object.getString("declarestatus");
        String type = object.getString("type");
        DeclareUtils.showDeclarePage(kd.bos.dataentity.utils.StringUtils.trimToEmpty(type), customParams, declarestatus, object, getView());
    }

    /**
     * In the tax-draft list, the sbbno link opens the declaration whose billno equals the draft's
     * sbbno, with an error when none exists. The billno link opens the draft page; other columns
     * do nothing.
     */
    private void draftBillHyperLinkClick(Object primaryKeyValue, Object fieldName) {
        if ("sbbno".equals(fieldName)) {
            // 根据申报单编号查询申报单
            DynamicObject draft = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tam_draft_bill");
            QFilter sbbnoFilter = new QFilter("billno", "=", draft.getString("sbbno"));
            DynamicObject declareMain = BusinessDataServiceHelper.loadSingle("tcvat_nsrxx", new QFilter[]{sbbnoFilter});
            if (declareMain != null) {
                showDeclarePage(declareMain.getPkValue());
            } else {
                getView().showErrorNotification(ResManager.loadKDString("数据查看异常，请检查对应的申报数据是否存在。", "TaskCenterFormPlugin_04", "taxc-tam"));
            }
        } else if ("billno".equals(fieldName)) {
            openDraftPage(primaryKeyValue);
        }
    }

    /**
     * Loads the same id as tctb_draft_main and passes organization, template type, period and
     * draft purpose to the draft page. Dates are passed as yyyy-MM-dd text, and the page form
     * comes from TemplateEnum by template type.
     */
    private void openDraftPage(Object primaryKeyValue) {
        // 底稿
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tctb_draft_main");
        // 模板类型
        String templatetype = object.getString("templatetype");
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("orgid", object.getDynamicObject("org").getString("id"));
        customParams.put("orgname", object.getDynamicObject("org").getString("name"));
        Date skssqq = object.getDate("startdate");
        Date skssqz = object.getDate("enddate");
        customParams.put("templatetype", templatetype);
        String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
        customParams.put("skssqq", startDate);
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        customParams.put("draftpurpose", object.getString("draftpurpose"));
        TemplateEnum draftEnum = TemplateEnum.getEnumByDraftType(templatetype);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(draftEnum.getDraftPage());
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
    }

    /**
     * 计提底稿超链接点击
     */
    public void draftHyperLinkClick(Object primaryKeyValue) {
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tam_declare_main_tsd");
        // 模板类型
        String templateType = object.getString("templatetype");
        if (StringUtil.isBlank(templateType)) {
            getView().showErrorNotification("Template Is Blank!");
            log.error("Blank Template Id: {}", primaryKeyValue);
            return;
        }
        DynamicObject objectNew = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tpo_declare_main_tsd");
        // 根据模板类型调用指定的构造器参数生成器生成form参数
        ProvisionHyperlinkParamsEnum provisionHyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templateType);
        if (ProvisionHyperlinkParamsEnum.DEFAULT.equals(provisionHyperlinkParamsEnum)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前数据模板编码“%1$s”不支持跳转。",
                    "TaskCenterFormPlugin_03",
                    "taxc-tam"), templateType));
            return;
        }
        FormShowParameter formShowParameter = provisionHyperlinkParamsEnum.createFormShowParameter(objectNew);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(formShowParameter);
    }

    /**
     * 计提单来源底稿超链接点击
     */
    public void provisionDraftHyperLinkClick(Object primaryKeyValue) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "itp_proviston_taxes");
        // 所属底稿编码
        String entitynumber = dynamicObject.getString("entitynumber");
        log.info("【已完成】页签跳转来源底稿entitynumber: {}", entitynumber);
        QFilter qFilter = new QFilter("billno", "=", entitynumber);
        // 获取模板类型
        DynamicObject object = BusinessDataServiceHelper.loadSingle("tam_declare_main_tsd", "templatetype", new QFilter[]{qFilter});
        // 模板类型
        String templatetype = object == null ? null : object.getString("templatetype");

        // 按来源实体确定底稿主表
        String table = DECLARE_MAIN_TSD;
        String number = dynamicObject.getString("entitytype.number");
        MultiTableEnum[] multiTableEnums = MultiTableEnum.values();
        for (MultiTableEnum tableEnum : multiTableEnums) {
            if (tableEnum.getDeclareMainTable().equalsIgnoreCase(number)) {
                table = number;
                break;
            }
        }
        DynamicObject object1 = BusinessDataServiceHelper.loadSingle(table, MetadataUtil.getAllFieldToQuery(table), new QFilter[]{qFilter});
        if (object1 == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", "TaskCenterFormPlugin_09", "taxc-tam"));
            return;
        }

        // 根据模板类型调用指定的构造器参数生成器生成form参数
        ProvisionHyperlinkParamsEnum provisionHyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
        if (ProvisionHyperlinkParamsEnum.DEFAULT.equals(provisionHyperlinkParamsEnum)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前数据模板编码“%1$s”不支持跳转。",
                    "TaskCenterFormPlugin_03",
                    "taxc-tam"), templatetype));
            return;
        }

        FormShowParameter formShowParameter = provisionHyperlinkParamsEnum.createFormShowParameter(object1);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(formShowParameter);
    }

    /**
     * Wires every listener. Of the nine lists, only the one for the currently open page gets
     * setFilter at once; the rest get an id = -1 filter that matches nothing until refreshList
     * clears it when their page is opened.
     */
    private void register() {
        // 添加标签监听
        TABAP_LIST.forEach(e -> ((Tab) getControl(e)).addTabSelectListener(this));

        // Despite the variable name, this holds a list key such as billlistap, which is compared
        // against the list keys below.
        String nssbCurListTab = this.getNssbCurListTab();
        // 列表添加数据包监听事件
        BILLLISTAP_LIST.forEach(key -> {
            BillList billlistap = getView().getControl(key);
            billlistap.addPackageDataListener(this::packageData);
            if ("billlistap8".equals(key)) {
                billlistap.addCreateListDataProviderListener(this::beforeCreateListDataProvider);
            }
            billlistap.addHyperClickListener(this);
            if (key.equals(nssbCurListTab)) {
                billlistap.addSetFilterListener(this::setFilter);
            } else {
                // 初始不显示
                billlistap.getDataPermQFilters().add(new QFilter("id", "=", -1L));
            }
        });

        MulBasedataEdit control = getControl("org");
        control.addBeforeF7SelectListener(this);
        // 注册操作按钮的点击事件
        addItemClickListeners("toolbarap");
        addItemClickListeners("toolbarap1");
        addClickListeners("refreshbtn", AYSNREFRESHBTN);
    }

    /**
     * Maps the first-level tab to its container, falling back to tabap4 when neither side is
     * current, and returns the list key of that container's open page, or null when the page has
     * no list.
     */
    public String getNssbCurListTab() {
        String tabap1 = ((Tab) getControl("tabap1")).getCurrentTab();
        String tabPageKey = "";
        if ("nssb1".equals(tabap1)) {
            tabPageKey = "tabap4";
        }
        if ("sjjt1".equals(tabap1)) {
            tabPageKey = "tabap6";
        }

        String nssbCurTab = this.getNssbCurListTab(tabPageKey);
        String listKey = TAP_PAGE_LIST_MAP.get(nssbCurTab);
        return listKey;
    }
}
