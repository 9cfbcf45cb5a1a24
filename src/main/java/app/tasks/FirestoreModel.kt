/*
 * Maps a Firestore document onto a model subclass by reflection, and wraps the model's reads,
 * snapshot listeners and writes in the app's callbacks. Each call first resolves the document from
 * the collection path (the `@Resource` value plus params, formatted with [params]) and [id], so
 * params must be set before any call. The field lookups go through meta, which scans a class and
 * its superclasses once and caches the result per class. Snapshot listeners are kept in
 * registrations until removeAllListenerRegistrations removes them.
 */
package app.tasks

import app.data.annotations.FieldMapping
import app.data.annotations.Persistable
import app.data.annotations.Persistence
import app.data.annotations.Relation
import app.data.annotations.Resource
import app.data.annotations.Unique
import app.data.callbacks.BatchCallback
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.data.callbacks.SingleCallback
import app.tasks.DocumentMapper.toMap
import bolts.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import java.lang.reflect.Field
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * Base of every Firestore-mapped model: the document lives at `@Resource` value + params (formatted
 * with [params]) under [id]; its fields are the `@FieldMapping` fields, mapped by [DocumentMapper].
 */
abstract class FirestoreModel<T : FirestoreModel<T>>() {

    /** A new instance carries a fresh auto id; the field mapped to "id" (fieldId), when set, wins. */
    private var documentId: String = newId()

    /**
     * The getter uses the mapped "id" field when it holds a String and falls back to documentId
     * otherwise. The setter writes both, so they never disagree afterwards. For example, a model
     * whose "id" field is null reports its random documentId until id is assigned.
     */
    var id: String
        get() = (fieldId?.get(this) as? String) ?: documentId
        set(value) {
            documentId = value
            fieldId?.set(this, value)
        }

    /** Values for the `%s` of the collection path, e.g. the talk id of `chatTalks/%s/messages`. */
    var params: Array<out String?> = arrayOf()

    /**
     * Reset to false before every mapping in get and onGet. On the JVM the backing field is
     * transient.
     */
    @Transient
    var wasFound: Boolean = false

    @Transient
    var documentSnapshot: DocumentSnapshot? = null

    /**
     * Created on the first addRegistration, so a model that never listens holds no list.
     */
    @Transient
    private var registrations: MutableList<ListenerRegistration>? = null

    val collection: Resource?
        get() = javaClass.getAnnotation(Resource::class.java)

    val documentSnapshotSave: Persistable?
        get() = javaClass.getAnnotation(Persistable::class.java)

    val attributes: Map<String, Field>
        get() = meta(javaClass).attributes

    val fieldId: Field?
        get() = attributes["id"]

    val valueInHashMap: Field?
        get() = meta(javaClass).unique

    /**
     * Keyed by the Kotlin field name, which is the attributeName that AttributeLoader looks up.
     */
    val attributesReferences: Map<String, Field>
        get() = meta(javaClass).relations

    /**
     * Used by get and findAllQuery; the snapshot listeners do not take a Source.
     */
    val source: Source
        get() = javaClass.getAnnotation(Persistence::class.java)?.value ?: Source.DEFAULT

    val collectionReference: CollectionReference
        get() = FirebaseFirestore.getInstance().collection(collectionPath())

    /**
     * With a combined template "chatTalks/%s/messages" and params ["t1"], the path is
     * "chatTalks/t1/messages". Too few params make String.format throw
     * MissingFormatArgumentException, and extra params are ignored.
     */
    private fun collectionPath(): String {
        val resource = collection ?: throw IllegalStateException("${javaClass.name} has no @Resource")
        return String.format(resource.value + resource.params, *params)
    }

    /** The document under id; an empty id (a model not stored yet) first gets a fresh one. */
    private val document: DocumentReference
        get() = collectionReference.document(id.ifEmpty { newId().also { id = it } })

    /**
     * Holds as long as each subclass passes itself as T.
     */
    @Suppress("UNCHECKED_CAST")
    private val self: T
        get() = this as T

    /** An empty instance of this class sharing this model's params, for query results. */
    private fun newItem(): T = (javaClass.newInstance() as T).also { it.params = params }

    private fun addRegistration(registration: ListenerRegistration) {
        (registrations ?: mutableListOf<ListenerRegistration>().also { registrations = it }).add(registration)
    }

    /**
     * Clearing the list after removing the listeners means a second call removes nothing twice,
     * and the model can register new listeners afterwards.
     */
    fun removeAllListenerRegistrations() {
        registrations?.forEach { it.remove() }
        registrations?.clear()
    }

    /**
     * Reads the document; a document that does not exist reports onSuccess with wasFound = false.
     * With loadRelations, the `@Relation` attributes are loaded before onSuccess.
     */
    open fun get(onCompletion: ItemCallback<in T>?, loadRelations: Boolean = true) {
        document.get(source).addOnSuccessListener { snapshot ->
            try {
                // Reset first, so a reused model that was found earlier reports false when the
                // document is gone.
                wasFound = false
                DocumentMapper.fromSnapshot(snapshot, this)
            } catch (e: Exception) {
                onCompletion?.onError(e)
                return@addOnSuccessListener
            }
            if (loadRelations && attributesReferences.isNotEmpty()) {
                // Each step of the chain runs on the UI thread executor. The last step hands self
                // to onCompletion through ValueCompletionCallback, once the relation step has
                // finished.
                Task.call(NullCallable, Task.UI_THREAD_EXECUTOR)
                    .continueWithTask(AttributeTaskContinuation<Unit?, Void>(this, true), Task.UI_THREAD_EXECUTOR)
                    .continueWith(ResultHandlerContinuation<Void, Unit>(ValueCompletionCallback(onCompletion, self)), Task.UI_THREAD_EXECUTOR)
            } else onCompletion?.onSuccess(self)
        }.addOnFailureListener { onCompletion?.onError(it) }
    }

    /** Listens to the document; each snapshot refills this model and reaches onItemLoaded. */
    fun onGet(onCompletion: SingleCallback<in T>) {
        // Stored so that removeAllListenerRegistrations can stop it. An error or a null snapshot
        // reaches onError, with a plain Exception when Firestore gave none.
        addRegistration(document.addSnapshotListener { snapshot, error ->
            if (error != null || snapshot == null) {
                onCompletion.onError(error ?: Exception())
            } else {
                wasFound = false
                DocumentMapper.fromSnapshot(snapshot, this)
                onCompletion.onItemLoaded(self)
            }
        })
    }

    open fun all(onCompletionAll: ListCallback<in T>) {
        findAllQuery(collectionReference, onCompletionAll)
    }

    open fun onAll(onListenerAll: BatchCallback<in T>) {
        onFindAllQuery(collectionReference, onListenerAll)
    }

    fun findAllQuery(query: Query, onCompletionAll: ListCallback<in T>) {
        query.get(source).addOnSuccessListener { result ->
            val list = try {
                // Each document is mapped into a fresh instance that shares this model's params.
                // One failed mapping drops the whole list and goes to onError, and an empty result
                // gives an empty list to onSuccess.
                result.documents.map { DocumentMapper.fromSnapshot(it, newItem()) }
            } catch (e: Exception) {
                onCompletionAll.onError(e)
                return@addOnSuccessListener
            }
            onCompletionAll.onSuccess(list.toMutableList())
        }.addOnFailureListener { onCompletionAll.onError(it) }
    }

    /**
     * The first snapshot goes to onListLoaded; later changes to onItemAdded, onItemUpdated and
     * onItemRemoved. The registration is kept until removeAllListenerRegistrations.
     */
    fun onFindAllQuery(query: Query, onListenerAll: BatchCallback<in T>) {
        // Captured by this listener's lambda, so each registration has its own first flag. The
        // first snapshot is delivered whole, even when it is empty.
        var first = true
        addRegistration(query.addSnapshotListener { result, error ->
            if (error != null || result == null) {
                onListenerAll.onError(error ?: Exception())
                return@addSnapshotListener
            }
            if (first) {
                first = false
                onListenerAll.onListLoaded(result.documents.map { DocumentMapper.fromSnapshot(it, newItem()) }.toMutableList())
            } else {
                // Later snapshots are reported only through their changes. A removed item is
                // mapped from the document data the change still carries.
                result.documentChanges.forEach { change ->
                    val item = DocumentMapper.fromSnapshot(change.document, newItem())
                    when (change.type) {
                        DocumentChange.Type.ADDED -> onListenerAll.onItemAdded(item)
                        DocumentChange.Type.MODIFIED -> onListenerAll.onItemUpdated(item)
                        DocumentChange.Type.REMOVED -> onListenerAll.onItemRemoved(item)
                    }
                }
            }
        })
    }

    /** Writes toMap() under id; with merge, only the fields given are written over the stored ones. */
    open fun save(merge: Boolean = false, onCompletion: ItemCallback<in T>? = null) {
        val data = try { toMap() } catch (e: Exception) { onCompletion?.onError(e); return }
        // Without merge, set replaces the whole document, so any stored field missing from toMap()
        // is removed.
        val task = if (merge) document.set(data, SetOptions.merge()) else document.set(data)
        task.addOnSuccessListener { onCompletion?.onSuccess(self) }
            .addOnFailureListener { onCompletion?.onError(it) }
    }

    open fun delete(onCompletion: ItemCallback<in T>? = null) {
        document.delete().addOnSuccessListener { onCompletion?.onSuccess(self) }
            .addOnFailureListener { onCompletion?.onError(it) }
    }

    /** Updates only the given (possibly dotted) paths with this model's values there. */
    @JvmName("updateFieldValues")
    fun updateFieldValue(vararg paths: String, onCompletion: ItemCallback<in T>? = null) {
        updateFieldValue(arrayOf(*paths), onCompletion)
    }

    fun updateFieldValue(paths: Array<String>, onCompletion: ItemCallback<in T>? = null) {
        val data = try {
            // Paths stay as keys, and update treats dotted keys as nested fields. For example,
            // ["address.city"] becomes {"address.city": value} and leaves the rest of address as
            // it is.
            paths.associateWith { DocumentMapper.getValueByPath(this, it) }
        } catch (e: Exception) {
            onCompletion?.onError(e)
            return
        }
        update(data, onCompletion)
    }

    /** Adds each amount to the number stored at its (possibly dotted) path. */
    fun updateIncrement(vararg pairs: Pair<String, Long>, onCompletion: ItemCallback<in T>? = null) {
        // For example, ("count", 2L) becomes {"count": FieldValue.increment(2)}, applied on the
        // server without reading the value first.
        update(pairs.associate { (path, amount) -> path to FieldValue.increment(amount) }, onCompletion)
    }

    private fun update(data: Map<String, Any?>, onCompletion: ItemCallback<in T>?) {
        document.update(data).addOnSuccessListener { onCompletion?.onSuccess(self) }
            .addOnFailureListener { onCompletion?.onError(it) }
    }

    private class Meta(val attributes: Map<String, Field>, val unique: Field?, val relations: Map<String, Field>)

    companion object {
        private const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()
        /**
         * getOrPut on a ConcurrentHashMap may build a Meta twice under a race, but putIfAbsent
         * keeps only one.
         */
        private val metas = ConcurrentHashMap<Class<*>, Meta>()

        /** A 20-character id like the ones Firestore gives new documents. */
        @JvmStatic
        fun newId(): String = String(CharArray(20) { AUTO_ID_CHARS[random.nextInt(AUTO_ID_CHARS.length)] })

        /**
         * Walks from the class up to, but not including, FirestoreModel. Because of putIfAbsent, a
         * subclass field wins over a superclass field with the same mapped name. isAccessible lets
         * private fields be read and written.
         */
        private fun meta(clazz: Class<*>): Meta = metas.getOrPut(clazz) {
            val attributes = LinkedHashMap<String, Field>()
            val relations = LinkedHashMap<String, Field>()
            var unique: Field? = null
            var current: Class<*>? = clazz
            while (current != null && current != FirestoreModel::class.java) {
                current.declaredFields.forEach { field ->
                    field.getAnnotation(FieldMapping::class.java)?.let {
                        field.isAccessible = true
                        attributes.putIfAbsent(it.value, field)
                    }
                    if (field.isAnnotationPresent(Relation::class.java)) {
                        field.isAccessible = true
                        relations.putIfAbsent(field.name, field)
                    }
                    if (unique == null && field.isAnnotationPresent(Unique::class.java)) {
                        field.isAccessible = true
                        unique = field
                    }
                }
                current = current.superclass
            }
            Meta(attributes, unique, relations)
        }
    }
}
