/*
 * Drives the list page of tax declaration records (entity tcvat_nsrxx): it narrows the list to a
 * set of declaration template types, reformats several columns, rewrites the period filter, and
 * guards or follows up toolbar operations. getTemplateTypeList feeds the filter-panel combos, the
 * fixed list filter and the import dialog. beforeDoOperation checks the selection, paid records
 * and data locks before operations run. Invalid/rectify goes from beforeDoInvalid to a confirm
 * box, then to confirmCallBack and a reason-input form. Pay goes from afterDoOperation to a
 * pay-date form, then to closedCallBack and updatePrepayDeclareBill. Every handler reads the
 * current selection from the same list control.
 */
package kd.taxc.tam.formplugin.declare;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.DeclareReportHideFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.common.constant.TaxcTemplateTypeConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclarePageOpenHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.taxorg.TaxNameUtil;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.DeclareUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.exception.ThrowableHelper;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tam.common.util.DeclareCommonUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 本期申报交互类
 *
 */
public class TamDeclareListPlugin extends AbstractListPlugin {
    private static Log LOGGER = LogFactory.getLog(TamDeclareListPlugin.class);
    /**
     * Key of the list control; every handler reads selection, filter, sort and refresh through
     * this control.
     */
    private static final String BILL_LIST = "billlistap";

    /**
     * Operation keys compared against the operate key of the running operation or against the
     * callback id of confirm dialogs.
     */
    private static final String APPLY = "apply";
    private static final String CANCELAPPLY = "cancelapply";
    private static final String PAY = "pay";
    private static final String CANCELPAY = "cancelpay";
    private static final String IMPORT = "import";
    private static final String EXPORT = "export";
    /**
     * Set only during export, from the factory for the exported template type; when the factory
     * returns null for a type, no sheets are hidden.
     */
    private DeclareReportHideService declareReportHideService;
    private static final String INVALID = "invalid";
    private static final String RECTIFY = "rectify";
    private static final String VIEWHISTORYSBB = "viewhistorysbb";

    @Override
    public void registerListener(EventObject e) {
        // Toolbar item clicks must be registered here for the operation events of the toolbar to
        // reach this plugin.
        addItemClickListeners("toolbarap");
    }

    @Override
    public void initialize() {
        BillList billlist  = (BillList) getControl(BILL_LIST);
        // Sorts by org, then by period start, newest first, with id desc as the final tie-breaker
        // so equal org and period rows keep a stable order.
        billlist.setOrderBy("org desc,skssqq desc,id desc");
    }


    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Search values arrive grouped by panel; each map in the "customfilter" group holds
        // parallel "FieldName" and "Value" lists.
        Map<String,List<Map<String, List<Object>>>> filterMap = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customList = filterMap.get("customfilter");
        if(null!= customList && customList.size()>0){
            for(Map<String, List<Object>> map: customList){
                List<Object> fieldNames = map.get("FieldName");
                // When a custom filter condition targets the period start, its whole Value list is
                // stored as JSON in the page cache under "skssqq"; a later matching map overwrites
                // an earlier one.
                int index = fieldNames.indexOf("skssqq");
                if(index != -1){
                    List<Object> valueList = map.get("Value");
                    getPageCache().put("skssqq", SerializationUtils.toJsonString(valueList));
                }
            }
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //初始化查询面板单选框
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<FilterColumn> filterColumnList = args.getCommonFilterColumns();
        List<FilterColumn> schemeColumnList = args.getSchemeFilterColumns();
        // One list of template codes drives both the combo items offered in the panel and the
        // fixed list filter set at the end of this method.
        List<String> templates = this.getTemplateTypeList();
        List<ComboItem> combos = new ArrayList<>(templates.size());
        for(String template : templates){
            ComboItem item = new ComboItem();
            item.setValue(template);
            // The caption comes from the template-name map; a code missing from that map gets a
            // caption built from null.
            item.setCaption(new LocaleString((String) TemplateTypeConstant.getNsrtypemap().get(template)));
            combos.add(item);
        }
        for (FilterColumn column : filterColumnList) {
            if("type".equals(column.getFieldName())){
                CommonFilterColumn typeColumn = ((CommonFilterColumn)column);
                // The querytype custom parameter preselects a type, and nolimit equal to "false"
                // makes the type mandatory; any other nolimit value leaves the type optional.
                String querytype = (String) customParams.get("querytype");
                if(!StringUtils.isEmpty(querytype)){
                    //默认选中的类型
                    typeColumn.setDefaultValue(querytype);
                }
                String nolimit = (String) customParams.get("nolimit");
                if("false".equals(nolimit)){
                    //类型是否必选
                    typeColumn.setMustInput(true);
                }
                typeColumn.setComboItems(combos);
            }
        }
        // Scheme filter columns only receive the combo items, and the loop stops at the first
        // "type" column.
        for (FilterColumn column : schemeColumnList) {
            if("type".equals(column.getFieldName())){
                SchemeFilterColumn typeColumn = ((SchemeFilterColumn)column);
                typeColumn.setComboItems(combos);
                break;
            }
        }

        // This filter is applied to the list control itself, so the list never shows types outside
        // the template list, whatever the user picks in the panel.
        QFilter typeFilter = new QFilter("type","in",templates);
        BillList billlist = (BillList) getControl(BILL_LIST);
        billlist.setFilter(typeFilter);
        billlist.getQueryFilterParameter().setOrderBy("id desc");
    }

    /**
     * Resolves the allowed template codes in order of precedence. First, a non-empty taxtype
     * parameter is split on commas and trimmed, so "a, b" gives ["a","b"]. Second, an app id is
     * mapped through TaxTypeEnum; the view's app id is used, and when it is empty the appid custom
     * parameter is used instead. Third, every key of the template-name map is returned.
     */
    private List<String> getTemplateTypeList(){
        String taxtype = (String) this.getView().getFormShowParameter().getCustomParam("taxtype");
        String querytype = (String)this.getView().getFormShowParameter().getCustomParam("querytype");
        //根据参数taxtype判断是否显示对应的税种
        if(EmptyCheckUtils.isNotEmpty(taxtype)){
            return Arrays.stream(taxtype.split(",")).map(String::trim).collect(Collectors.toList());
        }else {
            //appId为空时，以customParams中的appid为准
            String appId = this.getView().getFormShowParameter().getAppId();
            if(EmptyCheckUtils.isEmpty(appId)){
                LOGGER.info("taxDeclareQueryParams --- appid: {}",appId);
                appId = (String) this.getView().getFormShowParameter().getCustomParam("appid");
            }else {
                //按照querytype区分企业所得税的季报和年报
                if("qysdsjb".equals(querytype)){
                    appId = "tccit_yj";
                }
                if("qysdsnb".equals(querytype)){
                    appId = "tccit_hj";
                }
            }
            LOGGER.info("taxDeclareQueryParams --- taxtype: {}, appid: {}", taxtype, appId);
            TaxTypeEnum taxTypeEnum = TaxTypeEnum.valueOfAppId(appId);
            if(taxTypeEnum != null){
                return Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
            }
        }
        // Reached when taxtype is empty and the app id maps to no enum value, including a null app
        // id.
        return new ArrayList<>(TemplateTypeConstant.getNsrtypemap().keySet());
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so that each fetched page is post-processed before it is
        // displayed.
        ListDataProvider list = new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if(CollectionUtils.isEmpty(rows)){
                    return rows;
                }
                // zzsyjskb类型的单据编号显示为流水号
                List<Long> ids = rows.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
                QFilter sbbidFilter = new QFilter("id", "in", ids);
                DynamicObjectCollection nxxCollection = QueryServiceHelper.query("tcvat_nsrxx", "id,serialno", new QFilter[]{sbbidFilter});
                if(CollectionUtils.isEmpty(nxxCollection)){
                    return rows;
                }
                // groupingBy with a reducing step that keeps the last element acts as a
                // duplicate-tolerant toMap keyed by the id string.
                Map<String, DynamicObject>nxxMap = nxxCollection.stream().collect(Collectors.groupingBy(e -> e.getString("id"), Collectors.reducing(null, (m, n) -> n)));
                for (DynamicObject row : rows) {
                    // Only rows of type zzsyjskb get their bill number column replaced by the
                    // serial number. containsProperty avoids failing when the list has no type
                    // field.
                    if(row.containsProperty("type") && "zzsyjskb".equals(row.getString("type"))){
                        row.set("billno",nxxMap.get(row.getString("id")).get("serialno"));
                    }
                }
                return rows;
            }
        };
        ListUserOption user = new ListUserOption();
        // Raises the cap on returned rows so that the list does not truncate large result sets.
        user.setMaxReturnData(1000000000);
        list.setListUserOption(user);
        args.setListDataProvider(list);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        DynamicObject dataEntity = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String type = dataEntity.getString("type");
        if (!"taxtype".equals(columnDesc.getKey())) {
            // The type and fseq columns both display the template name for the row's type, or an
            // empty string when the name is unknown.
            if ("type".equals(columnDesc.getKey()))
                e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
            else if ("fseq".equals(columnDesc.getKey()))
                e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
            else if ("skssqq".equals(columnDesc.getKey())) {
                // Shows the period as one start-to-end string formatted with the current user's
                // date format, instead of the raw start date.
                String date = DateUtils.getStartToEndDate(dataEntity.getDate("skssqq"), dataEntity.getDate("skssqz"), InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
                e.setFormatValue(date);
            } else if (type.contains("szys") && "bqybtse".equals(columnDesc.getKey())) {
                BigDecimal ybtse = dataEntity.getBigDecimal("entryentity.ybtse");
                e.setFormatValue(BigDecimalUtil.format(ybtse, ",##0.00#"));
            } else if ("riskcontent".equals(columnDesc.getKey()) && "normal".equals(e.getFormatValue()))
                e.getNoLinkKey().add("riskcontent");
            return;
        }
        // For the taxtype column, zzs*, qysds* and the four listed types keep their stored value.
        // FR-prefixed types show "-". Every other type shows its template name, or "-" when the
        // name is unknown.
        if (type != null && !type.startsWith("zzs") && !type.equals("ccxws") && !type.equals("whsyjsf") && !type.equals("qtsf_tysbb") && !type.equals("qtsf_fsstysbb") && !type.startsWith("qysds")) {
            if (type.startsWith("FR")) {
                e.setFormatValue(ResManager.loadKDString("-", "TamDeclareListPlugin_0", "taxc-tam", new Object[0]));
            } else {
                e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, "-"));
            }
        }
    }


    /**
     * 过滤条件
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> resultFilter = new ArrayList<>();
        List<QFilter> qFilterList = e.getQFilters();
        for(QFilter eQFilter : qFilterList){
            // recombine splits a compound filter into single conditions, so that each property and
            // comparison operator can be inspected.
            List<QFilter> filterList = eQFilter.recombine();
            for(QFilter filter: filterList){
                if("skssqq".equals(filter.getProperty())){
                    if("<".equals(filter.getCP())){
                        resultFilter.add(new QFilter("skssqz", "<=", filter.getValue()));
                    }else{
                        resultFilter.add(filter);
                    }
                }else{
                    resultFilter.add(filter);
                }
            }

        }
        String appId = this.getView().getFormShowParameter().getAppId();
        TaxTypeEnum taxTypeEnum = TaxTypeEnum.valueOfAppId(appId);
        if(taxTypeEnum != null){
            List<String> filterList = Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
            resultFilter.add(new QFilter("type","in", filterList));
        }
        // The event's own list is cleared and refilled, because the framework reads the filters
        // from that list object.
        e.getQFilters().clear();
        e.getQFilters().addAll(resultFilter);
    }

    /**
     * 当工具栏提交和删除按钮触发时，如果数据正在编辑，禁止操作并给出提示信息
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The selection is read once and shared by every check below; it can be null or empty.
        BillList billlist = (BillList) getControl(BILL_LIST);
        ListSelectedRowCollection list = billlist.getSelectedRows();
        if (args.getSource() instanceof Donothing) {
            String operateKey = ((Donothing) args.getSource()).getOperateKey();
            // These operations need at least one selected row; without one, the operation is
            // cancelled with a tip.
            if ("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey) || "unaudit".equals(operateKey)
                    || "pay".equals(operateKey) || APPLY.equals(operateKey) || CANCELAPPLY.equals(operateKey) || CANCELPAY.equals(operateKey)
            || VIEWHISTORYSBB.equals(operateKey)) {
                if (list == null || list.isEmpty()) {
                    getView().showTipNotification(ResManager.loadKDString("请选择需要提交的记录。", "TamDeclareListPlugin_1", "taxc-tam", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            // Invalid and rectify are not in the empty-selection check above, so beforeDoInvalid
            // itself rejects a count of zero.
            if(INVALID.equals(operateKey) || RECTIFY.equals(operateKey)){//作废/更正
                beforeDoInvalid(args,list,operateKey);
            }

            // A first apply request is checked with DeclareUtils.checkBeforeApply, opens the
            // non-modal confirm form and is cancelled. A request whose operate option carries
            // opreateType "msgInput" returns here and proceeds unchecked.
            if(APPLY.equals(operateKey)){ //申请延期
                //由原因录入页面再次触发的申请操作不再校验
                Object source = args.getSource();
                FormOperate operate =(FormOperate)source;
                String opreateType = operate.getOption().getVariableValue("opreateType","");
                if("msgInput".equals(opreateType)){
                    return ;
                }
                List<Object> pkIds = list.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                String message = DeclareUtils.checkBeforeApply(pkIds);
                if (StringUtil.isNotBlank(message)){
                    this.getView().showErrorNotification(message);
                    args.setCancel(true);
                    return;
                }
                FormShowParameter param = new FormShowParameter();
                param.setFormId("bdtaxr_apply_confirm");
                param.getOpenStyle().setShowType(ShowType.NonModal);
                this.getView().showForm(param);
                args.setCancel(true);
                return;
            }
            // Viewing history is always cancelled as an operation, and the form is opened directly
            // instead. This needs exactly one distinct key and at least one history record whose
            // sbbid matches it.
            if(VIEWHISTORYSBB.equals(operateKey)){
                args.setCancel(true);
                Set<Object> collect = list.stream().map(a -> a.getPrimaryKeyValue()).collect(Collectors.toSet());
                if(collect.size() > 1){
                    getView().showTipNotification(ResManager.loadKDString("暂不支持查看多份历史版本，请仅勾选一条申报表数据再进行查看。","TamDeclareListPlugin_17","taxc-tam",new Object[0]));
                    return;
                }
                // The empty-selection check above guarantees that there is a first row here.
                Object sbbid = list.get(0).getPrimaryKeyValue();
                if(!QueryServiceHelper.exists("bdtaxr_history_sbb", new QFilter[]{new QFilter("sbbid", "=", sbbid)})){
                    getView().showTipNotification(ResManager.loadKDString("此申报表无历史版本。","TamDeclareListPlugin_18","taxc-tam",new Object[0]));
                    return;
                }
                Map<String,Object> customParams = new HashMap<>(4);
                customParams.put("sbbid", sbbid);
                PageShowCommon.showForm(ShowType.Modal,"bdtaxr_history_sbb_view",getView(),customParams,this);
            }
        }
        if (args.getSource() instanceof Donothing && "delete".equals(((Donothing) args.getSource()).getOperateKey())) {
            // Pay records store the declaration id as a string, so keys are converted with
            // String.valueOf. Deletion is blocked when any selected record has a record with
            // paystatus "1".
            QFilter filter = new QFilter("sbbid", "in", list.stream().map(a -> String.valueOf(a.getPrimaryKeyValue())).collect(Collectors.toList())).and(new QFilter("paystatus", "=", "1"));
            boolean exists = QueryServiceHelper.exists("bdtaxr_pay_record", new QFilter[]{filter});
            if (exists) {
                this.getView().showErrorNotification(ResManager.loadKDString("已缴款的申报表不能删除。","TamDeclareListPlugin_19","taxc-tam", new Object[0]));
                args.setCancel(true);
            }
        }
        // For delete, submit, unsubmit, audit and unaudit, records currently locked by another
        // editing session block the operation.
        if (args.getSource() instanceof Delete
                || (args.getSource() instanceof Donothing && ("submit".equals(((Donothing) args.getSource()).getOperateKey()) || "unsubmit".equals(((Donothing) args.getSource()).getOperateKey())
                || "audit".equals(((Donothing) args.getSource()).getOperateKey()) || "unaudit".equals(((Donothing) args.getSource()).getOperateKey())))) {
            Set<String> strCollect = list.stream().map(a -> String.valueOf(a.getPrimaryKeyValue())).collect(Collectors.toSet());
            DynamicObjectCollection mutexCollection = QueryServiceHelper.query("bos_datalock", "objectid,user.name", new QFilter[]{new QFilter("objectid", "in", strCollect)});
            if(mutexCollection == null){
                return;
            }
            // Lock object ids are parsed to Long to match declaration ids. When one object has
            // several locks, the merge function keeps the first user name.
            Map<Long, String> mutexMap = mutexCollection.stream().collect(Collectors.toMap(e -> Long.valueOf(e.getString("objectid")), e -> e.getString("user.name"), (k, v) -> k));
            // Only locked ids that are declaration records produce a message, each naming the lock
            // holder and the bill number.
            DynamicObjectCollection nsrxxCollection = QueryServiceHelper.query("tcvat_nsrxx", "id,billno", new QFilter[]{new QFilter("id", "in", mutexMap.keySet())});
            ArrayList<String> errList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            nsrxxCollection.stream().forEach(e -> {
                String msg = String.format(ResManager.loadKDString("%1$s正在编辑%2$s记录，请稍后再试或联系系统管理员。\r\n", "TamDeclareListPlugin_2", "taxc-tam", new Object[0]), mutexMap.get(e.getLong("id")), e.getString("billno"));
                errList.add(msg);
                stringBuilder.append(msg);
            });
            // Any lock cancels the operation. A single message is shown as a tip; several messages
            // are joined into one confirm box with a single OK button.
            if (errList.size() > 0) {
                args.setCancel(true);
                if (errList.size() == 1) {
                    getView().showTipNotification(errList.get(0));
                } else {
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "TamDeclareListPlugin_3", "taxc-tam", new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OK;
                    this.getView().showConfirm(ResManager.loadKDString("操作失败", "TamDeclareListPlugin_4", "taxc-tam", new Object[0]), stringBuilder.toString(), options, ConfirmTypes.Save, (String)null, btnNameMaps);
                }
            }
        }
    }

    /**
     * Validates invalid/rectify and always ends by cancelling the operation after showing an error
     * or a confirm box. The exception is a request whose operate option carries type "msgInput",
     * which returns at once and lets the operation run. If the option cannot be read, opreateType
     * stays empty and the full checks run.
     */
    private void beforeDoInvalid(BeforeDoOperationEventArgs args,ListSelectedRowCollection list,String operateKey){
        Object source = args.getSource();
        String opreateType = "";
        try{
            FormOperate operate =(FormOperate)source;
            opreateType = operate.getOption().getVariableValue("type");
        }catch (Exception e){

        }
        if("msgInput".equals(opreateType)){
            return ;
        }
        Set<Object> collect = list.stream().map(a -> a.getPrimaryKeyValue()).collect(Collectors.toSet());
        String keyStr = INVALID.equals (operateKey)?ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam", new Object[0]) :
                                                    ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam", new Object[0]);
        // Exactly one distinct key is required; this rejects both an empty selection and a
        // multiple selection.
        if(collect.size() != 1){
            getView().showErrorNotification(String.format(ResManager.loadKDString("只能选择一条数据%s申报。",
                    "TamDeclareListPlugin_24","taxc-tam", new Object[0]),keyStr));
            args.setCancel(true);
            return;
        }
        //只有部分申报类型支持作废、更正
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(list.get(0).getPrimaryKeyValue(), "tcvat_nsrxx");
        String type = declare.getString("type");
        List<String> other_type = Arrays.asList("qtsf_tysbb", "qtsf_fsstysbb","whsyjsf","ccxws");
        List<String> cwbbTypes = Arrays.asList(TaxcTemplateTypeConstant.getTypeMap().get("cwbs"));
        // Financial statement types can be rectified but never invalidated.
        if(cwbbTypes.contains(type) && INVALID.equals(operateKey)){
            getView().showErrorNotification(ResManager.loadKDString("财务报表暂不支持“作废申报”。",
                    "TamDeclareListPlugin_27","taxc-tam", new Object[0]));
            args.setCancel(true);
            return;
        }

        // Allowed families are zzs*, qysds*, the four other types and the financial statement
        // types. zzsyjskb is then rejected even though it carries the zzs prefix.
        if(type.startsWith("zzs") || type.startsWith("qysds") || other_type.contains(type) || cwbbTypes.contains(type)){
            if("zzsyjskb".equals(type)){
                getView().showErrorNotification(ResManager.loadKDString("暂只支持增值税和企业所得税年报更正、作废，其它税种逐步开放中。",
                        "TamDeclareListPlugin_25","taxc-tam", new Object[0]));
                args.setCancel(true);
                return;
            }
        }else {
            getView().showErrorNotification(ResManager.loadKDString("暂只支持增值税和企业所得税年报更正、作废，其它税种逐步开放中。",
                    "TamDeclareListPlugin_25","taxc-tam", new Object[0]));
            args.setCancel(true);
            return;
        }

        //作废、更正前的校验
        String msg = DeclareUtils.checkGzZfInfo(operateKey, list.get(0).getPrimaryKeyValue());
        if(msg != null){
            getView().showErrorNotification(msg);
            args.setCancel(true);
            return;
        }
        // The operate key is the confirm callback id, so confirmCallBack receives "invalid" or
        // "rectify" and opens the reason-input form.
        getView().showConfirm(ResManager.loadKDString("操作不可撤销，如确认继续操作，请录入原因说明。","TamDeclareListPlugin_26","taxc-tam",new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey, this));
        args.setCancel(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {

        String appId = this.getView().getFormShowParameter().getAppId();
        OperationResult opResult = evt.getOperationResult();
        String operateKey = evt.getOperateKey();

        if(opResult == null){
            return;
        }
        if(!opResult.isSuccess()){
            if ("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey)
                    || "unaudit".equals(operateKey) || "delete".equals(evt.getOperateKey())
                    || "pay".equals(operateKey) || APPLY.equals(operateKey) || CANCELAPPLY.equals(operateKey) || CANCELPAY.equals(operateKey)){
                // A failed pay shows the operation message directly, while the other listed
                // operations go through DeclareCommonUtil.dealFail.
                if(PAY.equals(operateKey)){ //缴款失败时直接提示错误信息
                    this.getView().showErrorNotification(opResult.getMessage());

                }else {
                    if(evt.getSource() instanceof FormOperate){
                        FormOperate source =(FormOperate)evt.getSource();
                        // When the source is a FormOperate, failures are passed to dealFail only
                        // if the option variable custom_opplugin_fail is "1"; its default is "0".
                        String custom_opplugin_fail = source.getOption().getVariableValue("custom_opplugin_fail", "0");
                        //带有custom_opplugin_fail标识时才处理失败信息
                        if("1".equals(custom_opplugin_fail)){
                            DeclareCommonUtil.dealFail(opResult, getView(), this);
                        }
                    }else{
                        DeclareCommonUtil.dealFail(opResult, getView(), this);
                    }
                }
            }

            // Every failure refreshes the list control and runs the refresh operation, whatever
            // the operate key, including keys not listed above.
            BillList billlist = (BillList) getControl(BILL_LIST);
            billlist.refresh();
            this.getView().invokeOperation("refresh");
            return;
        }

        if ("submit".equals(evt.getOperateKey()) || "unsubmit".equals(evt.getOperateKey()) || "audit".equals(evt.getOperateKey())
                || "unaudit".equals(evt.getOperateKey()) || "delete".equals(evt.getOperateKey())) {
            // Delete refreshes without a success notification, while the other four operations
            // show one.
            if(!"delete".equals(evt.getOperateKey())){
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功","TamDeclareListPlugin_5","taxc-tam", new Object[0]));
            }
            this.getView().invokeOperation("refresh");
        } else if ("viewflowchart".equals(evt.getOperateKey())) {
            BillList billlist = (BillList) getControl(BILL_LIST);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            if (list == null || list.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("请先选择需要查看的记录。", "TamDeclareListPlugin_6", "taxc-tam", new Object[0]));
                return;
            }
            // Primary keys are deduplicated, so several selected rows of the same record still
            // count as one.
            Set<Object> collect = Arrays.stream(list.getPrimaryKeyValues()).collect(Collectors.toSet());
            if(collect.size() > 1){
                getView().showTipNotification(ResManager.loadKDString("暂不支持查看多个流程记录，请选择一条申报记录再操作。","TamDeclareListPlugin_7","taxc-tam",new Object[0]));
                return;
            }
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.MainNewTabPage);
            try{
                // An exception from the workflow service is logged and reported as the bill not
                // being in a workflow.
                WorkflowServiceHelper.viewFlowchart(getView().getPageId(), list.get(0).getPrimaryKeyValue(), openStyle);
            }catch (Exception e){
                LOGGER.error(ThrowableHelper.toString(e));
                getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。","TamDeclareListPlugin_8","taxc-tam",new Object[0]));
            }
        } else if(Arrays.asList(APPLY, CANCELAPPLY, CANCELPAY,INVALID,RECTIFY).contains(evt.getOperateKey())){ //申请延期、取消申请、取消缴款、作废、更正
            BillList billlist = (BillList) getControl(BILL_LIST);
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功","TamDeclareListPlugin_5","taxc-tam", new Object[0]));
            billlist.refresh();

        } else if(PAY.equals(evt.getOperateKey())){ //缴款，追加提示框选择缴款时间。
            FormShowParameter param = new FormShowParameter();
            param.setFormId("bdtaxr_paydate_confirm");
            param.getOpenStyle().setShowType(ShowType.NonModal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "payDateConfirm");
            param.setCloseCallBack(closeCallBack);
            this.getView().showForm(param);
        }  else if (IMPORT.equals(operateKey)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("bdtaxr_import_dialog_new");
            parameter.setCloseCallBack(new CloseCallBack(this, IMPORT));
            parameter.setCustomParam("source", "declare");
            // The import dialog receives the same template list that restricts this list, so it
            // can offer only the types shown here.
            parameter.setCustomParam("templatetypelist", getTemplateTypeList());
            String operateName = ResManager.loadKDString("引入", "TamDeclareListPlugin_9", "taxc-tam", new Object[0]);
            String operateDescription = ResManager.loadKDString("打开引入申报表数据弹窗成功。",
                    "TamDeclareListPlugin_10", "taxc-tam", new Object[0]);
            String taxName = TaxNameUtil.getTaxName(appId);
            // Writes an operation log entry tagged with the tax name of the app and the billFormId
            // custom parameter.
            OperatorDialogUtils.operateDialog(taxName, (String) getView().getFormShowParameter().getCustomParams().get("billFormId"), operateName, operateDescription);
            this.getView().showForm(parameter);
        }else if(EXPORT.equals(operateKey)){
            BillList billlist = (BillList) getControl(BILL_LIST);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            Set<Object> collect = Arrays.stream(list.getPrimaryKeyValues()).collect(Collectors.toSet());
            // Export needs exactly one distinct key, so an empty selection is also rejected here.
            if(collect.size() != 1){
                getView().showTipNotification(ResManager.loadKDString("暂不支持导出多份申报表，请选择一条申报记录再导出。","TamDeclareListPlugin_12","taxc-tam",new Object[0]));
                return;
            }
            String pk = list.get(0).getPrimaryKeyValue().toString();
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk,"tcvat_nsrxx");
            DynamicObject org = obj.getDynamicObject("org");
            Long orgId = org.getLong("id");
            String type = obj.getString("type");
            String billno = obj.getString("billno");
            String orgName = org != null?org.getString("name"):"";
            // Zero-declaration records cannot be exported, except for the two qtsf template types,
            // which skip this check.
            if(!"qtsf_tysbb".equals(type) && !"qtsf_fsstysbb".equals(type)){
                boolean zerodeclare = obj.getBoolean("zerodeclare");
                if(zerodeclare) {
                    getView().showErrorNotification(ResManager.loadKDString("当前选择的申报表为核定零申报表，不支持引出。","TamDeclareListPlugin_13", "taxc-tam", new Object[0]));
                    return;
                }
            }


            QFilter qFilter = new QFilter("type", "=", type);
            // A template of this type in bdtaxr_template_main selects the new template utilities;
            // otherwise the old ones are used for lookup, data query and file building.
            boolean isNewTemplate = QueryServiceHelper.exists("bdtaxr_template_main", new QFilter[]{qFilter});

            String fileName = TemplateTypeConstant.getNsrtypemap().getOrDefault(type,type) + "_" + orgName;
            Date date = (Date)obj.get("skssqq");
            Date endDate = (Date)obj.get("skssqz");
            DynamicObject template = null;
            String templateid = obj.getString("templateid");
            // Lookup order: first the template id stored on the record, then the configuration
            // matched by org and period start. The start date is passed as both bounds.
            if(StringUtils.isNotEmpty(templateid)){
                template = isNewTemplate ? TemplateUtils.getTemplateObjectById(type,templateid):
                        TemplateUtilsOld.getTemplateObjectById(type,templateid);
            }
            if(template == null && org != null){
                template = isNewTemplate ? TemplateUtils.getTemplateObjectByConfig(type,org.getString("id"),date,date):
                        TemplateUtilsOld.getTemplateObjectByConfig(type,org.getString("id"),date,date);
            }
            if(template == null){
                getView().showErrorNotification(ResManager.loadKDString("导出失败，模板不存在。","TamDeclareListPlugin_14", "taxc-tam", new Object[0]));
                return;
            }
            // The month is appended directly after the org name with no separator, giving "<type
            // name>_<org name><yyyy-MM>", where the type code stands in for an unknown type name.
            fileName += DateUtils.format(date, "yyyy-MM");
            String operateName = ResManager.loadKDString("引出", "TamDeclareListPlugin_15", "taxc-tam", new Object[0]);
            String operateDescription = String.format(ResManager.loadKDString("编号为%s的申报表,引出成功。",
                    "TamDeclareListPlugin_16", "taxc-tam", new Object[0]), billno);
            String taxName = TaxNameUtil.getTaxName(appId);
            OperatorDialogUtils.operateDialog(taxName, (String) getView().getFormShowParameter().getCustomParams().get("billFormId"), operateName, operateDescription);
            // Cell values are loaded as a map for this record, using "_" as the key separator. The
            // new utilities look the values up by template id, the old ones by type.
            Map<String, String> valMap = isNewTemplate ? TemplateShowUtils.queryData(template.getLong("id"), pk, "_") :
                    kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.queryData(type, pk, "_");
            List<String> hideSheets = null;
            // The type-specific handler decides which sheets to hide, using the org, the template,
            // the type and the formatted period bounds; without a handler, hideSheets stays null.
            declareReportHideService = DeclareReportHideFactory.createHandler(type);
            if (declareReportHideService != null) {
                DeclareRequestModel requestModel = new DeclareRequestModel();
                requestModel.setOrgId(orgId);
                requestModel.setTemplateId(template.getLong("id"));
                requestModel.setTemplateType(type);
                requestModel.setSkssqq(DateUtils.format(date));
                requestModel.setSkssqz(DateUtils.format(endDate));
                hideSheets = declareReportHideService.hideSheets(requestModel);
            }
            // try-with-resources closes the generated stream after it is stored in the temp file
            // cache. An IOException becomes a KDBizException with an empty error code.
            try(InputStream in = isNewTemplate ? TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap):
                    kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap)){
                String urls =  CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName+".xlsx", in, 5000);
                String serviceAppId = this.getView().getFormShowParameter().getServiceAppId();
                String entityNum = ((IListView)this.getView()).getBillFormId();
                // The temp file URL is registered in the permission cache for this app and entity
                // before it is opened, so the download request is allowed.
                PermissionUtils.putTempFilePermissionCache(urls, serviceAppId, entityNum, "4730fc9f000004ae");
                getView().openUrl(urls);
            } catch (IOException e) {
                throw new KDBizException(e, new ErrorCode("", e.toString()), new Object[0]);
            }
        }else if("new".equals(evt.getOperateKey())){
            if(evt.getOperationResult().isSuccess()){
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("tam_add_confirm");
                //回调监听新增本期申报
                parameter.setCloseCallBack(new CloseCallBack(this,"addDeclare"));
                parameter.setCustomParam("type", "declare");
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("payDateConfirm")) {
            Date payDate = (Date) closedCallBackEvent.getReturnData();
            if(payDate == null){//未选择缴款时间。
                return;
            }
            // 执行缴款申报动作
            BillList billList = (BillList)this.getView().getControl(BILL_LIST);
            ListSelectedRowCollection list = billList.getSelectedRows();
            DeclareCommonUtil.pay(billList,list.getPrimaryKeyValues(),payDate,getPageCache(),getView());
            // 更新预缴申报表
            updatePrepayDeclareBill(list.getPrimaryKeyValues(),payDate);
        }
    }

    /**
     * 根据主表id，批量更新预缴申报表为已缴款状态
     *
     * @param primaryKeyValues
     */
    private void updatePrepayDeclareBill(Object[] primaryKeyValues,Date payDate) {
        // Prepay bills are matched on the same primary keys as the declaration rows; keys with no
        // prepay bill simply load nothing.
        DynamicObject[] prepayList = BusinessDataServiceHelper.load("tcvat_prepay_declare_bill",
                "org,skssqq,skssqz,sblx,billstatus,declarestatus,paystatus,payer,paydate,modifytime,modifier",
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
        // Each bill is set to paystatus "1" with the chosen pay date, the current user as payer
        // and modifier, and the current time as modification time. All bills are then saved in one
        // batch.
        Arrays.stream(prepayList).forEach(e -> {
            e.set("paystatus", "1");
            e.set("payer", RequestContext.get().getUserId());
            e.set("paydate", payDate);
            e.set("modifytime", new Date());
            e.set("modifier", RequestContext.get().getUserId());
        });
        SaveServiceHelper.save(prepayList);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if(INVALID.equals(event.getCallBackId()) || RECTIFY.equals(event.getCallBackId())){
            if(event.getResult() == MessageBoxResult.Yes){//确认
                Map<String, Object> customParams = new HashMap<>();
                String keyStr = INVALID.equals (event.getCallBackId())?ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam", new Object[0]) :
                        ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam", new Object[0]);
                customParams.put("customCaption",String.format(ResManager.loadKDString("%s申报","TamDeclareListPlugin_23","taxc-tam", new Object[0]),keyStr));
                customParams.put("inputType", event.getCallBackId());
                BillList billlist = (BillList) getControl(BILL_LIST);
                ListSelectedRowCollection list = billlist.getSelectedRows();
                Object[] pkIds = list.getPrimaryKeyValues();
                customParams.put("pkid",pkIds[0]);
                PageShowCommon.showForm(ShowType.Modal, "bdtaxr_declare_msg_input", getView(), customParams, this);
            }
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        if("skssqq".equals(args.getFieldName())){
            DeclarePageOpenHelper.linkDeclarePageByPkId(getView(),currentSelectedRowInfo.getPrimaryKeyValue());
        }
        if("riskcontent".equals(args.getFieldName())){
            DeclareUtils.showRiskDialog(currentSelectedRowInfo.getPrimaryKeyValue().toString(),getView());
        }
        if("historyversion".equals(args.getFieldName())){
            Object sbbid = currentSelectedRowInfo.getPrimaryKeyValue();
            Map<String,Object> customParams = new HashMap<>(4);
            customParams.put("sbbid", sbbid);
            PageShowCommon.showForm(ShowType.Modal,"bdtaxr_history_sbb_view",getView(),customParams,this);
        }
    }
}
