// Stand-in for the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private boolean showMessage = true;
    private String message;
    private int billCount;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** The operation's own errors, then those of its validations. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>(allErrorInfo);
        validateResult.getValidateErrors().forEach(error -> infos.addAll(error.getAllErrorInfo()));
        return infos;
    }
}
