/*
 * Handles a click on a background task entry. A finished task is cleared from the list and its
 * execution records open in a new main tab, filtered by its task id. An unfinished task reopens
 * the modal progress dialog on the page that started it, or shows a message when that page is
 * closed.
 */
package kd.taxc.tam.business.job;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;

public class MyTaskClick extends AbstractTaskClick {
	public void click(ClickEventArgs e) {

		TaskInfo taskInfo = queryTask();
		IFormView parentView = getParentView();
		// The finished case is checked first, so a finished task opens its records even after the
		// starting page has closed.
		if (taskInfo.isTaskEnd()) {
			String taskId = taskInfo.getId();
			// Without an id the records list cannot be filtered, so the click stops here and the
			// task stays listed.
			if (StringUtil.isBlank(taskId)) {
				getMainView().showMessage(ResManager.loadKDString("无法获取到任务编号，打开详情失败。", "MyTaskClick_0", "taxc-tam", new Object[0]));
				return;
			}
			e.setClearTask(true);

			// 执行完毕的任务，打开执行记录中心页面
			ListShowParameter listShowParameter = new ListShowParameter();
			listShowParameter.setBillFormId("tctb_task_monitor_detail");
			listShowParameter.setFormId("bos_list");
			Map<String, Object> customParams = new HashMap<>(8);
			customParams.put("isHyperLinkClick", "Y");
			customParams.put("parentid", taskId);
			customParams.put("taskdefine", "36XFN9HT+/O=");
			listShowParameter.setCustomParams(customParams);
			listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			listShowParameter.setAppId("tam");
			getMainView().showForm(listShowParameter);
		} else if (parentView == null) {
			getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面。", "MyTaskClick_1", "taxc-tam",
					new Object[0]));
		} else {
			showProgressForm(parentView);
		}
	}

	private void showProgressForm(IFormView view) {
		// A repeated click while the dialog is open does nothing, so only one progress dialog
		// exists for the task.
		if (!isExistProgressForm()) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("sch_taskprogress");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			if (!StringUtils.isBlank(getJobFormInfo().getCaption())) {
				showParameter.setCaption(getJobFormInfo().getCaption());
			}
			showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
			// The job form info goes along as JSON together with the task id, so the progress page
			// follows the same task.
			String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
			showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
			showParameter.getCustomParams().put("sch_taskid", getTaskId());
			showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
			view.showForm(showParameter);
			getMainView().sendFormAction(view);
			// The new page id is recorded after showing, for the existence check on later clicks.
			setProgressPageId(showParameter.getPageId());
		}
	}
}
