/*
 * Fetches today's date from public NTP servers and formats it as a yyyy/MM/dd string in Tokyo
 * time, or returns networkErrorString when no server answers. challengeGetNowTimeData is the entry
 * point, and it also opens a one-button error window on the given screen when the lookup fails.
 * The server that last answered from the list is kept in the app preferences and tried before the
 * fixed list. Every call does blocking network I/O on the calling thread.
 */
package com.torvovan.gamemain

import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.badlogic.gdx.Gdx
import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.TimeInfo
import java.io.IOException
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeManager {

    const val networkErrorString = "Network Error"

    /**
     * Tried in this order after the remembered server; the first one to answer is saved.
     */
    private val ntpList = arrayListOf("ntp.nict.jp",//第一候補
        "time-nw.nist.gov",
        "ntp.nasa.gov",
        "ntp1.sakura.ad.jp",
        "gpsntp.miz.nao.ac.jp",
        "ntp.nc.u-tokyo.ac.jp",
        "ntp1.tohoku.ac.jp",
        "ns.hiroshima-u.ac.jp",
        "clock.nc.fukuoka-u.ac.jp",
        "ntp.nttsl.mfeed.ne.jp"//最終候補
    )

    fun challengeGetNowTimeData(screen: ScreenEx, press_function: () -> Unit): String {
        val time_info = getNowTimeData()

        // Callers still get networkErrorString back and must check for it themselves;
        // press_function is handed to the window.
        if (time_info == networkErrorString) {

            //インターネット接続不可エラー
            val message = "インターネットに接続できません！\nインターネットに接続可能な環境でお試しください。"
            // The window measures 45% by 27.5% of the display and goes on the top effect layer.
            EffectManager.createEffect(
                EF_one_button_window(screen,
                    message,
                    0.45f * DisplayManager.width, 0.275f * DisplayManager.height, press_function), EffectManager.EffectLayer.TOP)
        }

        return time_info

    }

    //取得した日付を文字列で返してもらう
    //取得に失敗した場合はnetworkErrorStringを返す
    private fun getNowTimeData(): String {

        val preference = Gdx.app.getPreferences("com.torvovan")

        //前回成功したntpを第一優先とする
        val used_ntp = preference.getString("USED_NTP", "")

        //前回成功したntpが設定されていた場合
        if (used_ntp != "") {
            val client = NTPUDPClient()
            try {
                // Each attempt can wait up to 3000 ms for a reply; any exception falls through to
                // the fixed list.
                client.defaultTimeout = 3000
                client.open()
                client.soTimeout = 3000
                val info = client.getTime(InetAddress.getByName(used_ntp))
                return formatDate(info)
            } catch (e: Exception) {
            } finally {
                client.close()
            }
        }

        //ネットワーク接続可否試行
        for (ntp in ntpList) {
            val client = NTPUDPClient()
            try {
                client.defaultTimeout = 3000
                client.open()
                client.soTimeout = 3000
                val info = client.getTime(InetAddress.getByName(ntp))

                //成功したNTPを記録する
                preference.putString("USED_NTP",ntp)
                preference.flush()

                return formatDate(info)

            } catch (e: IOException) {
            } finally {
                client.close()
            }
        }

        return networkErrorString

    }

    private fun formatDate(time_info: TimeInfo): String {

        // The server's transmit time, so a wrong device clock does not change the date.
        val date = Date(time_info.message.transmitTimeStamp.time)
        // Example: a transmit time of 20:00 UTC is 05:00 the next day in Tokyo (UTC+9), so the
        // next day's date is returned.
        val date_format = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        date_format.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        return date_format.format(date)

    }

}
