/*
 * Keeps six notification switches in sync with local preferences and a server settings endpoint.
 * onCreate reads each stored flag once from AppPreferences, sets the switches, and then sets the
 * shared loaded flag. Listeners ignore changes until that flag is true, so the initial restore
 * never writes anything back. Each accepted toggle launches a local write and calls persistNotif,
 * which builds the server key and posts it on the IO dispatcher, discarding any failure.
 */
package com.example.aqualiteapp.features.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.databinding.ActivityNotifPrefsBinding
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Notification Preferences 画面。
 *
 * 各トグルは即時ローカル（AppPreferences）に永続化され、
 * 同時にサーバー側の user_settings にも非同期で保存される。
 *
 * 注文／チャット／プロモ／支払い／配達／おやすみモードの6項目。
 */
class NotifPrefsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotifPrefsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotifPrefsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        // This single preferences instance is shared by the initial loader and all six listeners.
        val p = AppPreferences(this)

        // 初期値を読み込む
        var loaded = false
        // Setting isChecked here fires the listeners registered below, and they return early
        // because loaded is still false. For example, a stored notifOrders of true checks swOrders
        // with no write.
        lifecycleScope.launch {
            binding.swOrders.isChecked    = p.notifOrders.first()
            binding.swChat.isChecked      = p.notifChat.first()
            binding.swPromos.isChecked    = p.notifPromos.first()
            binding.swPayments.isChecked  = p.notifPayments.first()
            binding.swDelivery.isChecked  = p.notifDelivery.first()
            binding.swDnd.isChecked       = p.notifDnd.first()
            // The flag is set only after all six reads complete, so a toggle made before then is
            // shown but never saved.
            loaded = true
        }

        // 各スイッチへのバインド。
        // AppPreferences と user_settings のキー (notif_*_enabled) の両方を更新する。
        binding.swOrders.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            // The local write and the server writes run in separate coroutines, so their
            // completion order is not fixed.
            lifecycleScope.launch { p.setNotifOrders(v) }
            // Turning this switch off sends "0" to both notif_order_enabled and
            // notif_abandoned_cart_enabled.
            persistNotif("order", v)
            // 注文通知の設定は放置カート通知にも連動させる。
            persistNotif("abandoned_cart", v)
        }
        binding.swChat.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            lifecycleScope.launch { p.setNotifChat(v) }
            persistNotif("chat", v)
        }
        binding.swPromos.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            lifecycleScope.launch { p.setNotifPromos(v) }
            // The promos switch uses the marketing suffix, giving the key notif_marketing_enabled.
            persistNotif("marketing", v)
        }
        binding.swPayments.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            lifecycleScope.launch { p.setNotifPayments(v) }
            persistNotif("payments", v)
        }
        binding.swDelivery.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            lifecycleScope.launch { p.setNotifDelivery(v) }
            persistNotif("delivery", v)
        }
        binding.swDnd.setOnCheckedChangeListener { _, v ->
            if (!loaded) return@setOnCheckedChangeListener
            lifecycleScope.launch { p.setNotifDnd(v) }
            persistNotif("dnd", v)
        }
    }

    /**
     * user_settings のキー (notif_{keySuffix}_enabled) へ非同期に保存する。
     * API失敗はスイッチ操作をブロックしない（サイレント無視する）。
     */
    private fun persistNotif(keySuffix: String, enabled: Boolean) {
        // For example, the suffix "dnd" produces the key notif_dnd_enabled.
        val key = "notif_${keySuffix}_enabled"
        // The request runs in the activity's lifecycleScope, so it is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            // The value is sent as the string "1" or "0", and any exception is caught and dropped
            // here.
            runCatching {
                RetrofitClient.apiService.saveUserSettings(
                    mapOf("key" to key, "value" to if (enabled) "1" else "0")
                )
            }
            // 失敗時はサイレント無視
        }
    }
}
