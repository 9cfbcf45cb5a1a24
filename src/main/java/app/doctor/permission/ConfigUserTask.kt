package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User
import g.i_2
import g.j_2

class ConfigUserTask<TTaskResult, TContinuationResult>(
    val config: Config,
    val user: User?
) : g.c<TTaskResult, Any?> {
    /**
     * Config is always loaded. User is loaded only when it is non-null, so one or two tasks are
     * combined.
     */
    override fun a(task: i_2<TTaskResult>): Any? {
        val tasks = ArrayList<i_2<*>>()
        val tcsConfig = j_2<Void?>()
        val configTask = tcsConfig.a
        tasks.add(configTask)
        config.get(ConfigLoadCallback(tcsConfig))

        if (user != null) {
            val tcsUser = j_2<Void?>()
            val userTask = tcsUser.a
            tasks.add(userTask)
            user.get(UserLoadCallback(tcsUser))
        }

        return i_2.i(tasks)
    }

}
