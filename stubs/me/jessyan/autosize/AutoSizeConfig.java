// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeConfig): keeps the screen-adaptation settings and the
// application they were started for.
package me.jessyan.autosize;

import android.app.Application;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();
    private Application application;
    private boolean customFragment, excludeFontScale;
    private DefaultAutoAdaptStrategy autoAdaptStrategy;

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    void init(Application app) { application = app; }

    Application getApplication() { return application; }
    public boolean isCustomFragment() { return customFragment; }
    public void setCustomFragment(boolean custom) { customFragment = custom; }
    public boolean isExcludeFontScale() { return excludeFontScale; }
    public void setExcludeFontScale(boolean exclude) { excludeFontScale = exclude; }
    public DefaultAutoAdaptStrategy getAutoAdaptStrategy() { return autoAdaptStrategy; }
    public void setAutoAdaptStrategy(DefaultAutoAdaptStrategy strategy) { autoAdaptStrategy = strategy; }
    public UnitsManager getUnitsManager() { return unitsManager; }

    public static class UnitsManager {
        private boolean supportDP = true, supportSP = true;

        public boolean isSupportDP() { return supportDP; }
        public void setSupportDP(boolean support) { supportDP = support; }
        public boolean isSupportSP() { return supportSP; }
        public void setSupportSP(boolean support) { supportSP = support; }
    }
}
