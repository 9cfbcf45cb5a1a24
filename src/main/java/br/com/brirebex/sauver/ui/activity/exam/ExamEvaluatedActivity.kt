/*
 * Shows an evaluated exam passed as JSON in the EXAM extra, finishing at once when the extra is
 * missing. Once the layout is set, the header gets the exam name, date and an image click handler,
 * and the sections view shows a shimmer placeholder while the stored user's health data loads in a
 * background Bolts chain whose result goes to ExamSectionsLoadCallback. The sections view reports
 * back through the listener methods at the end.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.os.Bundle
import android.view.View
import app.ui.animation.AnimationType
import app.photo.EmptyCallable
import app.doctor.permission.HealthDataLoader
import app.doctor.permission.HealthResultHandler
import app.ui.base.BaseActivity
import app.ui.adapter.ExamHeadClickListener
import exam.item.view.ExamSectionsLoadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.ui.view.exam.ExamHeadView
import br.com.brirebex.sauver.ui.view.exam.valuated.ExamSectionsAndItemsView
import app.text.helpers.TextHelper
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import bolts.Task
import kotlin.jvm.internal.Ref

/**
 * A activity de visualização dos itens de um exame avaliado
 */

class ExamEvaluatedActivity: BaseActivity<ExamEvaluatedActivity>(), ExamSectionsAndItemsView.OnActionListener {
    companion object {
        const val EXAM = "EXAM"
    }
    lateinit var ehvExam: ExamHeadView
    lateinit var esaExam: ExamSectionsAndItemsView
    var exam: Exam? = null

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
        rootViewId = R.id.exam_evaluated_root
        ehvExam = findViewById(R.id.exam_evaluated_head)
        esaExam = findViewById(R.id.exam_evaluated_sections_and_items)
        esaExam.onAction = this
    }

    override fun initListeners() {
        exam?.run{
            // Cabeçalho do exame
            ehvExam.txtName.text = name
            // A missing createdAt hides the date row instead of formatting a null.
            if (createdAt == null) {
                ehvExam.txtDate.visibility = View.GONE
            } else {
                ehvExam.txtDate.text = ehvExam.dateFormat.format(createdAt!!.toDate())
                ehvExam.txtDate.visibility = View.VISIBLE
            }
            ehvExam.imvImage.setOnClickListener(ExamHeadClickListener(ehvExam, this))

            // Seções e itens, exibindo o placeholder durante o carregamento
            esaExam.exam = this
            esaExam.itvInformation.visibility = View.GONE
            // Placeholder on, information and list hidden while loading; ExamSectionsLoadCallback
            // receives the outcome.
            esaExam.sflPlaceholder.visibility = View.VISIBLE
            esaExam.recycler.visibility = View.GONE
            esaExam.sflPlaceholder.startShimmer()
            val callback = ExamSectionsLoadCallback(esaExam, this)
            val user = getPreferenceManager(PreferenceManager.getInstance()).user
            if (user != null) {
                val list = ArrayList<HealthDataTypes>()
                // One holder is passed to both the loader and the result handler, so the handler
                // reads whatever UserHealth sits in element, starting from an empty UserHealth.
                val userHealth = Ref.ObjectRef<UserHealth?>()
                userHealth.element = UserHealth()
                // EmptyCallable only starts the chain off the main thread; HealthDataLoader gets
                // the list, user and holder, and HealthResultHandler passes the same list and
                // holder along with the callback.
                Task.callInBackground(EmptyCallable)
                    .continueWithTask(HealthDataLoader(list, user, userHealth))
                    .continueWith(HealthResultHandler(callback, userHealth, list))
            } else {
                // Without a stored user no load starts and the callback gets a plain Exception
                // right away.
                callback.onError(Exception())
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.run{
            getString(EXAM)?.run{
                exam = TextHelper.parseJson(this, Exam::class.java)
            }
        }
        // Only a parsed exam gets the layout; otherwise the activity finishes without ever setting
        // content.
        if(exam != null){
            setContentView(R.layout.activity_exam_evaluated)
            setTitleText(getString(R.string.exams_evaluated_title))
        }
        else{
            finishWithAnimation()
        }
    }

    override fun onSuccess() {
        hideProgress()
    }

    override fun onError(error: Exception) {
        showError(error)
    }

    /**
     * A cancel from the sections view shows the waiting dialog rather than closing the screen.
     */
    override fun cancel() {
        showWaitingDialog()
    }
}
