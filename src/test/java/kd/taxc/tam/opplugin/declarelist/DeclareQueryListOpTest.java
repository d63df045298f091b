/*
 * Tests the tam_declare_bill operation, which should pass each tcvat_nsrxx declaration, by its
 * type, to a sub-operation on that type's own declaration list and gather their failures into one
 * result. setUp creates four declarations of types zzsybnsr, zzsxgmnsr, zzsyjskb and FR0001. run
 * resets CallLog and executes an operation over the given rows with the test's shared
 * OperateOption, and subOperations reads back the calls that followed. FailingOperation makes one
 * entity's operation fail with a set message and is cleared in tearDown, so later tests run
 * without it.
 */
package kd.taxc.tam.opplugin.declarelist;

import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.CallLog;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tam.FailingOperation;
import kd.taxc.tam.Host;

/**
 * The declaration list's operation fans out to each type's own declaration list.
 */
class DeclareQueryListOpTest {
    /**
     * The expected messages join failures with the platform line separator.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");
    /**
     * One option per test instance; the failure test reads custom_opplugin_fail from it after the
     * run.
     */
    private final OperateOption option = OperateOption.create();
    private DynamicObject zzs;
    private DynamicObject zzs2;
    private DynamicObject yjskb;
    private DynamicObject fr;

    @BeforeEach
    void setUp() {
        Host.reset();
        zzs = declare("Z1", "zzsybnsr");
        zzs2 = declare("Z2", "zzsxgmnsr");
        yjskb = declare("Y1", "zzsyjskb");
        fr = declare("F1", "FR0001");
    }

    @AfterEach
    void tearDown() {
        // Registering null removes any failure set for tcvat_declare_list.
        FailingOperation.register("tcvat_declare_list", null);
    }

    private static DynamicObject declare(String billno, String type) {
        return row("tcvat_nsrxx", "billno", billno, "type", type);
    }

    private OperationResult run(String operateKey, DynamicObject... declares) {
        CallLog.reset();
        return OperationServiceHelper.executeOperate(operateKey, "tam_declare_bill", declares, option);
    }

    /**
     * The first recorded executeOperate is the outer call, so it is skipped; each later call is
     * written as its second and third arguments, e.g. "tcvat_declare_list=[id]".
     */
    private static List<String> subOperations() {
        return CallLog.calls("executeOperate").stream().skip(1).map(c -> c[1] + "=" + c[2]).collect(Collectors.toList());
    }

    @Test
    void eachTypeGoesToItsOwnDeclarationList() {
        DynamicObject ccxws = declare("C1", "ccxws");
        DynamicObject qysds = declare("Q1", "qysds_hdzs_nb");
        DynamicObject qysdsjb = declare("Q2", "qysds_hdzs_jb");
        DynamicObject qtsf = declare("T1", "qtsf_fsstysbb");
        DynamicObject szys = declare("W1", "szys_b");
        OperationResult result = run("submit", zzs, yjskb, ccxws, qysds, qysdsjb, qtsf, fr, szys);
        assertTrue(result.isSuccess());
        // The expected order of the sub-operations differs from the input order, and each
        // sub-operation gets one id. zzsyjskb goes to its own list rather than tcvat_declare_list,
        // and the nb and jb income tax types split between the two tccit lists.
        assertEquals(List.of("tccit_declare_list_jb=" + List.of(qysdsjb.getPkValue()), "tccit_declare_list_nb=" + List.of(qysds.getPkValue()),
                "tcret_declare_list=" + List.of(ccxws.getPkValue()), "tcvat_declare_list=" + List.of(zzs.getPkValue()),
                "tcvat_yjskb_declare_list=" + List.of(yjskb.getPkValue()), "totf_declare_list=" + List.of(qtsf.getPkValue()),
                "tcfr_declare_list=" + List.of(fr.getPkValue()), "tcwat_declare_list=" + List.of(szys.getPkValue())), subOperations());
    }

    @Test
    void failuresAreJoinedAndFailTheWholeOperation() {
        // The registered failure text ends with a separator, so joining it with the FR failure
        // (financial statements need no payment) gives two separators in a row.
        FailingOperation.register("tcvat_declare_list", "申报表已锁定" + SEPARATOR);
        OperationResult result = run("pay", zzs, zzs2, fr);
        assertFalse(result.isSuccess());
        assertEquals("申报表已锁定" + SEPARATOR + SEPARATOR + "财务报表不涉及缴款", result.getMessage());
        // A failure also sets custom_opplugin_fail to "1" on the shared option, and the first
        // validation error holds an empty message followed by the failure text.
        assertEquals("1", option.getVariableValue("custom_opplugin_fail"));
        ValidateResult error = result.getValidateResult().getValidateErrors().get(0);
        assertEquals(List.of("", "申报表已锁定" + SEPARATOR), error.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList()));

        // With a single failing declaration, the validation error message is the failure text
        // without its trailing separator.
        OperationResult one = run("submit", zzs);
        assertEquals("申报表已锁定", one.getValidateResult().getValidateErrors().get(0).getMessage());
    }

    @Test
    void payAndCancelPaySyncTheMatchingPayRecordEntries() {
        // Three pay-record entries all start at paystatus "2"; only Z1 and Z2 match billnos of the
        // declarations passed in, so Z9 must stay unchanged.
        DynamicObject record = new DynamicObject("bdtaxr_pay_rec_hzsp");
        record.getDynamicObjectCollection("entryentity").addNew().set("sbbno", "Z1");
        record.getDynamicObjectCollection("entryentity").addNew().set("sbbno", "Z2");
        record.getDynamicObjectCollection("entryentity").addNew().set("sbbno", "Z9");
        record.getDynamicObjectCollection("entryentity").forEach(e -> e.set("paystatus", "2"));
        Host.save(record);

        assertTrue(run("pay", zzs, zzs2).isSuccess());
        // pay sets the matching entries to "1", and cancelpay sets them back to "2".
        assertEquals(List.of("1", "1", "2"), payStatuses());
        assertTrue(run("cancelpay", zzs, zzs2).isSuccess());
        assertEquals(List.of("2", "2", "2"), payStatuses());
    }

    /**
     * The paystatus of each entry of the first saved pay record, in entry order.
     */
    private static List<String> payStatuses() {
        return Host.rows("bdtaxr_pay_rec_hzsp").get(0).getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("paystatus")).collect(Collectors.toList());
    }
}
