package app.matte

/**
 * 抠图模糊回调接口
 */
interface BlurCallback {
    /**
     * 模糊设置变化回调
     * @param featherSize 羽化大小
     * @param radius 模糊半径
     * @param useGaussian 是否使用高斯模糊
     */
    fun onBlurChanged(featherSize: Int, radius: Int, useGaussian: Boolean)
}
