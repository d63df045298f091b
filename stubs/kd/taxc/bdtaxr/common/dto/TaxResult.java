// Stand-in for the base tax module: a service result carrying its data.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {
    private final T data;

    private TaxResult(T data) {
        this.data = data;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(data);
    }

    public T getData() {
        return data;
    }
}
