/*
 * Models one exam as a Firestore document in the "exams" collection, with each property tied to a
 * document key by the companion constants. Listing queries keep only documents whose active flag
 * is true and sort them by exam date, newest first, handing results to a ListCallback. Deleting
 * only clears the active flag and saves, so a deleted exam drops out of these queries while its
 * data stays stored. prepareType fills owner, category and file fields in memory before a save,
 * and each successful save publishes true on ExamsChangedFlag before the caller's callback runs.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.observers.ExamsChangedFlag
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source

@Resource(value = "exams")
@Persistence(value = Source.SERVER)
class Exam : FirestoreModel<Exam> {


    object UrlFormat {
        const val PDF = "exams/%s/%s.pdf"
        const val IMAGE = "exams/%s/%s.jpg"
    }

    /**
     * Values stored in fileType; prepareType picks one by whether a PDF was given and whether
     * images come with it.
     */
    object FileType {
        const val PDF = "pdf"
        const val PDF_IMAGE = "pdfImage"
        const val IMAGE = "image"
    }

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

    @FieldMapping(EXAM_DATE)
    var examDate: Timestamp? = null

    @FieldMapping(PDF_URL)
    var pdfUrl: String? = null


    @FieldMapping(value = IMAGE_URLS, canBeNull = false)
    var imageUrls: MutableList<String> = ArrayList()

    @FieldMapping(CATEGORY)
    var category: ExamCategory? = null

    @FieldMapping(value = CATEGORY_ID, canBeNull = false)
    var categoryId: String? = CATEGORY_ID_DEFAULT

    @FieldMapping(FOLDER_ID)
    var folderId: String? = null

    @FieldMapping(value = IS_EVALUATED, canBeNull = false)
    var isEvaluated: Boolean = false

    @FieldMapping(FILE_TYPE)
    var fileType: String? = null

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(value = ITEM_SECTIONS, canBeNull = false)
    var itemSections: MutableList<ExamItemSection> = ArrayList()

    @FieldMapping(value = ITEMS, canBeNull = false)
    var items: MutableList<ExamItem> = ArrayList()

    @FieldMapping(value = DOCTORS_ID, canBeNull = false)
    var doctorsId: MutableList<String> = ArrayList()

    @FieldMapping(value = ALLOWED_DOCTORS_IDS, canBeNull = false)
    var allowedDoctorsIds: MutableList<String> = ArrayList()

    companion object {


        const val CREATED_AT = "createdAt"
        const val UPDATED_AT = "updatedAt"

        const val ALLOWED_DOCTORS_IDS = "allowedDoctorsIds"
        const val DOCTORS_ID = "doctorsIds"
        const val ITEMS = "itens"
        const val ITEM_SECTIONS = "sections"

        const val USER_ID = "userId"
        const val NAME = "name"
        const val EXAM_DATE = "examDate"
        const val PDF_URL = "pdfUrl"
        const val FILE_TYPE = "fileType"
        const val IMAGE_URLS = "imageUrls"
        const val CATEGORY = "categoryExam"
        const val CATEGORY_ID = "categoryId"
        const val ACTIVE = "active"
        const val FOLDER_ID = "folderId"
        const val IS_EVALUATED = "isEvaluated"
        const val CATEGORY_ID_DEFAULT = "fCY1zFoJHxqVoeeHDD1M"

    }

    constructor() : super()

    constructor(id: String) : this() {
        this.id = id
    }

    /**
     * Delegates with a limit of 0, which the three-argument overload treats as no limit.
     */
    override fun all(onCompletionAll: ListCallback<in Exam>) {
        all(onCompletionAll, 0)
    }

    /**
     * Reads the signed-in user from preferences; with no user the callback gets an Exception with
     * no message and no query is run.
     */
    fun all(onCompletionAll: ListCallback<in Exam>, limit: Long = 0L) {
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            all(user, onCompletionAll, limit)
        } ?: run {
            onCompletionAll.onError(Exception())
        }
    }

    fun all(
        user: User,
        onCompletionAll: ListCallback<in Exam>,
        limit: Long = 0L
    ) {
        val query = this.collectionReference
            .whereEqualTo(USER_ID, user.id)
            .whereEqualTo(ACTIVE, true)

        // Only a positive limit is applied, e.g. 10 caps the result at ten exams, while 0 or a
        // negative value returns every match; both branches sort by exam date descending.
        val queryBuild = if (limit > 0) query.limit(limit)
            .orderBy(EXAM_DATE, Query.Direction.DESCENDING) else query.orderBy(
            EXAM_DATE,
            Query.Direction.DESCENDING
        )

        findAllQuery(queryBuild, onCompletionAll)
    }

    /**
     * Lists the signed-in user's active exams whose folderId equals examFolderId, newest first;
     * without a signed-in user it reports an Exception instead.
     */
    fun allByExamFolderId(examFolderId: String?, onCompletionAll: ListCallback<in Exam>) {
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            val query = collectionReference
                .whereEqualTo(USER_ID, user.id)
                .whereEqualTo(ACTIVE, true)
                .whereEqualTo(FOLDER_ID, examFolderId)
                .orderBy(EXAM_DATE, Query.Direction.DESCENDING)
            findAllQuery(query, onCompletionAll)
        } ?: run {
            onCompletionAll.onError(Exception())
        }

    }

    /**
     * The document stays stored with active false, and because every listing query here filters on
     * active true it no longer shows up.
     */
    override fun delete(onCompletion: ItemCallback<in Exam>?) {
        active = false
        this.save(onCompletion = onCompletion)
    }

    /**
     * The query filters only by patient and active flag; doctor access is checked on the client
     * after the documents arrive.
     */
    fun getByPatientAndDoctor(
        patientId: String?,
        doctorId: String?,
        onCompletionAll: ListCallback<in Exam>
    ) {
        val query = this.collectionReference.whereEqualTo(USER_ID, patientId)
            .whereEqualTo(ACTIVE, true)
            .orderBy(EXAM_DATE, Query.Direction.DESCENDING)

        this.findAllQuery(query, object : ListCallback<Exam> {
            override fun onError(e: Exception) {
                onCompletionAll.onError(e)
            }

            override fun onSuccess(objs: MutableList<Exam>) {
                val result: MutableCollection<Exam> = ArrayList()
                for (exam in objs) {
                    // An exam is kept only when doctorId is in both lists; allowedDoctorsIds [d1,
                    // d2] with doctorsId [d1] keeps it for d1 but not d2, and a null doctorId
                    // matches nothing since the lists hold non-null strings.
                    if (exam.allowedDoctorsIds.contains(doctorId) && exam.doctorsId.contains(doctorId)) {
                        result.add(exam)
                    }
                }
                onCompletionAll.onSuccess(result.toMutableList())
            }
        })
    }

    /**
     * Nothing is written until save is called. When hasPdf is true, urls must hold at least one
     * element because the first one is read unconditionally.
     */
    fun prepareType(
        userId: String?,
        name: String?,
        examCategory: ExamCategory,
        examDate: Timestamp?,
        urls: MutableList<String>,
        hasPdf: Boolean
    ) {
        this.userId = userId
        this.name = name
        this.examDate = examDate
        if (hasPdf) {
            // For urls [p, a, b] with hasPdf true, pdfUrl becomes p, fileType pdfImage and
            // imageUrls [a, b]; with urls [p] alone fileType is pdf and imageUrls keeps its
            // previous value.
            pdfUrl = urls[0]
            if (urls.size > 1) {
                fileType = FileType.PDF_IMAGE
                // subList returns a view backed by urls, so later changes to urls show through
                // imageUrls.
                imageUrls = urls.subList(1, urls.size)
            } else {
                fileType = FileType.PDF

            }

        } else {
            fileType = FileType.IMAGE
            // Assigns the same list instance, not a copy.
            imageUrls = urls

        }
        this.category = examCategory
        categoryId = examCategory.id
    }


    /**
     * Wraps the caller's callback so ExamsChangedFlag is published only after a successful write;
     * errors are forwarded and publish nothing.
     */
    override fun save(merge: Boolean, onCompletion: ItemCallback<in Exam>?) {
        super.save(merge, object : ItemCallback<Exam> {
            override fun onError(e: Exception) {
                onCompletion?.onError(e)
            }

            override fun onSuccess(obj: Exam) {
                ExamsChangedFlag.getInstance().publish(true)
                onCompletion?.onSuccess(obj)
            }

        })
    }


}
