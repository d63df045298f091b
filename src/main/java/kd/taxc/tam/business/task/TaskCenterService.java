/*
 * setSjjtListFilter and calcSjjtStat scope by the same rule: org in the list, skssqq on or after
 * the start and skssqz on or before the end. Both reach provision bills only through
 * getProvisionBills, so the billlistap5 filter and the ledger counts see the same provision rows.
 * doSjjt loads the selected drafts and sends one accrual job per template type through
 * JobDispatchFormHelper. Each job closes back to TASK_CENTER_PLUGIN with action sjjt.
 */
package kd.taxc.tam.business.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tam.business.job.JobDispatchFormHelper;

/**
 * 任务中心税金计提：列表过滤、统计和计提
 */
public class TaskCenterService {
    private static final String DECLARE_MAIN_TSD = "tam_declare_main_tsd";
    private static final String PROVISTON_TAXES = "itp_proviston_taxes";
    /**
     * The plug-in is named as text and is only used as the close callback target of the dispatched
     * jobs.
     */
    private static final String TASK_CENTER_PLUGIN = "kd.taxc.tam.formplugin.task.TaskCenterFormPlugin";

    /**
     * Drafts not yet accrued have draftstatus nodata (billlistap4). Accrued drafts without a
     * provision bill wait for their ledger (billlistap5). Provision bills are split on whether
     * they carry a voucher (billlistap6 without, billlistap7 with).
     */
    public static void setSjjtListFilter(String listKey, List<Long> orgList, Date startDate, Date endDate, List<QFilter> qFilters) {
        // Every branch extends this period filter; a listKey matching none of the four branches
        // adds nothing to qFilters.
        QFilter periodFilter = new QFilter("org", "in", orgList).and("skssqq", ">=", startDate).and("skssqz", "<=", endDate);
        if ("billlistap4".equals(listKey)) {
            qFilters.add(periodFilter.and("draftstatus", "=", "nodata"));
        } else if ("billlistap5".equals(listKey)) {
            // A draft counts as ledgered when its billno appears as the entitynumber of a
            // provision bill in the same period. For example, provision P1 with entitynumber J3
            // keeps draft J3 out of this list, which leaves J2.
            Set<String> entitynumbers = getProvisionBills(orgList, startDate, endDate).stream()
                    .map(row -> row.getString("entitynumber")).collect(Collectors.toSet());
            qFilters.add(periodFilter.and("draftstatus", "not in", Arrays.asList("noneed", "nodata"))
                    .and("billno", "not in", entitynumbers));
        } else if ("billlistap6".equals(listKey)) {
            qFilters.add(periodFilter.and("voucherno", "is null", null));
        } else if ("billlistap7".equals(listKey)) {
            qFilters.add(periodFilter.and(QFilter.isNotNull("voucherno")));
        }
    }

    /**
     * Counts the accrual drafts of the period and how many are accrued, and the provision bills
     * and how many carry a voucher. The rates are whole percents as text.
     */
    public static Map<String, Object> calcSjjtStat(List<Long> orgList, Date startDate, Date endDate) {
        long jtdgsl = 0;
        long yjt = 0;
        long yrz = 0;
        long wrz = 0;
        BigDecimal yjtsj = BigDecimal.ZERO;
        // With a null start date no query runs: every count stays 0 and the amount stays 0.00, but
        // nsztsl2 still reports the org count.
        if (startDate != null) {
            QFilter draftFilter = new QFilter("org", "in", orgList).and("skssqq", ">=", startDate).and("skssqz", "<=", endDate);
            DynamicObjectCollection drafts = QueryServiceHelper.query(DECLARE_MAIN_TSD, "id,draftstatus", draftFilter.toArray());
            jtdgsl = drafts.size();
            // Drafts with a null status or a status of noneed or nodata are not accrued, so wjt
            // counts them. Trace: J1 nodata, J2 calculated and J3 calculated give jtdgsl 3, yjt 2
            // and wjt 1.
            yjt = drafts.stream().filter(row -> row.getString("draftstatus") != null
                    && !Arrays.asList("noneed", "nodata").contains(row.getString("draftstatus"))).count();
            DynamicObjectCollection provisions = getProvisionBills(orgList, startDate, endDate);
            // A bill counts as vouchered when voucherno is non-null; P1 without a voucher and P2
            // with V1 give yrz 1 and wrz 1.
            yrz = provisions.stream().filter(row -> row.getString("voucherno") != null).count();
            wrz = provisions.size() - yrz;
            for (DynamicObject provision : provisions) {
                yjtsj = yjtsj.add(provision.getBigDecimal("amount"));
            }
        }
        Map<String, Object> values = new HashMap<>(16);
        values.put("nsztsl2", orgList.size());
        values.put("jtdgsl", jtdgsl);
        values.put("yjt", yjt);
        values.put("wjt", jtdgsl - yjt);
        values.put("jtwcl", rate(yjt, jtdgsl));
        values.put("yrz", yrz);
        values.put("wrz", wrz);
        values.put("rzwcl", rate(yrz, yrz + wrz));
        // Scale 2 with half-up rounding, so 100.5 + 20 is reported as 120.50.
        values.put("yjtsj", yjtsj.setScale(2, RoundingMode.HALF_UP));
        return values;
    }

    /**
     * 计提：按模板类型分组，为所选底稿的组织发送计提任务
     */
    public static void doSjjt(Object[] pkIds, Date jtDate, IFormView view) {
        DynamicObject[] drafts = BusinessDataServiceHelper.load(pkIds, MetadataServiceHelper.getDataEntityType(DECLARE_MAIN_TSD));
        // Insertion-ordered maps and sets keep template types and orgs in first-seen draft order
        // and collapse repeated orgs within one type.
        Map<String, Set<Long>> orgsByType = new LinkedHashMap<>();
        for (DynamicObject draft : drafts) {
            orgsByType.computeIfAbsent(draft.getString("templatetype"), k -> new LinkedHashSet<>()).add(draft.getLong("org.id"));
        }
        // Trace: selecting J1 (jt_zzs, org 1) sends one job with orgids [1] and category jt_zzs.
        orgsByType.forEach((templateType, orgIds) ->
                JobDispatchFormHelper.sendAccrualMsg(new ArrayList<>(orgIds), templateType, jtDate, view, "sjjt", TASK_CENTER_PLUGIN));
    }

    /**
     * Like the declaration rates: divided to 2 places half-up, times 100, whole part; 0 when
     * there is nothing to count.
     */
    private static String rate(long part, long whole) {
        // The quotient is rounded to 2 places before scaling. 2 of 3 gives 0.67 and then "67"; 1
        // of 2 gives "50"; a whole of 0 gives "0".
        BigDecimal rate = whole == 0 ? BigDecimal.ZERO : new BigDecimal(part).divide(new BigDecimal(whole), 2, RoundingMode.HALF_UP);
        return String.valueOf(rate.multiply(new BigDecimal(100)).intValue());
    }

    private static DynamicObjectCollection getProvisionBills(List<Long> orgList, Date startDate, Date endDate) {
        QFilter qFilter = new QFilter("org", "in", orgList).and("skssqq", ">=", startDate).and("skssqz", "<=", endDate);
        // Only these four fields are selected, so callers can read nothing else from the returned
        // rows.
        return QueryServiceHelper.query(PROVISTON_TAXES, "id,entitynumber,voucherno,amount", qFilter.toArray());
    }
}
