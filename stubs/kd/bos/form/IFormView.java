// Stand-in for the host platform: a form's view, as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    String getEntityId();

    String getPageId();

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type, String callBackId, Map<Integer, String> buttonNames);

    void showOperationResult(OperationResult result);

    void openUrl(String url);

    void setVisible(Boolean visible, String... keys);

    void addClientCallBack(String name);

    void updateView(String key);

    void sendFormAction(IFormView view);

    void close();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);
}
