// Stand-in for the host platform: the validations of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(String operateKey, ValidateResult result) {
        validateErrors.add(result);
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** The ids of the rows that some validation error names. */
    public HashSet<Object> getErrorPkIds() {
        HashSet<Object> ids = new HashSet<>();
        validateErrors.forEach(result -> result.getAllErrorInfo().forEach(info -> ids.add(info.getPkValue())));
        return ids;
    }
}
