/*
 * Declares a single method that supplies an AdViewComponent to callers.
 */
package app.provider

import layout.ads.AdViewComponent

/**
 * 提供广告View的接口
 */
interface AdViewProvider {

    fun provideAdView(): AdViewComponent
}
