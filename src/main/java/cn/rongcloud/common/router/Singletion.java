/*
 * Lazily created, process-wide holder for one shared View reference.
 */
package cn.rongcloud.common.router;

import android.view.View;

public class Singletion {

    /**
     * 单例模式
     */
    private static Singletion mInstance;

    /**
     * 广告窗
     */
    public View adVi;

    public View getAdVi() {
        return adVi;
    }

    public void setAdVi(View adVi) {
        this.adVi = adVi;
    }

    // 懒汉单例 双重空检查
    public static Singletion getmInstance() {

        if (mInstance == null) {
            synchronized (Singletion.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check do not each create an instance.
                if (mInstance == null) {
                    mInstance = new Singletion();
                }
            }
        }
        return mInstance;
    }
}
