package app.doctor.permission

import bolts.Continuation
import bolts.Task
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes.HealthDataType
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import kotlin.jvm.internal.Ref

/**
 * Reports the loaded health record and data types to [handler], or the error of the task.
 */
internal class HealthResultHandler(
    private val handler: UserHealthCallback,
    private val resultRef: Ref.ObjectRef<UserHealth?>,
    private val healthTypes: MutableList<HealthDataType?>
) : Continuation<Any?, Unit> {

    /**
     * resultRef.element is nullable and is passed to onResult as is, together with healthTypes.
     */
    override fun then(task: Task<Any?>): Unit {

        if (task.error == null)
            handler.onResult(resultRef.element, healthTypes)
        else
            handler.onError(task.error)
        return Unit
    }
}
