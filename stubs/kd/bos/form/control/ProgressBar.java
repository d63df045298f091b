// Stand-in for the host platform: a progress bar.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class ProgressBar extends Control {
    private int percent;

    public ProgressBar(String key, IFormView view) {
        super(key, view);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
