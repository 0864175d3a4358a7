package com.galnodex.datamobile.common.helpers

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.obj.BaseDocument
import com.galnodex.datamobile.common.obj.Doc
import com.galnodex.datamobile.common.obj.IsNewData

/**
 * Служба оповещения о новых данных: раз в DMSettings.PollingInterval секунд запрашивает
 * заголовки документов с веб-сервиса и показывает уведомление, если документы добавлены,
 * изменены или удалены (пока включено DMSettings.UseNotif). Запускается и останавливается
 * с категорией "WaitInfoService".
 */
class WaitInfoService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    /** Идёт запрос к серверу */
    @Volatile
    private var isBusy = false

    private val poll = object : Runnable {
        override fun run() {
            if (!isBusy && DMSettings.UseNotif && DMSettings.WebUse) {
                isBusy = true
                Thread { checkNewData() }.start()
            }
            handler.postDelayed(this, interval())
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, interval())
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    /** Интервал опроса в миллисекундах (не меньше секунды) */
    private fun interval(): Long = DMSettings.PollingInterval.coerceAtLeast(1) * 1000L

    private fun checkNewData() {
        try {
            val data = BaseDocument.getDocHeads(Doc::class.java) as IsNewData? ?: return
            val title = getString(R.string.res_wait_info_title)
            if (data.wasAddedDocs || data.wasUpdatedDocs)
                Utils.pushMessage(applicationContext, title, getString(R.string.res_wait_info_new_docs))
            else if (data.wasDeletedDocs)
                Utils.pushMessage(applicationContext, title, getString(R.string.res_wait_info_deleted_docs))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isBusy = false
        }
    }
}
