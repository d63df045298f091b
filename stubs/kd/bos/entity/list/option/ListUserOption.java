// Stand-in for the host platform: user options of a list.
package kd.bos.entity.list.option;

public class ListUserOption {
    private int maxReturnData;

    public int getMaxReturnData() {
        return maxReturnData;
    }

    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }
}
