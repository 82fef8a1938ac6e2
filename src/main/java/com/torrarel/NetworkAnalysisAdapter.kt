/*
 * Shows a fixed list of suspicious NetworkRequest entries as RecyclerView rows. Each row gives the
 * URL, method, risk level, time, host and tracking status. A tap passes the request to
 * onRequestClick.
 */
package com.torrarel

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrarel.databinding.ItemNetworkRequestBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Адаптер списка подозрительных запросов в анализе сети
class NetworkAnalysisAdapter(
    private val requests: List<NetworkRequest>,
    private val onRequestClick: (NetworkRequest) -> Unit
) : RecyclerView.Adapter<NetworkAnalysisAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemNetworkRequestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemNetworkRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = requests[position]
        with(holder.binding) {
            requestUrlText.text = request.url
            requestMethodText.text = request.method
            requestRiskText.text = "Риск: ${request.suspicious.riskLevel}"
            // timestamp is read as epoch milliseconds and shown as time of day only, in the
            // default locale.
            requestTimeText.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(request.timestamp))
            // Uri.parse gives a null host for URLs without an authority, such as about:blank, and
            // those rows show "unknown".
            requestDomainText.text = Uri.parse(request.url).host ?: "unknown"
            // For a tracking request, the tracking type is shown, or "да" when no type is set;
            // otherwise the row shows "нет".
            requestTrackingText.text = "Отслеживание: ${if (request.suspicious.isTracking) request.suspicious.trackingType ?: "да" else "нет"}"
        }
        holder.itemView.setOnClickListener { onRequestClick(request) }
    }

    override fun getItemCount() = requests.size
}
