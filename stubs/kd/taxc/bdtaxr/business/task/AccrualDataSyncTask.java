// Stand-in for the base tax module: the accrual data sync task; it feeds back what it was given.
package kd.taxc.bdtaxr.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class AccrualDataSyncTask extends AbstractTask {
    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        feedbackProgress(100, "", null);
        feedbackCustomdata(params);
    }
}
