/*
 * Runs one background load of document headers at a time in a main-thread coroutine scope. start
 * sets isBusy and launches loadFromServer, which fetches headers on the IO dispatcher when web use
 * is enabled, plays sounds for the changes reported and shows a dialog on errors. The finally
 * block always clears isBusy and hands the result, or null, to onGetDocHeadsCanceled, so the
 * listener hears the end of every run. A call to start during a run only calls
 * onGetDocHeadsStarted.
 */
package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.helpers.interfaces.GetDocHeadsListener
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.BaseDocument
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.IsNewData
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.common.utils.UtilsNew
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Запрос заголовков документов из веб-сервиса в процессе работы */
class GetDocHeadsClass : CoroutineScope {
  /** Implementation of CoroutineScope additionally stores our Coroutine Context */
  override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

  /** Статус работы */
  @Volatile
  var isBusy: Boolean = false
  /** Слушатель событий */
  var listener: GetDocHeadsListener? = null

  /** Запустить запрос заголовков */
  fun <D : BaseDocument?> start(clazz: Class<D>) {
    if (!isBusy) {
      isBusy = true
      launch {
        loadFromServer(clazz)
      }
    } else {
      // While a load is running, nothing new is launched.
      listener?.onGetDocHeadsStarted()
    }
  }

  /** Выгрузка заголовков из веб-сервиса */
  private suspend fun <D : BaseDocument?> loadFromServer(clazz: Class<D>) {
    // Declared outside the try so the finally block can pass it on; it stays null after an early
    // return or a failure before assignment.
    var data: IsNewData? = null
    try {
      // Returning here still runs finally, so the listener gets null.
      if (!DMSettings.WebUse) return
      // Выполняем загрузку заголовков
      data = withContext(Dispatchers.IO) {
        BaseDocument.getDocHeads(clazz)
      } as IsNewData?
      // Звуковые оповещения
      if (data != null) {
        // The new-docs sound needs added or updated docs and hasImportant, so added docs with
        // hasImportant false play nothing; the deletion sound is checked separately, so both can
        // play.
        if ((data.wasAddedDocs || data.wasUpdatedDocs) && data.hasImportant) {
          SoundInstruments.getInstance().play(Enums.SoundType.NewDocs)
        }
        if (data.wasDeletedDocs) {
          SoundInstruments.getInstance().play(Enums.SoundType.DeleteDocs)
        }
      }
    } catch (e: CancellationException) {
      // Загрузка отменена, сообщение не показываем
    } catch (e: SOAPException) {
      // Обработка ошибок веб-сервиса
      AlertInstruments.getInstance().showDialogOneBtn(message = SOAP.parseErrorString(e.message))
    } catch (e: Exception) {
      // Any other failure shows an error titled with res_error, and a null message is replaced by
      // fixed text.
      AlertInstruments.getInstance()
        .showError(UtilsNew.getInstance().getResourcesString(R.string.res_error), e.message ?: "Неизвестная ошибка")
    } finally {
      // Закончили загрузку
      isBusy = false
      // Called after success, cancellation and failure alike.
      listener?.onGetDocHeadsCanceled(data)
    }
  }
}
