package br.com.brirebex.sauver.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews
import app.tasks.DocumentMapper
import app.session.ChatNotificationManager
import app.doctor.permission.ChatUserLookup
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.notification.base.NotificationDataBase
import br.com.brirebex.sauver.service.CallInComingNotificationService
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineInComingActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson

/**
 * Incoming-call notification built from the push data map. It is shown through
 * CallInComingNotificationService rather than posted directly.
 */
class CallInComingNotification(context: Context, data: MutableMap<String, String>): NotificationDataBase(context, data) {

    companion object {

        /**
         * Identifica o tipo de notificação de chamada
         */
        const val IDENTIFY = "NEW_CALL"

        /**
         * Atributo de ID DA SALA
         */
        const val CHAT_ID = "chatId"

        /**
         * Atributo de OBJETO
         */
        const val JSON_OBJECT_CHAT_TALK = "jsonString"

        /**
         * Atributo de TEMPO DE ESPERA
         */
        const val TIMEOUT = "timeout"

        /**
         * Atributo de titulo da notificação
         */
        const val CALLER_NAME = "callerName"
    }

    /**
     * Atributo de ID DA SALA
     */
    var chatId: String? = data[CHAT_ID]

    /**
     * Atributo de TEMPO DE ESPERA
     */
    var timeout: String? = data[TIMEOUT]

    /**
     * Atributo de titulo da notificação
     */
    var callerName: String? = data[CALLER_NAME]

    /**
     * Objeto da conversa da chamada
     */
    var chatTalk: ChatTalk? = null

    /**
     * chatTalk is built only when the JSON extra is present and parses. Any failure leaves
     * chatTalk null.
     */
    init {

        // Converte o json recebido no objeto de chatTalk
        val json = data[JSON_OBJECT_CHAT_TALK]
        if (json != null) {
            try {
                @Suppress("UNCHECKED_CAST")
                val map = Gson().fromJson(json, HashMap::class.java) as MutableMap<String, Any?>
                val model = ChatTalk::class.java.newInstance()
                DocumentMapper.populateFields(map, model)
                // The key is set after mapping, so chatId from the data map overrides any key
                // carried in the JSON.
                model.key = chatId
                chatTalk = model
            }

            // Json inválido, mantém o chatTalk vazio
            catch (e: Exception) {
            }
        }
    }

    /**
     * Propriedade que cria uma nova activity e coloca o chatTalk como extra
     */
    private fun getIntent(chatTalk: ChatTalk): Intent {
        val intent = Intent(context, TelemedicineInComingActivity::class.java)
        // The ChatTalk travels as JSON under "CHAT_TALK", so the receiving activity has to parse
        // it back with a compatible model.
        intent.putExtra("CHAT_TALK", Gson().toJson(chatTalk))
        return intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * Propriedade que cria um PendingIntent para aceitar a chamada com o chatTalk como extra
     */
    private fun getPendingIntentAccept(chatTalk: ChatTalk): PendingIntent {
        val pendingIntent = Intent(context, CallInComingNotificationService::class.java)
        pendingIntent.action = "CALL_ACCEPT"
        pendingIntent.putExtra("CHAT_TALK", Gson().toJson(chatTalk))
        // Accept and reject share request code 0 and target the same service. Only the action
        // keeps the two PendingIntents distinct. FLAG_UPDATE_CURRENT replaces the extras, so the
        // latest chatTalk wins. FLAG_IMMUTABLE is required from Android 12 (the manifest targets 34).
        return PendingIntent.getService(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Propriedade que cria um PendingIntent para recusar a chamada com o chatTalk como extra
     */
    private fun getPendingIntentReject(chatTalk: ChatTalk): PendingIntent {
        val pendingIntent = Intent(context, CallInComingNotificationService::class.java)
        pendingIntent.action = "CALL_REJECT"
        pendingIntent.putExtra("CHAT_TALK", Gson().toJson(chatTalk))
        // This must keep an action different from accept. Otherwise both buttons would resolve to
        // the same PendingIntent.
        return PendingIntent.getService(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Função que cria a view da notificação personalizada
     */
    private fun prepareCustomView(notificationBuilder: NotificationCompat.Builder): RemoteViews {

        // Pega a referencia da view
        val customNotification = RemoteViews(
                context.packageName,
                R.layout.custom_notification_call_in_coming
        )

        // Atribui as variaveis para os objetos da view
        customNotification.setTextViewText(R.id.custom_notification_call_in_coming_name, callerName)
        setNotificationMedia(customNotification, notificationBuilder, mediaUrl)
        return customNotification
    }

    /**
     * Propriedade que insere a imagem na view da notificação
     */
    private fun setNotificationMedia(remoteViews: RemoteViews, notificationBuilder: NotificationCompat.Builder, mediaUrl: String?) {

        // Valida se deve mostrar a mídia, se não sai fora.
        if (!isShowMedia()) return

        // Valida o icon URL, se for nulo coloca o placeholder
        if (mediaUrl == null) {
            // Shown when there is no URL, and also after a failed download.
            remoteViews.setImageViewBitmap(R.id.custom_notification_call_in_coming_image, BitmapFactory.decodeResource(context.resources, getShowMediaPlaceholder()))
            return
        }

        try {

            // Pega a instancia do Glide e prepara o carregamento da imagem como bitmap
            val requestBuilder = Glide.with(Application.instance.appContext)
                    .asBitmap()
                    .circleCrop()
                    .load(mediaUrl)

            // Realiza o download da imagem de forma síncrona no tamanho original
            val target = requestBuilder.submit()

            // Adiciona a imagem dentro do largeIconImage
            remoteViews.setImageViewBitmap(R.id.custom_notification_call_in_coming_image, target.get())
        }

        // Se ocorrer erro no download da imagem, coloca o placehoder
        catch (e: Exception) {
            // Retrying with a null URL takes the placeholder branch, which returns, so the
            // recursion stops after one step.
            setNotificationMedia(remoteViews, notificationBuilder, null)
        }

    }

    /**
     * Inicia o service para mostrar a notificação
     */
    private fun startService() {
        val intent = Intent(context, CallInComingNotificationService::class.java)
        intent.action = "CALL_IN_COMING_START"
        intent.putExtra("CALL_IN_COMING_NOTIFICATION", Gson().toJson(this))
        context.startService(intent)
    }

    /**
     * Prepara a notificação com o objeto de chatTalk
     */
    fun chatTalkInNotification(chatTalk: ChatTalk) {
        // This overwrites the values read from the data map. chatId comes from chatTalk.id, the
        // caller comes from the other chat user, and the title and body are cleared.
        this.chatTalk = chatTalk
        val otherUser = ChatUserLookup.findOtherChatUser(chatTalk)
        callerName = otherUser.name
        mediaUrl = otherUser.imageUrl
        chatId = chatTalk.id
        title = ""
        body = ""
    }

    /**
     * Propriedade que define o nome do channel que sera mostrado na configuração do sistema
     */
    override fun getChannelName(): String {
        return context.getString(R.string.notification_name_telemedicine)
    }

    /**
     * Propriedade que define a descrição do channel que sera mostrado na configuração do sistema
     */
    override fun getChannelDescription(): String {
        return context.getString(R.string.notification_name_telemedicine_description)
    }

    /**
     * Propriedade que retorna o identificador do channel
     */
    override fun getChannelId(): String {
        // On Android 8.0 and later a channel's settings are fixed once it is created. Changing
        // this id creates a new channel instead of updating the old one.
        return "channel_telemedicine"
    }

    /**
     * Propriedade que retorna o request code da intent
     */
    override fun getRequestCode(): Int {
        // Kept different from the chat notification's 1000 so the two content intents do not
        // replace each other.
        return 1001
    }

    /**
     * Propriedade que define a categoria da notificação
     */
    override fun getCategoryNotification(): String {
        return Notification.CATEGORY_CALL
    }

    /**
     * Propriedade que mostra o media
     */
    override fun isShowMedia(): Boolean {
        return true
    }

    /**
     * Propriedade que prepara uma notificação para ser mostrada ao usuário
     */
    fun prepareNotification(context: Context, chatTalk: ChatTalk): Notification? {

        // Atribui o context como global
        this.context = context

        // These are declared outside the try because they are used after it.
        val pedingIntentAccept: PendingIntent
        val pedingIntentReject: PendingIntent
        val mBuilder: NotificationCompat.Builder

        // Inicializa a Intent para rodar a notificação
        try {
            val intent = getPendingIntent(getIntent(chatTalk))

            // Inicializa a Intent para os botões de clique
            pedingIntentAccept = getPendingIntentAccept(chatTalk)
            pedingIntentReject = getPendingIntentReject(chatTalk)

            // Inicializa as variaveis de notificação
            mBuilder = NotificationCompat.Builder(context, getChannelId())

            // Inicializa a primeira partes da notificação
            mBuilder.setSmallIcon(R.drawable.gt_small_notification_icon)
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(body)
            mBuilder.setSound(null)
            mBuilder.setTicker(context.getString(R.string.custom_notification_call_in_coming_title))

            // Inicializa demais configurações
            mBuilder.setPriority(getPriority())
            mBuilder.setCategory(getCategoryNotification())
            mBuilder.setVibrate(null)
            mBuilder.setOngoing(true)
            mBuilder.setFullScreenIntent(intent, true)
        }

        // Erro ao preparar, retorna null
        catch (e: Exception) {
            // Any failure while building returns null and posts nothing.
            return null
        }

        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))

        // Pega a chamada para os serviços de notificação
        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Configuração para android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // priority is passed as the channel importance, so it must hold a NotificationManager
            // importance value.
            val importance = getPriority()
            val mChannel = NotificationChannel(getChannelId(), getChannelName(), importance)
            // A channel that already exists keeps its original sound. Passing null only takes
            // effect on first creation.
            mChannel.setSound(null, null)
            mChannel.description = getChannelDescription()
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }

        // Configuração para android >= 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Prepara a custom view
            val customView = prepareCustomView(mBuilder)

            // Atribui o estilo, vinculando-o ao builder
            val style: NotificationCompat.Style = NotificationCompat.DecoratedCustomViewStyle()
            mBuilder.setStyle(style)

            // Atribui a custom view
            mBuilder.setCustomContentView(customView)
            mBuilder.setCustomBigContentView(customView)
            customView.setOnClickPendingIntent(R.id.custom_notification_call_in_coming_accept, pedingIntentAccept)
            customView.setOnClickPendingIntent(R.id.custom_notification_call_in_coming_reject, pedingIntentReject)
        }

        // Configuração para android < 7.0
        else {
            // Before Android 7.0 standard action buttons replace the custom view. Reject is added
            // first, so it is listed first.
            mBuilder.addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                context.getString(R.string.custom_notification_call_in_coming_reject),
                pedingIntentReject
            )
            mBuilder.addAction(
                android.R.drawable.ic_menu_call,
                context.getString(R.string.custom_notification_call_in_coming_accept),
                pedingIntentAccept
            )
        }

        // Retorna o notification builder.
        return mBuilder.build()
    }

    /**
     * Mostra a notificação ao mobile
     */
    override fun show() {

        // Verifica as configuração
        if (!validate()) return

        // Atualiza last
        chatTalk?.let {
            // The last talk is updated before the service starts.
            val chatNotificationManager = ChatNotificationManager.getInstance()
            chatNotificationManager.updateLastTalk(it)
        }

        // Inicia o service que chama a notificação
        this.startService()
    }

    /**
     * Valida a configuração da notificação para poder ser mostrada
     */
    override fun validate(): Boolean {
        // A call cannot be shown without chatId, since the accept and reject flows depend on the
        // conversation.
        return super.validate() && this.chatId != null
    }

    /**
     * Valida a configuração da notificação para poder ser mostrada
     */
    override fun validateMandatory(): Boolean {
        val chatNotificationManager = ChatNotificationManager.getInstance()
        // Nothing is shown while the chat notification manager is paused, even when the base
        // checks pass.
        return super.validateMandatory() && !chatNotificationManager.isPaused
    }
}
