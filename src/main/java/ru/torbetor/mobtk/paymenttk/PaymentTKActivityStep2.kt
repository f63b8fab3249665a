/*
 * Sends the request body to the service's Startpay call and shows the result on a
 * PaymentTKActivity screen. Once the call returns, the rest runs on the main thread. Fields from
 * the response are copied into the view binding, and the card image is picked from the series. The
 * mess value then decides between showState with a code and opening the amount entry. Any thrown
 * error ends in showState("net_error", "109"). The function must run inside a coroutine, and the
 * network call runs on the caller's dispatcher.
 */
package ru.torbetor.mobtk.paymenttk

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import ru.torbetor.mobtk.APIService
import ru.torbetor.mobtk.R

internal suspend fun PaymentTKActivity.step2(service: APIService, requestBody: RequestBody) {
    try {
        // Only the view updates below switch to Dispatchers.Main, so the caller's coroutine
        // context decides which thread makes this request.
        val response = service.Startpay(requestBody)
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val body = response.body()
                binding.infoBalans.text = body?.infoBalans
                binding.infoCard.text = body?.infoCard
                binding.infoLastdate.text = body?.infoLastdate
                binding.infoTariff.text = body?.infoTariff
                binding.idttHide.text = body?.idtt
                binding.summAmountHide.text = body?.oneMaxAmount
                binding.seriesHide.text = body?.oneSeries
                binding.allSeriesText.text = body?.allSeries
                binding.allAmountText.text = body?.allMaxAmount

                // The hint is hidden only when the displayed all-series text equals "x". A null
                // allSeries becomes empty text, so the hint stays visible.
                if (binding.allSeriesText.text != null && binding.allSeriesText.text == "x") {
                    binding.layoutHint.visibility = View.GONE
                } else {
                    binding.layoutHint.visibility = View.VISIBLE
                }
                binding.paymentTitle.text = getString(R.string.info_title_s)

                /** установка типа карты  */
                binding.headImg.setImageResource(when (body?.oneSeries) {
                    "50" -> R.drawable.ic_new_card_50
                    "51", "61", "62" -> R.drawable.ic_new_card_51
                    "52", "54" -> R.drawable.ic_new_card_52
                    "53" -> R.drawable.ic_new_card_53
                    "12", "22" -> R.drawable.ic_new_card_12
                    else -> R.drawable.ic_new_card_10
                })

                /** проверки */
                when (body?.mess) {
                    "incorrect" -> { showState("notfoundcard", "105") }
                    "wait15" -> { showState("wait15", "0") }
                    "block tk" -> { showState("blockcard", "0") }
                    "stop" -> { showState("stop", "106") }
                    "great" -> {
                        // Series "10", "20", "29" and "99" get an editable amount with hint "0".
                        // Any other series, null included, shows oneMaxAmount as the hint in a
                        // disabled field, so series "50" sees its maximum but cannot type. A null
                        // body gives a null mess, which falls to net_error code 107.
                        if (
                            listOf<String?>("10", "20", "29", "99")
                                .contains(body?.oneSeries)
                        ) {
                            binding.layoutTop.visibility = View.GONE
                            binding.layoutSummary.visibility = View.VISIBLE
                            binding.layoutLimits.visibility = View.VISIBLE
                            binding.layoutAmount.visibility = View.VISIBLE
                            binding.textSummInput.text = getString(R.string.input_summ)
                            binding.textSummInput.visibility = View.VISIBLE
                            binding.summInput.isEnabled = true
                            binding.summInput.hint = "0"
                        } else {
                            binding.layoutTop.visibility = View.GONE
                            binding.layoutLimits.visibility = View.VISIBLE
                            binding.layoutAmount.visibility = View.VISIBLE
                            binding.textSummInput.text = getString(R.string.input_sum_text2)
                            binding.textSummInput.visibility = View.VISIBLE
                            binding.summInput.hint = body?.oneMaxAmount
                            binding.summInput.isEnabled = false
                        }
                        binding.summInput.visibility = View.VISIBLE
                    }
                    "top_limit" -> { showState("top_limit", "0") }
                    "empty tk" -> { showState("empty_tk", "0") }
                    else -> { showState("net_error", "107") }
                }

                // This runs after every mess branch, including those that call showState, so the
                // summary and card info always become visible on a successful response.
                progressBar.hide()
                binding.layoutSummary.visibility = View.VISIBLE
                binding.allInfoCard.visibility = View.VISIBLE
            } else {
                // A response that arrives without a success status reports code 108, unlike the
                // unknown-mess code 107.
                showState("net_error", "108")
            }
        }
    } catch (throwable: Throwable) {
        // The failure may come from Startpay off the main thread, so the state change is posted to
        // the UI thread.
        runOnUiThread {
            showState("net_error", "109")
        }
    }
}
