// Stand-in for the base tax module: the outcome of an engine call.
package kd.taxc.bdtaxr.common.vo;

public class EngineResponse {
    private final boolean success;
    private final String message;
    private final Object data;

    private EngineResponse(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static EngineResponse success(String message, Object data) {
        return new EngineResponse(true, message, data);
    }

    public static EngineResponse fail(String message, Object data) {
        return new EngineResponse(false, message, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
