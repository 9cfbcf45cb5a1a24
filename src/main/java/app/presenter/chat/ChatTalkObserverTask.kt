/*
 * Runnable that applies one observed talk change to the talks list: type 1 adds, 2 replaces in
 * place, 3 removes. Any other type, or a null talk, does nothing.
 */
package app.presenter.chat

import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import br.com.brirebex.sauver.ui.view.chat.ChatTalksView

class ChatTalkObserverTask(private val view: ChatTalksView, private val observer: ChatTalkTypeObserver) : Runnable {

    override fun run() {
        val talk = observer.chatTalk ?: return
        when (observer.type) {
            // talk added
            1 -> {
                view.adapter?.let {
                    // Add and update hold the adapter's lock while editing its items, and an added
                    // talk finds its place by re-sorting by date.
                    synchronized(it) {
                        it.getItems().add(talk)
                        it.sortByDate()
                    }
                } ?: ChatTalksView.bindTalks(view, mutableListOf(talk))
            }
            // talk modified
            2 -> {
                view.adapter?.let { talkAdapter ->
                    synchronized(talkAdapter) {
                        talkAdapter.indexOfItem(talk).takeIf { it >= 0 }?.let { index ->
                            talkAdapter.updateItemAt(index, talk)
                        }
                    }
                }
            }
            // talk removed
            3 -> view.adapter?.removeItem(talk)
        }
    }
}
