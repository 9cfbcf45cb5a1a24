package app.doctor.permission

import bolts.Continuation
import bolts.Task
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import kotlin.jvm.internal.Ref

/**
 * Reports the loaded health record and data types to [handler], or the error of the task.
 */
internal class HealthResultHandler(
    private val handler: UserHealthCallback,
    private val resultRef: Ref.ObjectRef<UserHealth?>,
    private val healthTypes: MutableList<HealthDataTypes>
) : Continuation<Void, Unit> {

    /**
     * Without an error, resultRef.element holds the record the loader set; it is passed to onLoaded
     * together with healthTypes.
     */
    override fun then(task: Task<Void>): Unit {

        if (task.error == null)
            handler.onLoaded(resultRef.element!!, healthTypes)
        else
            handler.onError(task.error)
        return Unit
    }
}
