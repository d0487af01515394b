// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSize): starts the screen-adaptation settings once for the
// application (the adaptation engine itself is not part of this stand-in).
package me.jessyan.autosize;

import android.app.Application;
import android.content.Context;

public class AutoSize {
    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getApplication() == null) config.init(application);
    }
}
