// Stand-in for the host platform: the workflow flowchart; it fails for a bill no process was started for.
package kd.bos.servicehelper.workflow;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.OpenStyle;
import kd.bos.servicehelper.CallLog;

public class WorkflowServiceHelper {
    private static final Set<String> PROCESSES = new HashSet<>();

    /** Starts a process for a bill (the workflow service's part). */
    public static void startProcess(Object businessKey) {
        PROCESSES.add(String.valueOf(businessKey));
    }

    public static void viewFlowchart(String pageId, Object businessKey, OpenStyle openStyle) {
        if (!PROCESSES.contains(String.valueOf(businessKey))) {
            throw new IllegalStateException("no process for " + businessKey);
        }
        CallLog.record("viewFlowchart", pageId, businessKey);
    }
}
