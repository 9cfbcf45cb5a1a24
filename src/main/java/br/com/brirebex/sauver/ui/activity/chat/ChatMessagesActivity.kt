/*
 * Shows one chat conversation, built from a talk, a place or a new-message notification that
 * arrive as JSON extras in the launching intent, and finishes when none of them or no stored user
 * is present. A talk from the intent is shown at once; otherwise ChatFullView loads one, by place
 * search or by chat id, and reports it back through showTalk, which fills the action bar. The
 * activity observes ChatPausedFlag from the first shown talk until onDestroy, pausing or resuming
 * the view's observers. A later notification for a different chat, delivered through onNewIntent,
 * switches the view to that chat.
 */
package br.com.brirebex.sauver.ui.activity.chat

import android.os.Bundle
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import app.ui.animation.AnimationType
import app.doctor.permission.ChatUserLookup
import app.observers.ChatPausedFlag
import app.ui.base.BaseChatActivity
import app.chat.ChatUserCallback
import app.dialog.alert.SimpleAlertDialog
import app.presenter.chat.ChatTalkLoadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.notification.ChatNewMessageNotification
import br.com.brirebex.sauver.ui.view.chat.ChatFullView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import app.text.helpers.TextHelper
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import java.util.Observable

/**
 * A activity de visualização de mensagens do chat
 */

class ChatMessagesActivity : BaseChatActivity<ChatMessagesActivity>(), ChatFullView.ChatFullListener {
    /*
      Chaves para envio pelo intent
     */
    companion object {
        /**
         * Extra keys; the three string extras carry JSON that is parsed with TextHelper.parseJson,
         * while IS_DOCTOR is a plain Boolean.
         */
        const val CHAT_TALK = "CHAT_TALK"
        const val PLACE = "PLACE"
        const val IS_DOCTOR = "IS_DOCTOR"
        const val NEW_CHAT_MSG = "CHAT_NEW_MSG"
    }

    private lateinit var chatFullView: ChatFullView
    /**
     * Talk currently shown; null until one comes from the intent or from showTalk, and its id
     * decides in onNewIntent whether a notification needs a switch.
     */
    var chatTalk : ChatTalk? = null
    private var place : Place? =null
    private var isDoctor = false
    /**
     * Stored user from preferences; onCreate finishes before anything reads it when no user is
     * stored.
     */
    lateinit var user: User

    private var newMessageNotification : ChatNewMessageNotification? = null


    /**
     * Picks the enter and exit animation pair by the ordinal of FROM_RIGHT_TO_LEFT; an ordinal
     * outside 1 to 4 leaves the default transition.
     */
    override fun applyTransition() {
        // Animação de transição conforme o tipo de animação padrão
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    override fun initViews() {
        chatFullView = findViewById(R.id.chat_messages_full)
        // Routes ChatFullView's listener callbacks to this activity; onCreate relies on this when
        // it calls onAction for a place.
        chatFullView.onAction = this
    }

    override fun initListeners() {
        // With a talk from the intent, listen to ChatPausedFlag and show it now. Otherwise show the
        // waiting dialog until a talk is loaded.
        chatTalk?.run{
            ChatPausedFlag.getInstance().addObserver(this@ChatMessagesActivity)
            chatFullView.showChatTalk(this)
        }?:run{
            showWaitingDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Obtem argumentos do intent de inicialização
        intent.extras?.run{
            chatTalk = getString(CHAT_TALK)?.run{
                TextHelper.parseJson(this, ChatTalk::class.java)
            }
            place = getString(PLACE)?.run{
                TextHelper.parseJson(this, Place::class.java)
            }
            isDoctor = getBoolean(IS_DOCTOR, false )

            newMessageNotification = getString(NEW_CHAT_MSG)?.run{
                TextHelper.parseJson(this, ChatNewMessageNotification::class.java)
            }
        }

        // Without a stored user the activity finishes and returns before setContentView, so none
        // of the view code below runs.
        getPreferenceManager(PreferenceManager.getInstance()).user?.run {
            this@ChatMessagesActivity.user = this
        } ?: run{
            finishWithAnimation()
            return
        }

        // Elvis binds tighter than !=, so this reads (chatTalk ?: place ?: newMessageNotification)
        // != null and passes when any one of the three extras was parsed; for example, only PLACE
        // given still opens the screen.
        if(chatTalk ?: place ?: newMessageNotification !=null){
            // chatFullView is read right after this call, so it has to be assigned by the time
            // setContentView returns.
            setContentView(R.layout.activity_chat_messages)
            place?.run{
                // With onAction set to this activity, this shows the waiting dialog while the talk
                // for the place is searched.
                chatFullView.onAction?.onLocalDescriptionSet()
                ChatTalk().searchByPlace(this, ChatTalkLoadCallback(chatFullView, this))
            }
            newMessageNotification?.let {
                if (it.chatId != null) {
                    chatFullView.openChatTalkById(it.chatId!!)
                }
            }

        } else {
            finishWithAnimation()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only doctors get the telemedicine menu, so menu_telemedicine_call can only be chosen in
        // that case.
        if(isDoctor)
            menuInflater.inflate(R.menu.menu_telemedicine, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item?.run{
            if(itemId == R.id.menu_telemedicine_call){
                // The waiting dialog covers the user fetch, whose result goes to ChatUserCallback
                // for this activity.
                showWaitingDialog()
                user.get(ChatUserCallback(this@ChatMessagesActivity))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onOfferRegistered() {
        finishActivity()
    }

    override fun showTalk(chatTalk: ChatTalk) {
        // A null talk means none came in the intent, so ChatPausedFlag registration happens here, on
        // the first loaded talk, instead of in initListeners.
        if(this.chatTalk == null) {
            ChatPausedFlag.getInstance().addObserver(this)
            finishActivity()
        }
        // Assigned after the null check above, so that check is true only for the first talk
        // loaded when none came in the intent.
        this.chatTalk = chatTalk

        //Define o nome de usuário a ser exibido
        val user = ChatUserLookup.findOtherChatUser(chatTalk)
            // Title and subtitle come from the other participant of the talk: doctors see a fixed
            // patient subtitle, patients see that user's specialty when it has one.
            setActionBarTitle(user.name)
        //Se for um médico
        if(isDoctor){
            val patientTitle = getString(R.string.patient)
            setActionBarSubtitle(patientTitle)
        }
        else { //Caso contrário é um paciente
            //Define a especialidade
            user.specialty?.run{
                setActionBarSubtitle(this)
            }
        }

        // With an image URL the avatar loads with a fade-in and request options built from the
        // light avatar drawable; without one only that drawable is set.
        user.imageUrl?.run{
            Glide.with(this@ChatMessagesActivity)
                .setDefaultRequestOptions(TextHelper.createIntHolder(R.drawable.avatar_placeholder_light, R.drawable.avatar_placeholder_light))
                .load(this)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .into(imageActionBar)
        } ?: run{
            imageActionBar.setImageResource(R.drawable.avatar_placeholder_light)
        }
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    override fun onError(error: Exception) {
        showError(error, null)

    }
    override fun showError(error: Exception?) {
        // finishActivity is called first when no talk has been shown; dismissing the dialog,
        // whatever isNegative is, then finishes with animation.
        if(chatTalk == null) finishActivity()

        createErrorDialog(error, object: SimpleAlertDialog.SimpleAlertListener {
            override fun onDismissed(isNegative: Boolean) {
                finishWithAnimation()
            }
        })
    }

    override fun onDestroy() {
        // Pairs with the addObserver calls in initListeners and showTalk; java.util.Observable
        // ignores deleting an observer that was never added.
        ChatPausedFlag.getInstance().deleteObserver(this)
        super.onDestroy()
    }

    /**
     * A Boolean true from ChatPausedFlag stops the chat view observers. False re-shows the current talk
     * with its isNewTalk state, or does nothing when there is none. Other sources and values are
     * ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        super.update(o, arg)
        (o as? ChatPausedFlag)?.run{
            (arg as? Boolean)?.run {
                if (this!!) {
                    chatFullView.unregisterObservers()
                } else {
                    chatFullView.chatTalk?.let { chatFullView.showChatTalk(it, chatFullView.isNewTalk) }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val intentData = intent?.getStringExtra(NEW_CHAT_MSG)
        val data = intentData?.run {  TextHelper.parseJson(this, ChatNewMessageNotification::class.java) }
        // Example: shown talk id "a" and notification chatId "b" differ, so the view opens "b"; a
        // notification without chatId replaces the stored one but opens nothing, and an equal id
        // leaves everything as is.
        if (this.chatTalk?.id != data?.chatId) {
            this.newMessageNotification = data
            data?.chatId?.run {
                // the received notification is from a chat different of which is being hosted currently by this activity
                this@ChatMessagesActivity.chatFullView.openChatTalkById(this)
            }
        }

    }
}
