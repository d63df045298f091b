/*
 * Recalculates tax declaration reports for a batch of draft bills inside a scheduled task, and
 * reports progress and an outcome back to the caller. execute loads the drafts named in params and
 * finds which of their report numbers have billstatus A on tcvat_nsrxx. It drops each declaring
 * draft whose report is not in that set and records a rejection text in the shared message field.
 * Each kept draft gets a declare request built from its org and period, an extra fill-bill
 * generation for two VAT declare types, and a recalculation call. The success flag and message are
 * then written back into params and fed back as custom data.
 */
package kd.taxc.tam.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareReportService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.DeclareRequestServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareReportServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class TaskCenterFormRecalTask extends AbstractTask {

    /**
     * Set by needGenerateDeclare and read after the loop; nothing in execute clears it before the
     * drafts are filtered.
     */
    private String message;

    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        // params must hold draftIds as a list of Long ids; if the key is absent, toArray throws a
        // NullPointerException.
        @SuppressWarnings("unchecked")
        List<Long> draftIds = (List<Long>) params.get("draftIds");
        DynamicObject[] drafts = BusinessDataServiceHelper.load(draftIds.toArray(),
                MetadataServiceHelper.getDataEntityType("tam_draft_bill"));
        //筛选需要申报且已有申报表编号的底稿
        List<String> sbbnos = Arrays.stream(drafts).filter(d -> d.getBoolean("isdeclare") && StringUtil.isNotEmpty(d.getString("sbbno")))
                .map(d -> d.getString("sbbno")).collect(Collectors.toList());
        //获取申报表已暂存的申报
        List<String> stashSbbnos = doQueryStashStatusDeclare(sbbnos);
        // needGenerateDeclare writes message for every rejected draft, so after this filter it
        // holds the last rejection, or null when every draft was kept.
        List<DynamicObject> needRecalDrafts = Arrays.stream(drafts).filter(d -> needGenerateDeclare(d, stashSbbnos)).collect(Collectors.toList());
        // total counts only the kept drafts; when it is zero the loop never runs, so the progress
        // division never sees a zero divisor.
        int total = needRecalDrafts.size();
        int count = 0;
        TaxDeclareReportService taxDeclareReportService = new TaxDeclareReportServiceImpl();
        DeclareRequestService declareRequestService = new DeclareRequestServiceImpl();
        // One map is shared by every VAT draft; its three keys are overwritten on each pass, so
        // each service call sees only the current draft's org and period.
        Map<String, String> param = new HashMap<>(8);
        for (DynamicObject obj : needRecalDrafts) {
            // The declare type from this enum feeds both the request and the VAT check below.
            TemplateEnum templateEnum = TemplateEnum.getEnumByDraftType(obj.getString("templatetype"));
            //构建传入机构、申报日期信息
            DeclareRequestModel declareRequest = declareRequestService.buildFromParams(String.valueOf(obj.getLong("org.id")), templateEnum.getDeclareType(),
                    obj.getString("startdate"), obj.getString("enddate"));
            //一般纳税人或小规模纳税人增值税
            if("zzs".equals(obj.getString("drafttype")) && "nssb".equals(obj.getString("draftpurpose")) &&
                    ("zzsybnsr".equals(templateEnum.getDeclareType()) || "zzsxgmnsr".equals(templateEnum.getDeclareType()))){
                param.put("orgid", obj.getDynamicObject("org").getString("id"));
                param.put("startdate", DateUtils.formatDate(obj.getDate("startdate")));
                param.put("enddate", DateUtils.formatDate(obj.getDate("enddate")));
                DispatchServiceHelper.invokeBizService("taxc","tcvat", "TcvatSbbCalculateService", "generateTaxFillBill", new Object[]{param});
            }
            //执行计算逻辑
            taxDeclareReportService.recalDeclare(SerializationUtils.toJsonString(declareRequest));
            count++;
            // The percentage uses integer division: with 3 kept drafts the steps report 33, 66 and
            // 100.
            feedbackProgress((count * 100) / total, ResManager.loadKDString("数据计算中，请稍后。", "TaskCenterFormRecalTask_0", "taxc-tam"), null);
        }
        // Any rejection makes the whole run report false, even though the kept drafts were still
        // recalculated.
        if (StringUtil.isEmpty(message)) {
            params.put("success", "true");
        } else {
            params.put("success", "false");
        }
        // message is written even when it is null, which is the case when no draft was rejected.
        params.put("message",message);
        feedbackCustomdata(params);
    }

    private List<String> doQueryStashStatusDeclare(List<String> sbbnos) {
        // Matches the given report numbers whose billstatus is A; the in clause holds that single
        // value.
        QFilter qfilter = new QFilter("billno", "in", sbbnos).and(new QFilter("billstatus", "in", "A"));
        DynamicObject[] objs = BusinessDataServiceHelper.load("tcvat_nsrxx", "billno", new QFilter[]{qfilter});
        // An empty load gives an empty list, and then every declaring draft fails
        // needGenerateDeclare.
        if(objs.length == 0){
            return new ArrayList<>();
        }
        return Arrays.asList(objs).stream().map(o -> o.getString("billno")).collect(Collectors.toList());
    }

    /**
     * Keeps drafts not marked for declaration, and declaring drafts whose report number is
     * stashed. A declaring draft with no number is never in the list and is rejected.
     */
    private boolean needGenerateDeclare(DynamicObject d, List<String> stashSbbnos) {
        // isdeclare is compared with the string false, so any other string form counts as
        // declaring; for a declaring draft with sbbno S1 missing from the list, the message names
        // its org, start date and end date.
        if (!"false".equals(d.getString("isdeclare")) && !stashSbbnos.contains(d.getString("sbbno"))) {
            message = String.format(ResManager.loadKDString("“%1$s”在“%2$s”至“%3$s”的申报表已提交审批，不支持修改。",
                    "TaskCenterFormRecalTask_1",
                    "taxc-tam"), d.getString("org.name"),
                    d.getString("startdate"), d.getString("enddate"));
            return false;
        }
        return true;
    }

}
