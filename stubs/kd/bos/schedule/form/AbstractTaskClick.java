// Stand-in for the host platform: the base of a task click handler; it reads its task from the scheduler's record.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {
    private JobForm.Task task;
    private IFormView mainView;

    /** The host sets the clicked task and the main view before click. */
    public void setTask(String taskId, IFormView mainView) {
        this.task = JobForm.task(taskId);
        this.mainView = mainView;
    }

    public abstract void click(ClickEventArgs e);

    public TaskInfo queryTask() {
        return task.taskInfo;
    }

    public String getTaskId() {
        return task.taskInfo.getId();
    }

    public JobFormInfo getJobFormInfo() {
        return task.jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    /** The view that dispatched the task, or null once it is closed. */
    public IFormView getParentView() {
        return task.view instanceof FormView && ((FormView) task.view).isClosed() ? null : task.view;
    }

    public boolean isExistProgressForm() {
        return task.progressPageId != null;
    }

    public void setProgressPageId(String pageId) {
        task.progressPageId = pageId;
    }
}
