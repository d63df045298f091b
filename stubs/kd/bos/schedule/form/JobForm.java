// Stand-in for the host platform: the scheduler. dispatch runs the task in-process, records it, then closes its form.
package kd.bos.schedule.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {
    /** A dispatched task as the scheduler keeps it. */
    public static class Task {
        public final TaskInfo taskInfo;
        public final JobFormInfo jobFormInfo;
        public final IFormView view;
        public String progressPageId;

        Task(TaskInfo taskInfo, JobFormInfo jobFormInfo, IFormView view) {
            this.taskInfo = taskInfo;
            this.jobFormInfo = jobFormInfo;
            this.view = view;
        }
    }

    private static final List<Task> TASKS = new ArrayList<>();

    public static List<Task> tasks() {
        return TASKS;
    }

    public static Task task(String taskId) {
        return TASKS.stream().filter(task -> task.taskInfo.getId().equals(taskId)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId("task" + (TASKS.size() + 1));
        Map<String, Object> params = SerializationUtils.fromJsonString(
                SerializationUtils.toJsonString(jobFormInfo.getJobInfo().getParams()), Map.class);
        try {
            // The task runs to its end inside dispatch, and the close callback fires before
            // dispatch returns, unlike the platform's scheduler, which runs the job in the
            // background.
            AbstractTask task = (AbstractTask) Class.forName(jobFormInfo.getJobInfo().getTaskClassname()).getDeclaredConstructor().newInstance();
            task.setTaskInfo(taskInfo);
            task.execute(RequestContext.get(), params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        taskInfo.setTaskEnd(true);
        TASKS.add(new Task(taskInfo, jobFormInfo, view));
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        ((FormView) view).fireClosedCallBack(jobFormInfo.getCloseCallBack(), returnData);
    }
}
