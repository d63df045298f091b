/*
 * Shared helpers for declaration list forms: dealFail turns an operation result into what the view
 * shows, and pay marks declarations as paid and announces it. dealFail splits the result message
 * into ordinary lines and lines tagged fzybhz:. It asks for confirmation on the tagged text with
 * callback id APPLY and shows the rest as a notification or an operation result. pay sets payment
 * fields on each loaded tcvat_nsrxx record, saves them, calls the bdtaxr manualPay service with
 * their ids and refreshes the list. It then sends a PAY message per record through calcElement,
 * which takes the pay date from the page cache for cancelpay and from the pay record otherwise.
 */
package kd.taxc.tam.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.collections.CollectionUtils;

public class DeclareCommonUtil {

    /**
     * Messages are split on the platform line separator, so text joined with a different separator
     * stays one line.
     */
    private static final String SEPARATOR  = System.getProperty("line.separator");

    private final static String APPLY = "apply";

    private final static String PAY = "pay";

    private final static String CANCELPAY = "cancelpay";

    public static void dealFail(OperationResult opResult, IFormView view, IFormPlugin plugin) {
        String msg = opResult.getMessage();
        if(msg == null)
            return ;
        String[] messages = msg.split(SEPARATOR);
        // Lines containing fzybhz: anywhere go to zzsMsg, joined with no separator; all other
        // lines are rejoined into showMsg.
        String showMsg = Arrays.stream(messages).filter(e-> !e.contains("fzybhz:")).collect(Collectors.joining(SEPARATOR));
        String zzsMsg = Arrays.stream(messages).filter(e-> e.contains("fzybhz:")).collect(Collectors.joining());
        messages = showMsg.split(SEPARATOR);
        if(StringUtil.isNotBlank(zzsMsg)) {
            // Drops the first seven characters, the length of fzybhz:, so fzybhz:Text becomes
            // Text; the tag must lead the first tagged line for this to strip it.
            zzsMsg = zzsMsg.substring(7);
            view.showConfirm(zzsMsg,MessageBoxOptions.OKCancel, new ConfirmCallBackListener(APPLY, plugin));
        }
        // With one bill and an empty showMsg nothing more is shown, so a message made only of
        // tagged lines yields just the confirm.
        if(opResult.getBillCount() == 1 && StringUtil.isNotBlank(showMsg)){
            // The plain error notification is used only when the whole message equals this
            // localized text.
            if(showMsg.equals(ResManager.loadKDString("财务报表不涉及缴款","DeclareCommonUtil_0",  "taxc-tam"))){
                view.showErrorNotification(showMsg);
            } else {
                HashSet<Object> errorPkIds = opResult.getValidateResult().getErrorPkIds();
                // Ids that failed validation are taken out of the success list; with one bill,
                // success then reflects whether any id remains.
                opResult.getSuccessPkIds().removeIf(pkId -> errorPkIds.contains(pkId));
                opResult.setSuccess(opResult.getSuccessPkIds().size() > 0 );
                view.showOperationResult(opResult);
            }
        } else if(opResult.getBillCount() > 1){
            HashSet<Object> errorPkIds = opResult.getValidateResult().getErrorPkIds();
            opResult.getSuccessPkIds().removeIf(pkId -> errorPkIds.contains(pkId));
            view.showOperationResult(opResult);
        }
    }

    public static void pay(BillList billlist, Object[] pkIds, Date payDate , IPageCache pageCache, IFormView view) {
        // The extra field entryentity.deferpayapply1 is loaded with the main fields so that the
        // saved records carry it.
        DynamicObject[] declares = BusinessDataServiceHelper.load("tcvat_nsrxx", DeclareConstant.ENTITY_MAIN_ALL_FIELD_STRING + ",entryentity.deferpayapply1",
                new QFilter[] { new QFilter("id", "in", pkIds) });
        if (declares != null && declares.length > 0) {
            List<DynamicObject> modifyDynamicObjects = new ArrayList<DynamicObject>(declares.length);
            for (DynamicObject declare : declares) {
                // 状态改为已缴款
                declare.set("paystatus", "paid");
                // 更改时间
                declare.set("modifytime", new Date());
                // 更改人
                declare.set("modifier", RequestContext.get().getUserId());
                //自主申报
                declare.set("paytype", "0");
                // payDate is stored on the record, but the message sent later takes its date from
                // the pay record instead.
                declare.set("paydate",payDate);
                declare.set("payer", RequestContext.get().getUserId());
                modifyDynamicObjects.add(declare);
            }
            if (!CollectionUtils.isEmpty(modifyDynamicObjects)) {
                SaveServiceHelper.save(modifyDynamicObjects.toArray(new DynamicObject[0]));
                // Ids are gathered after the save and passed as one list to manualPay.
                List<Long> sbbIds = modifyDynamicObjects.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
                DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "DeferPayApplyService", "manualPay", new Object[]{sbbIds});

                view.showSuccessNotification(ResManager.loadKDString("操作成功", "DeclareCommonUtil_1", "taxc-tam"));
                billlist.refresh();
                // Runs last, after the save and manualPay; with act PAY, calcElement reads each
                // date from bdtaxr_pay_record rather than from payDate.
                calcElement(modifyDynamicObjects, PAY, pageCache);
            }

        }
    }

    /**
     * Returns the paydate of one pay record whose sbbid equals the declaration id, or null when no
     * record matches.
     */
    private static Date getPayDate(DynamicObject modifyob) {
        DynamicObject obj = QueryServiceHelper.queryOne("bdtaxr_pay_record","paydate",
                new QFilter[] { new QFilter("sbbid", "=", modifyob.getString("id"))});
        return null == obj ? null : obj.getDate("paydate");
    }

    private static void calcElement(List<DynamicObject> modifyDynamicObjects, String act, IPageCache pageCache) {
        for(DynamicObject modifyob : modifyDynamicObjects) {
            if(CANCELPAY.equals(act)) {
                // For cancelpay the date comes from the page cache, keyed by the declaration id as
                // a string, so the caller has to store it there first.
                Date paydate = DateUtils.stringToDate(pageCache.get(modifyob.getString("id")));
                DeclareMQSender.sendMQ(modifyob, paydate, DeclareMQType.PAY.name(), act);
                continue;
            }
            // 获取纳税缴款信息中 已缴款的缴款日期
            DeclareMQSender.sendMQ(modifyob, getPayDate(modifyob), DeclareMQType.PAY.name(), act);
        }
    }
}
