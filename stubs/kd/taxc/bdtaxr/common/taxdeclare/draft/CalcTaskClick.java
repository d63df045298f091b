// Stand-in for the base tax module: the click handler of a tax calculation task; it records the click.
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.CallLog;

public class CalcTaskClick extends AbstractTaskClick {
    @Override
    public void click(ClickEventArgs e) {
        CallLog.record("CalcTaskClick.click", getTaskId());
    }
}
