/*
 * Closes itself in onCreate without setting any layout, so starting it shows no screen of its own.
 */
package cn.com.dravavia.gnblelib.modules.lock.dfu;

import android.app.Activity;
import android.os.Bundle;

/*
 * @Description:          通知消息的Activity触发入口，这里的作用是通过触发通知栏从后台拉取前台应用
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
