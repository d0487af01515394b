// Stand-in package for banner 2.x (com.youth.banner.constant.IndicatorConfig): the code imports IndicatorConfig.Margins
// from here, the served library has it in com.youth.banner.config.
package com.youth.banner.constant

class IndicatorConfig {
    class Margins(left: Int, top: Int, right: Int, bottom: Int) :
        com.youth.banner.config.IndicatorConfig.Margins(left, top, right, bottom)
}
