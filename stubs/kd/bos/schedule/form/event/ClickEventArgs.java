// Stand-in for the host platform: a click on a task in the task list.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
