// Stand-in for the base tax module: the accrual task; it feeds back what it was given.
package kd.taxc.bdtaxr.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class AccrualTask extends AbstractTask {
    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        feedbackProgress(100, "", null);
        feedbackCustomdata(params);
    }
}
