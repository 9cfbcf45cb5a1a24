/*
 * Models a user's exam folder in the "folders" collection, with queries and creation scoped to the
 * user read from preferences. createFolder checks that the user has no folder of the same name
 * before saving, and delete deactivates the folder and then each active exam filed in it. Folder
 * writes go through the overridden save, which publishes true on FoldersChangedFlag after success.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.observers.FoldersChangedFlag
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Source

@Resource("folders")
@Persistence(Source.SERVER)
class ExamFolder : FirestoreModel<ExamFolder> {


    @Ignored
    @FieldMapping(ID)
    var key: String? = null

    @Writable(create = true)
    @FieldMapping(CREATED_AT)
    var createdAt: Timestamp? = null

    @Writable(update = true)
    @FieldMapping(UPDATED_AT)
    var updatedAt: Timestamp? = null

    @FieldMapping(USER_ID)
    var userId: String? = null

    @FieldMapping(NAME)
    var name: String? = null

    @FieldMapping(value = ORDER, canBeNull = false)
    var order: Long = 0

    @FieldMapping(value = ITEM_COUNT, canBeNull = false)
    var itemCount: Long = 0

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    companion object {
        const val ID = "id"
        const val CREATED_AT = "createdAt"
        const val UPDATED_AT = "updatedAt"
        const val USER_ID = "userId"
        const val NAME = "name"
        const val ACTIVE = "active"
        const val ORDER = "order"
        const val ITEM_COUNT = "itemCount"


    }

    constructor() : super()

    constructor(id: String) : this() {
        this.id = id
    }

    /**
     * Matches on user and name alone, with no active filter, so a deactivated folder still counts
     * as an existing name; without a signed-in user the callback gets an Exception.
     */
    private fun verifyNameExist(name: String, onCompletionAll: ListCallback<in ExamFolder>) {
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            val query = collectionReference
                .whereEqualTo(USER_ID, user.id)
                .whereEqualTo(NAME, name)
            findAllQuery(query, onCompletionAll)
        } ?: run {
            onCompletionAll.onError(Exception())
        }

    }

    /**
     * Lists the signed-in user's active folders sorted by name ascending; with no user it reports
     * an Exception and runs no query.
     */
    override fun all(onCompletionAll: ListCallback<in ExamFolder>) {
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            val query = collectionReference
                .whereEqualTo(USER_ID, user.id)
                .whereEqualTo(ACTIVE, true)
                .orderBy(NAME)
            findAllQuery(query, onCompletionAll)
        } ?: run {
            onCompletionAll.onError(Exception())
        }

    }

    /**
     * Fails with an Exception when name is null or no user is signed in; otherwise sets userId and
     * starts the save from inside the name check's callback, so onCompletion hears from whichever
     * step fails first.
     */
    fun createFolder(onCompletion: ItemCallback<in ExamFolder>? = null) {
        this.name?.let { name ->
            getPreferenceManager(PreferenceManager.getInstance()).user
                ?.let { user ->
                    this.userId = user.id
                    verifyNameExist(name, object : ListCallback<ExamFolder> {
                        override fun onError(e: Exception) {
                            onCompletion?.onError(e)
                        }

                        override fun onSuccess(objs: MutableList<ExamFolder>) {
                            if (objs.isEmpty()) {
                                this@ExamFolder.save(onCompletion = onCompletion)
                            } else {
                                // Any match, active or not, blocks creation; an existing folder
                                // "Labs" makes a second "Labs" fail with this message.
                                onCompletion?.onError(Exception("Directory name already exists."))
                            }
                        }
                    })
                } ?: run {
                onCompletion?.onError(Exception())
            }
        } ?: run {
            onCompletion?.onError(Exception())

        }
    }


    override fun delete(onCompletion: ItemCallback<in ExamFolder>?) {


        // The folder is saved first with active false; its exams are handled only after that write
        // succeeds, so a failed folder save leaves them untouched.
        this.active = false
        this.save(onCompletion = object : ItemCallback<ExamFolder> {
            override fun onError(e: Exception) {
                onCompletion?.onError(e)
            }

            override fun onSuccess(obj: ExamFolder) {
                // Uses id, not key, to find exams whose folderId points at this folder; only
                // active exams come back.
                Exam().allByExamFolderId(
                    id, object : ListCallback<Exam> {
                        // The folder is already deactivated, so its deletion is reported as done
                        // even when its exams cannot be loaded.
                        override fun onError(e: Exception) {
                            onCompletion?.onSuccess(obj)
                        }

                        override fun onSuccess(objs: MutableList<Exam>) {
                            // Each exam is deactivated and detached, and each save starts without
                            // a callback, so success is reported once the saves are started rather
                            // than after they finish.
                            objs.forEach { exam ->
                                exam.active = false
                                exam.folderId = null
                                exam.save()
                            }
                            onCompletion?.onSuccess(obj)
                        }

                    })
            }

        })


    }

    /**
     * Publishes FoldersChangedFlag only after a successful write, before the caller's onSuccess;
     * createFolder and delete both reach the store through here.
     */
    override fun save(
        merge: Boolean,
        onCompletion: ItemCallback<in ExamFolder>?
    ) {

        super.save(merge, object : ItemCallback<ExamFolder> {
            override fun onError(e: Exception) {
                onCompletion?.onError(e)
            }

            override fun onSuccess(obj: ExamFolder) {
                FoldersChangedFlag.getInstance().publish(true)
                onCompletion?.onSuccess(obj)
            }
        })

    }

    fun saveExamInOrOutFolder(
        exam: Exam,
        saveIn: Boolean = true,
        onCompletion: ItemCallback<in ExamFolder>? = null
    ) {
        // With saveIn false the exam leaves any folder, not just this one, since folderId is
        // cleared without checking its current value.
        exam.folderId = if (saveIn) this.id else null
        exam.save(onCompletion = object : ItemCallback<Exam> {
            override fun onError(e: Exception) {

                onCompletion?.onError(e)
            }

            override fun onSuccess(obj: Exam) {
                // Reports this folder rather than the saved exam; the folder itself is not
                // written.
                onCompletion?.onSuccess(this@ExamFolder)

            }

        })


    }
}
