/*
 * Stand-in for the ad service: the desktop has none. It reports each interstitial request and
 * shows nothing.
 */
package com.torvovan.gamemain

import com.badlogic.gdx.Gdx

class AdStandIn : AdShowable {
    var requests = 0
        private set

    override fun showInterstitialAd() {
        requests++
        Gdx.app.log("AdStandIn", "interstitial ad requested ($requests); no ad is shown")
    }
}
