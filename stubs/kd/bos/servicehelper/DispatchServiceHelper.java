// Stand-in for the host platform: microservice calls to other apps, recorded in the CallLog.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        CallLog.record(appId + "." + serviceName + "." + methodName, params);
        return null;
    }
}
