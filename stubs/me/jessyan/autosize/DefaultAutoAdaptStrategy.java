// Stand-in for AndroidAutoSize (me.jessyan.autosize.DefaultAutoAdaptStrategy): the default adaptation strategy,
// kept as a setting of AutoSizeConfig.
package me.jessyan.autosize;

public class DefaultAutoAdaptStrategy {
}
