// Stand-in for the host platform: a scheduled task's state: id, ended, progress and custom data as JSON.
package kd.bos.schedule.api;

public class TaskInfo {
    private String id;
    private boolean taskEnd;
    private int progress;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
