// Stand-in for the host platform: the kind of a scheduled job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
