// Stand-in for the host platform: a job for the scheduler: its task class and parameters.
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {
    private String appId;
    private JobType jobType;
    private String taskClassname;
    private Map<String, Object> params;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
