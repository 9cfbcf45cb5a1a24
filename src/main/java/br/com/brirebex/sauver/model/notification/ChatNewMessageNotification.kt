package br.com.brirebex.sauver.model.notification

import android.content.Context
import android.content.Intent
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.notification.base.NotificationDataBase
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import com.google.gson.Gson

/**
 * Modelo de notificação do chat
 */
class ChatNewMessageNotification(context: Context, data: MutableMap<String, String>): NotificationDataBase(context, data) {

    /**
     * IDENTIFY is the type value that marks a push as a new chat message.
     */
    companion object {

        /**
         * Identifica o tipo de notificação de nova mensagem
         */
        const val IDENTIFY = "CHAT_NEW_MSG"

        /**
         * Atributo de ID DA SALA
         */
        const val CHAT_ID = "chatId"
    }

    /**
     * Atributo de ID DA SALA
     */
    var chatId: String? = data[CHAT_ID]

    /**
     * Propriedade que cria uma nova activity e coloca a notificação como extra
     */
    override fun getIntent(): Intent {
        val intent = Intent(context, ChatMessagesActivity::class.java)
        // The whole notification is sent as JSON under "CHAT_NEW_MSG", so ChatMessagesActivity
        // needs a compatible model to read it.
        intent.putExtra("CHAT_NEW_MSG", Gson().toJson(this))
        return intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * Propriedade que define o nome do channel que sera mostrado na configuração do sistema
     */
    override fun getChannelName(): String {
        return context.getString(R.string.notification_name_chat)
    }

    /**
     * Propriedade que define a descrição do channel que sera mostrado na configuração do sistema
     */
    override fun getChannelDescription(): String {
        return context.getString(R.string.notification_name_chat_description)
    }

    /**
     * Propriedade que retorna o identificador do channel
     */
    override fun getChannelId(): String {
        return "channel_chat"
    }

    /**
     * Propriedade que retorna o request code da intent
     */
    override fun getRequestCode(): Int {
        // Kept different from the call notification's 1001 so their content intents stay separate.
        return 1000
    }

    /**
     * Propriedade que mostra o media
     */
    override fun isShowMedia(): Boolean {
        return true
    }

    /**
     * Valida a configuração da notificação para poder ser mostrada
     */
    override fun validate(): Boolean {
        // No notification without chatId, because the opened chat screen needs the conversation
        // id.
        return super.validate() && chatId != null
    }
}
