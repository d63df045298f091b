// Stand-in for the host platform: the result of an upgrade step.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success;
    private String log;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
