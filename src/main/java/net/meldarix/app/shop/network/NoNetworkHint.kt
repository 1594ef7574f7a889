/*
 * Shows a network-failure dialog on the given activity. It first dismisses the previous dialog if
 * that one is still added and visible. A weak reference remembers the latest dialog without
 * keeping it alive. Choosing reconnect calls the WebSocket manager's getWebSocketUrl with true.
 */
package net.meldarix.app.shop.network

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import net.meldarix.app.shop.checktask.dialog.DFHintText
import net.meldarix.app.shop.service.WebSocketManager

object NoNetworkHint {
    private lateinit var weakReference: WeakReference<DFHintText>
    fun showDFHintText(@NonNull activity: AppCompatActivity) {
        var dfHintText: DFHintText? = null
        // weakReference is lateinit and unset before the first call, so it is checked before
        // reading.
        if (this::weakReference.isInitialized) {
            dfHintText = weakReference.get()
        }
        if (dfHintText != null) {
            dfHintText.takeIf {
                it.isAdded && it.isVisible
            }?.dismiss()
        }
        dfHintText = DFHintText.newInstance(
            "网络异常", "网络信号较差，多次连接未成功！",
            true, "重新连接", false, "取消"
        )
        (activity.supportFragmentManager.beginTransaction()).apply {
            add(dfHintText!!, "socket断开")
            // Unlike commit(), this does not throw after the activity has saved its state, though
            // the dialog may then be lost.
            commitAllowingStateLoss()
        }
        weakReference =
                WeakReference(dfHintText!!)

        var dfHintText1 = dfHintText
        (dfHintText1!!).setListener(object : DFHintText.DFHintTextListener {
            override fun clickEnsure() {
                dfHintText1 = null
                WebSocketManager.getInstance().getWebSocketUrl(true)
            }

            override fun clickCancel() {
                dfHintText1 = null
            }
        })
    }
}
