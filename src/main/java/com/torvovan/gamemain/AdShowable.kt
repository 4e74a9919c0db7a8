package com.torvovan.gamemain

/**
 * 広告表示用インターフェース (handed in by the launcher, called from GameMain.showAd)
 */
interface AdShowable {
    fun showInterstitialAd()
}
