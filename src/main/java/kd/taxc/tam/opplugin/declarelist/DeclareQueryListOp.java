/*
 * Runs one list-level operation on selected declaration records by forwarding it to the tax-type
 * entities that hold each record. endOperationTransaction reloads the selection as tcvat_nsrxx
 * objects. For each type key, handlerResultData picks the matching records through filterByType
 * and runs the same operation key on the entity that TemplateTypeMetadataEnum maps to that key. It
 * then copies the forwarded result's validation errors and messages back into this operation. All
 * type keys append to one shared message builder, and any non-blank text marks the whole operation
 * failed. Only when no text was collected does a pay or cancelpay go on to update matching entries
 * in bdtaxr_pay_rec_hzsp through syncOtherBillPayStatus.
 */
package kd.taxc.tam.opplugin.declarelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.tam.common.enums.TemplateTypeMetadataEnum;

/**
 * 申报表查询列表操作插件
 */
public class DeclareQueryListOp extends AbstractOperationServicePlugIn {

    /**
     * Platform line separator. It joins collected messages in appendMsg and is stripped from a
     * single-record message before that message is stored as a validation error.
     */
    private final static String SEPARATOR = System.getProperty("line.separator");
    /**
     * Values written into entryentity.paystatus on the pay record bills; the paid one is used
     * after pay and the unpaid one after cancelpay.
     */
    private static final String PAY_STATUS_UNPAID = "2";
    private static final String PAY_STATUS_PAID = "1";


    /**
     * Runs at the end of the transaction. Both branches reload the selected records by primary key
     * as tcvat_nsrxx so each record's type field can be read, then hand them to handlerResultData
     * once per type key with the shared builder, whose content decides success or failure below.
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        StringBuilder message = new StringBuilder();
        if ("delete".equals(operateKey)) {
            DynamicObject[] dataEntities = args.getDataEntities();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
            // Every record is loaded by its primary key, so the loaded array lines up with the
            // selection rather than with any single tax type.
            DynamicObject[] loadResult = BusinessDataServiceHelper.load(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray(), mainEntityType);
            List<DynamicObject> ccxwsObjects = Arrays.stream(loadResult).filter(s -> "ccxws".equals(s.getString("type"))).collect(Collectors.toList());
            handlerResultData(ccxwsObjects.toArray(new DynamicObject[0]), operateKey, "ccxws", message);
            //其他税费
            List<DynamicObject> qtsfObjects = Arrays.stream(loadResult).filter(s -> "qtsf_tysbb".equals(s.getString("type")) || "qtsf_fsstysbb".equals(s.getString("type"))).collect(Collectors.toList());
            handlerResultData(qtsfObjects.toArray(new DynamicObject[0]), operateKey, "qtsf", message);
            //文化事业建设费
            List<DynamicObject> whsyjsfObjects = Arrays.stream(loadResult).filter(s -> "whsyjsf".equals(s.getString("type"))).collect(Collectors.toList());
            handlerResultData(whsyjsfObjects.toArray(new DynamicObject[0]), operateKey, "whsyjsf", message);
            //企业所得税季报(季报、核定征收季报)
            List<DynamicObject> qysdsjbObjects = Arrays.stream(loadResult)
                    .filter(s -> "qysdsjb".equals(s.getString("type")) ||
                            "qysds_hdzs_jb".equals(s.getString("type")))
                    .collect(Collectors.toList());
            handlerResultData(qysdsjbObjects.toArray(new DynamicObject[0]), operateKey,
                    "qysdsjb", message);

            //企业所得税年报(年报、核定征收年报、分支机构年报)
            List<DynamicObject> qysdsnbObjects = Arrays.stream(loadResult)
                    .filter(s -> "qysdsnb".equals(s.getString("type")) ||
                            "qysds_hdzs_nb".equals(s.getString("type")) ||
                            "qysdsnb_fzjg".equals(s.getString("type")))
                    .collect(Collectors.toList());
            handlerResultData(qysdsnbObjects.toArray(new DynamicObject[0]), operateKey,
                    "qysdsnb", message);
            //增值税
            List<DynamicObject> zzsObjects = Arrays.stream(loadResult).filter(
                    s -> ObjectUtils.isNotEmpty(s.getString("type")) && s.getString("type").startsWith("zzs")).collect(Collectors.toList());
            // Any type starting with zzs lands in this group, including zzsyjskb, but filterByType
            // drops zzsyjskb records for the zzs key, so they are processed only through the
            // zzsyjskb group below.
            handlerResultData(zzsObjects.toArray(new DynamicObject[0]), operateKey, "zzs", message);
            //增值税预缴申报表
            List<DynamicObject> zzsyjskb = Arrays.stream(loadResult).filter(s -> "zzsyjskb".equals(s.getString("type"))).collect(Collectors.toList());
            handlerResultData(zzsyjskb.toArray(new DynamicObject[0]), operateKey, "zzsyjskb", message);
            //财务报表
            List<DynamicObject> FR = Arrays.stream(loadResult).filter(
                    s -> ObjectUtils.isNotEmpty(s.getString("type")) && s.getString("type").startsWith("FR")).collect(Collectors.toList());
            handlerResultData(FR.toArray(new DynamicObject[0]), operateKey, "FR", message);
            List<DynamicObject> szys = Arrays.stream(loadResult).filter(
                    s -> ObjectUtils.isNotEmpty(s.getString("type")) && s.getString("type").startsWith("szys")).collect(Collectors.toList());
            handlerResultData(szys.toArray(new DynamicObject[0]), operateKey, "szys", message);


        } else {
            DynamicObject[] dataEntities = args.getDataEntities();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
            DynamicObject[] loadResult = BusinessDataServiceHelper.load(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray(), mainEntityType);

            // Other operations pass every loaded record to each key and rely on filterByType alone
            // to pick the subset. A record whose type matches no key is not forwarded anywhere.
            handlerResultData(loadResult, operateKey, "qysdsjb", message);
            handlerResultData(loadResult, operateKey, "qysdsnb", message);
            handlerResultData(loadResult, operateKey, "ccxws", message);
            handlerResultData(loadResult, operateKey, "zzs", message);
            handlerResultData(loadResult, operateKey, "zzsyjskb", message);
            handlerResultData(loadResult, operateKey, "qtsf", message);
            handlerResultData(loadResult, operateKey, "whsyjsf", message);
            handlerResultData(loadResult, operateKey, "FR", message);
            handlerResultData(loadResult, operateKey, "szys", message);
        }


        // Any collected text, even from just one type key, fails the whole operation. The text is
        // kept in the result and the custom_opplugin_fail option variable is set to 1.
        if (StringUtil.isNotBlank(message.toString())) {
            this.operationResult.setMessage(message.toString());
            this.operationResult.setSuccess(false);
            this.operationResult.setShowMessage(false);
            getOption().setVariableValue("custom_opplugin_fail", "1");
        } else {
            // 成功时，检查是否需要同步其他单据
            DynamicObject[] dataEntities = args.getDataEntities();
            // The pay status sync reads billno from the entities passed in with the operation, not
            // from the reloaded tcvat_nsrxx objects.
            if ("pay".equals(args.getOperationKey())) {
                syncOtherBillPayStatus(dataEntities, PAY_STATUS_PAID);
            } else if ("cancelpay".equals(args.getOperationKey())) {
                syncOtherBillPayStatus(dataEntities, PAY_STATUS_UNPAID);
            }
            this.operationResult.setSuccess(true);
        }
    }


    /**
     * Forwards operateKey for the records of one type key and merges the outcome. Types with no
     * matching record return at once and add nothing. Otherwise, errors go both into this
     * operation's validate result and as text into message, which the caller treats as failure.
     */
    private void handlerResultData(DynamicObject[] loadResult, String operateKey, String type, StringBuilder message) {
        List<DynamicObject> dataList = Arrays.stream(loadResult).filter(d -> filterByType(type, d)).collect(Collectors.toList());
        if (dataList.size() <= 0) {
            return;
        }
        // 财务报表不涉及缴款
        if ("FR".equals(type) && (operateKey.equals("pay") || operateKey.equals("cancelpay"))) {
            // The localized text goes into message, so a pay or cancelpay that includes any
            // financial report record fails as a whole, and those records are never forwarded.
            String msg = ResManager.loadKDString("财务报表不涉及缴款", "DeclareQueryListOp_0", "taxc-tam", new Object[0]);
            appendMsg(msg, message);
            return;
        }

        List<Long> ids = dataList.stream().map(e -> e.getLong("id")).collect(Collectors.toList());

        OperateOption cusOption = OperateOption.create();
        // When gztflag is present, the forwarded call is told to skip the right and data
        // permission checks, and at most one cancel source marker is passed on, with cancelfrom
        // taking precedence over cancelfrom3.
        if (operateOption.containsVariable("gztflag")) {
            cusOption.setVariableValue("ishasright", String.valueOf(true));
            cusOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
            if (operateOption.containsVariable("cancelfrom")) {
                cusOption.setVariableValue("cancelfrom", "invalidop");
            } else if (operateOption.containsVariable("cancelfrom3")) {
                cusOption.setVariableValue("cancelfrom3", "invalidop");
            }
        }
        if (operateOption.containsVariable("applyDate")) {
            cusOption.setVariableValue("applyDate", operateOption.getVariableValue("applyDate"));
        }
        // Runs the same operation key on the entity that TemplateTypeMetadataEnum maps to this
        // type key, using only the ids of the filtered records and the option built above.
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, TemplateTypeMetadataEnum.getMetadataByType(type), ids.toArray(new Long[0]), cusOption);
        String msg = result.getMessage();
        if (StringUtil.isNotEmpty(msg)) {
            ValidateResultCollection validateResult = this.operationResult.getValidateResult();
            // With several ids, the forwarded validation errors are copied one by one. If none
            // exist, a single synthesized error covers every id and carries the overall message.
            if (ids.size() > 1) {
                List<ValidateResult> validateErrors = result.getValidateResult().getValidateErrors();
                //校验级别
                if (validateErrors != null && validateErrors.size() > 0) {
                    for (ValidateResult validateError : result.getValidateResult().getValidateErrors()) {
                        validateResult.addValidateError(operateKey, validateError);
                    }
                } else {
                    ValidateResult e = createValidateResult(operateKey, result.getBillNos(), msg, Arrays.asList(ids.toArray()));
                    validateResult.addValidateError(operateKey, e);
                }
            } else if (ids.size() == 1) {
                // With one id, the first detail message of the first validation error replaces the
                // overall message when it exists, so the user sees the specific reason instead of
                // a summary.
                if (ObjectUtils.isNotEmpty(result.getValidateResult())
                        && ObjectUtils.isNotEmpty(result.getValidateResult().getValidateErrors())
                        && ObjectUtils.isNotEmpty(result.getValidateResult().getValidateErrors().get(0))
                        && ObjectUtils.isNotEmpty(result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo())) {
                    msg = result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage();
                }
                ValidateResult e = createValidateResult(operateKey, result.getBillNos(), msg.replace(SEPARATOR, ""), Arrays.asList(ids.toArray()));
                validateResult.addValidateError(operateKey, e);
            }
        }
        // Each error or validation detail is appended separately. With none, the overall message
        // is appended, and a blank one adds nothing, so a clean result leaves the builder
        // unchanged.
        List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
        if (allErrorOrValidateInfo.size() > 0) {
            allErrorOrValidateInfo.forEach(errorInfo -> appendMsg(errorInfo.getMessage(), message));
        } else {
            appendMsg(msg, message);
        }

    }

    /**
     * Builds a failed ValidateResult with one Error-level entry per primary key. Only the last
     * entry carries the text. For pks [101, 102] the entry for 101 has an empty message and the
     * entry for 102 has msg, so the text appears once. With an empty pks list, no entries are
     * added and msg lives only on the result itself.
     */
    private static ValidateResult createValidateResult(String operateKey, Map<Object, String> billnos, String msg, List<Object> pks) {
        ValidateResult e = new ValidateResult();
        e.setSuccess(false);
        e.setBillCount(billnos.size());
        e.setBillNos(billnos);
        e.setMessage(msg);
        OperateErrorInfo last = null;
        for (Object pk : pks) {
            OperateErrorInfo errorInfo = new OperateErrorInfo(operateKey + "_errorcode", ErrorLevel.Error, pk);
            errorInfo.setMessage("");
            e.addErrorInfo(errorInfo);
            last = errorInfo;
        }
        if (last != null) {
            last.setMessage(msg);
        }
        return e;
    }

    /**
     * A zzsyjskb record matches only the zzsyjskb key. Keys starting with qysds match through the
     * nsr type list of their enum entry, and an unknown key matches nothing. Every other key is a
     * substring test, so the key qtsf matches both qtsf_tysbb and qtsf_fsstysbb.
     */
    private boolean filterByType(String type, DynamicObject d) {
        String nsrType = d.getString("type");
        if ("zzsyjskb".equals(nsrType)) {
            return nsrType.equals(type);
        } else if (type.startsWith("qysds")) {
            TemplateTypeMetadataEnum enumByType = TemplateTypeMetadataEnum.getEnumByType(type);
            if (enumByType != null){
                return enumByType.getNsrTypes().contains(nsrType);
            }else {
                return false;
            }
        } else return nsrType.contains(type);
    }

    /**
     * Blank messages are ignored, and the separator is added only between entries. Appending a and
     * then b to an empty builder gives a, the separator, then b.
     */
    private void appendMsg(String msg, StringBuilder message) {
        if (StringUtil.isNotBlank(msg)) {
            if (StringUtil.isNotBlank(message)) {
                message.append(SEPARATOR).append(msg);
            } else {
                message.append(msg);
            }
        }
    }

    /**
     * 同步其他单据的缴款状态
     *
     * @param declareList 申报表记录
     * @param payStatus   需要更新的缴款状态（1-已缴款，2-未缴款）
     */
    private static void syncOtherBillPayStatus(DynamicObject[] declareList, String payStatus) {
        // Holds each changed pay record bill once, so every bill is saved in a single batch at the
        // end.
        List<DynamicObject> needUpdateList = new ArrayList<>();

        for (DynamicObject targetBill : declareList) {
            String billNo = targetBill.getString("billno");
            // 根据单据编号查询其他单据的缴款状态
            DynamicObject[] sourceBills = BusinessDataServiceHelper.load("bdtaxr_pay_rec_hzsp",
                    "id,entryentity,entryentity.sbbno,entryentity.paystatus",
                    new QFilter[]{new QFilter("entryentity.sbbno", "=", billNo)});

            // A declaration with no pay record bill pointing at its number is skipped.
            if (sourceBills == null || sourceBills.length == 0) {
                continue;
            }

            for (DynamicObject loadedBill : sourceBills) {
                // A bill already changed for an earlier declaration is changed further, so saving
                // it once keeps every entry's change.
                DynamicObject sourceBill = needUpdateList.stream().filter(bill -> Objects.equals(bill.getPkValue(), loadedBill.getPkValue()))
                        .findFirst().orElse(loadedBill);
                DynamicObjectCollection entries = sourceBill.getDynamicObjectCollection("entryentity");
                boolean hasChange = false;

                for (DynamicObject entry : entries) {
                    String sbbno = entry.getString("sbbno");

                    // Only entries whose sbbno equals this declaration's billno are touched. Other
                    // entries in the same bill keep their status.
                    if (!Objects.equals(sbbno, billNo)) {
                        continue;
                    }

                    String entryStatus = entry.getString("paystatus");
                    // 只有状态需要变化时才更新
                    if (!Objects.equals(entryStatus, payStatus)) {
                        entry.set("paystatus", payStatus);
                        hasChange = true;
                    }
                }

                // A bill is added only the first time it changes. A reused instance is already in
                // the list, and a bill with no status difference is not saved.
                if (hasChange && sourceBill == loadedBill) {
                    needUpdateList.add(sourceBill);
                }
            }
        }

        // 批量更新
        if (!needUpdateList.isEmpty()) {
            // One update call saves all changed bills. Nothing is written when every matching
            // entry already had the requested status.
            SaveServiceHelper.update(needUpdateList.toArray(new DynamicObject[0]));
        }
    }
}
