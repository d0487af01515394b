/*
 * Keeps one process-wide PayingDelegate that holds the pay listener given to onPlayingParam until
 * payingEnd clears it. getIPayListener returns null before the first call and after payingEnd.
 */
package com.example.qiwan.sdk.main.paying.delegate

class PayingDelegate private constructor() {
    private var mIPayListener: IPayListener?=null
    companion object {
        private var mInstance: PayingDelegate? = null
        @JvmStatic
        fun getInstance(): PayingDelegate {
            mInstance ?: PayingDelegate().also { mInstance = it }
            return mInstance!!
        }
    }
    fun onPlayingParam(mIPayListener: IPayListener): PlayingParamBuilder {
        this.mIPayListener = mIPayListener
       return PlayingParamBuilder()
    }


    fun getIPayListener(): IPayListener? {
        return mIPayListener
    }

    fun payingEnd(){
        mIPayListener = null
    }
}
