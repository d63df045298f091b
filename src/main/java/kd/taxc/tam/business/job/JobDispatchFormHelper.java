/*
 * Each public send method packs its arguments into a params map under fixed keys (orgids,
 * category, accrualdate, declaredate, taxablelist) and hands it to dispatch together with the name
 * of a task class. dispatch builds a realtime JobInfo under the calling view's app id and shows
 * the job form on that view. Dates are always turned into text with DateUtils.format before being
 * stored, so the task receives a formatted string and not a Date. AccrualTest reads these keys
 * back from the dispatched task's data.
 */
package kd.taxc.tam.business.job;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.taxc.bdtaxr.business.task.AccrualDataSyncTask;
import kd.taxc.bdtaxr.business.task.AccrualTask;
import kd.taxc.bdtaxr.business.task.TaxCalcTask;
import kd.taxc.bdtaxr.business.task.TaxableDataSyncTask;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Dispatches the task center's jobs. Each job runs in the background with MyTaskClick as its
 * click class, and its form closes back to the given plug-in class and action.
 */
public class JobDispatchFormHelper {

    /**
     * 计提
     */
    public static void sendAccrualMsg(List<Long> orgList, String category, Date accrualDate, IFormView view, String actionId, String className) {
        // An initial capacity of 4 gives a resize threshold of 3 at the default load factor, which
        // fits the three entries.
        Map<String, Object> params = new HashMap<>(4);
        params.put("orgids", orgList);
        params.put("category", category);
        // The date travels as formatted text; AccrualTest compares it with
        // DateUtils.format(month).
        params.put("accrualdate", DateUtils.format(accrualDate));
        // The task is named by getName(), so the string follows the class if it is moved.
        dispatch(AccrualTask.class.getName(), params, view, actionId, className);
    }

    /**
     * 申报数据同步
     */
    public static void sendSjtbTaskMsg(List<Long> orgList, Date declareDate, IFormView view, String actionId, String className) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("orgids", orgList);
        // This method has no category, so only two keys reach the task.
        params.put("declaredate", DateUtils.format(declareDate));
        dispatch(TaxableDataSyncTask.class.getName(), params, view, actionId, className);
    }

    /**
     * 税金计算
     */
    public static void sendSjjsTaskMsg(List<TaxableListDto> taxableList, Date declareDate, IFormView view, String actionId, String className) {
        Map<String, Object> params = new HashMap<>(4);
        // The list of DTOs is stored as given, not copied.
        params.put("taxablelist", taxableList);
        params.put("declaredate", DateUtils.format(declareDate));
        dispatch(TaxCalcTask.class.getName(), params, view, actionId, className);
    }

    /**
     * 计提数据同步
     */
    public static void sendJTSjtbTaskMsg(List<Long> orgList, Date accrualDate, IFormView view, String actionId, String className) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("orgids", orgList);
        // These are the same two keys and formats as the declaration sync, but the date goes under
        // accrualdate.
        params.put("accrualdate", DateUtils.format(accrualDate));
        dispatch(AccrualDataSyncTask.class.getName(), params, view, actionId, className);
    }

    private static void dispatch(String taskClassName, Map<String, Object> params, IFormView view, String actionId, String className) {
        JobInfo jobInfo = new JobInfo();
        // The app id comes from the caller's show parameter, so the view must have been opened
        // with one; Host.open sets "tam".
        jobInfo.setAppId(view.getFormShowParameter().getAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname(taskClassName);
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        // The constructor takes the plug-in class name first and the action id second, which is
        // the reverse of this method's parameter order.
        jobFormInfo.setCloseCallBack(new CloseCallBack(className, actionId));
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setClickClassName(MyTaskClick.class.getName());
        // The job form is dispatched on the view that was passed in, which makes that view its
        // parent.
        JobForm.dispatch(jobFormInfo, view);
    }
}
