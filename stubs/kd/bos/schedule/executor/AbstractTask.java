// Stand-in for the host platform: the base of a scheduled task; its feedback goes into its TaskInfo.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private TaskInfo taskInfo = new TaskInfo();

    /** Called by the scheduler before execute. */
    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int percent, String description, Map<String, Object> customData) {
        taskInfo.setProgress(percent);
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        taskInfo.setData(SerializationUtils.toJsonString(customData));
    }
}
