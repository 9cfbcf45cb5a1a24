/*
 * Calls Firebase callable functions through FunctionCaller against seeded Firestore data and
 * checks the decoded answers for search, health-data bookmarks and prescription signing. Each test
 * writes its own documents and calls idle to let pending work finish. It then asserts on what the
 * Answer collector caught and, through stored, on the documents left behind.
 */
package app.functions.call

import app.functions.response.FunctionRequest
import app.functions.response.PlacesCallback
import app.functions.response.PlacesForwarder
import app.functions.response.PrescriptionSignCallback
import app.functions.response.PrescriptionSignForwarder
import app.functions.response.ResponseDefaultCallback
import app.functions.response.ResponseDefaultForwarder
import app.functions.response.SearchHitsCallback
import app.functions.response.SearchHitsForwarder
import app.tasks.FirestoreModel
import app.tasks.Got
import app.tasks.idle
import app.tasks.stored
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse
import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.data.PrescriptionOffSessionData
import br.com.brirebex.sauver.model.firebase.oncall.data.PrescriptionOnSessionData
import br.com.brirebex.sauver.model.firebase.oncall.query.ExamProcedureQuery
import br.com.brirebex.sauver.model.firebase.oncall.query.PlacesQuery
import br.com.brirebex.sauver.model.firebase.oncall.query.UserQuery
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctionsException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionCallerTest {

    /**
     * One collector for all four callback types. Each success method keeps its payload in value
     * and onError keeps the exception, so a test reads whichever one its forwarder filled.
     */
    private class Answer : PlacesCallback, SearchHitsCallback, ResponseDefaultCallback, PrescriptionSignCallback {
        var value: Any? = null
        var error: Exception? = null
        override fun onSuccess(places: List<Place>) { value = places }
        override fun onHits(hits: SearchHits) { value = hits }
        override fun onResponse(response: ResponseDefault) { value = response }
        override fun onResponse(response: PrescriptionSignResponse) { value = response }
        override fun onError(exception: Exception) { error = exception }
    }

    @Test
    fun searchesAnswerPlacesProceduresAndPatients() {
        // The random word makes every search term unique to this run, so data from other runs
        // cannot match.
        val word = "w" + FirestoreModel.newId()
        val insurance = Insurance()
        val accepting = Place().apply { name = "Clinic $word"; insurances = listOf(insurance) }
        accepting.save()
        // This place has the word but not the insurance. The assertion below expects only
        // accepting, so the insurance filter must leave this one out.
        Place().apply { name = "Lab $word" }.save()
        // The procedure is written straight into the tuss collection as a raw map. Its tussCode is
        // read back below as ExamProcedure.code.
        FirebaseFirestore.getInstance().collection("tuss").document()
            .set(mapOf("tussCode" to 40301L, "tussDescription" to "Hemogram $word"))
        val patient = User(FirestoreModel.newId()).apply { name = "Ana"; lastName = word }
        patient.save()
        // Lets the seeded writes settle before the searches run.
        idle()

        val places = Answer()
        FunctionCaller(SearchHits::class.java).callFunction("search-listPlacesCall",
            PlacesQuery(word).apply { insurances = listOf(insurance) }, PlacesForwarder(places))
        val procedures = Answer()
        FunctionCaller(SearchHits::class.java).callFunction("search-listTussCall",
            ExamProcedureQuery(word, 0), SearchHitsForwarder(procedures))
        val patients = Answer()
        FunctionCaller(SearchHits::class.java).callFunction("search-listUsersCall",
            UserQuery(word, 0), SearchHitsForwarder(patients))
        idle()

        assertEquals(listOf(accepting.id), (places.value as List<*>).map { (it as Place).id })
        val procedureHits = procedures.value as SearchHits
        assertEquals(1L, procedureHits.total)
        // The single procedure hit, decoded into ExamProcedure, carries the tussCode seeded above.
        assertEquals(40301, procedureHits.hitsInObjects(ExamProcedure::class.java).single().code)
        val patientHit = (patients.value as SearchHits).hitsInObjects(User::class.java).single()
        assertEquals(patient.id, patientHit.id)
        // The createdAt the search returns must equal the one in the stored users document, so the
        // timestamp keeps its value through the function's response.
        assertEquals(stored("users/${patient.id}")!!["createdAt"], patientHit.createdAt)
    }

    @Test
    fun healthDataBookmarkIsAddedAndRemoved_signedOutCallFails() {
        val auth = FirebaseAuth.getInstance()
        // A fresh account for each run. The calls below run as this user, so uid owns both the
        // exam and the health data.
        auth.createUserWithEmailAndPassword("${FirestoreModel.newId()}@mail.test", "secret1")
        idle()
        val uid = auth.currentUser!!.uid
        Exam().apply {
            userId = uid
            examDate = Timestamp.now()
            // The glucose item with value 90.0 is what addUserHealthData("glucose") is expected to
            // copy.
            items.add(ExamItem().apply { refId = "glucose"; valueNumber = 90.0 })
        }.save()
        idle()

        val added = Answer()
        FunctionCaller(ResponseDefault::class.java)
            .callFunction("exams-addUserHealthData", FunctionRequest("glucose"), ResponseDefaultForwarder(added))
        idle()
        assertTrue((added.value as ResponseDefault).success)
        val health = Got<UserHealth>()
        UserHealth(uid).get(health)
        idle()
        // The bookmark holds the exam item's value under the glucose key of UserHealth data.
        assertEquals(90.0, health.item!!.data["glucose"]!!.valueNumber, 0.0)

        val removed = Answer()
        FunctionCaller(ResponseDefault::class.java)
            .callFunction("exams-removeUserHealthData", FunctionRequest("glucose"), ResponseDefaultForwarder(removed))
        idle()
        assertTrue((removed.value as ResponseDefault).success)
        // Removing the bookmark leaves an empty data map; the document itself stays.
        assertEquals(emptyMap<String, Any>(), stored("userHealthData/$uid")!!["data"])

        auth.signOut()
        val signedOut = Answer()
        FunctionCaller(ResponseDefault::class.java)
            .callFunction("exams-addUserHealthData", FunctionRequest("glucose"), ResponseDefaultForwarder(signedOut))
        idle()
        // After sign-out the same call fails with UNAUTHENTICATED, which arrives through onError
        // rather than onResponse.
        assertEquals(FirebaseFunctionsException.Code.UNAUTHENTICATED, (signedOut.error as FirebaseFunctionsException).code)
    }

    @Test
    fun signingWithAOneTimeTokenSignsThePrescription_noSessionRequiresOtp() {
        // The slot is both listed and current on the doctor, and both calls pass it.
        val slot = UserSignatureData.DoctorSlot("1234", "SP")
        val doctor = User(FirestoreModel.newId()).apply {
            isDoctor = true
            cpf = "12345678900"
            signatureData = UserSignatureData().apply { doctorSlots.add(slot); currentDoctorSlot = slot }
        }
        doctor.save()
        val prescription = Prescription().apply { doctorId = doctor.id }
        prescription.save()
        idle()

        val noSession = Answer()
        FunctionCaller(PrescriptionSignResponse::class.java).callFunction("prescriptions-processSignature",
            PrescriptionOnSessionData(prescription, doctor, slot), PrescriptionSignForwarder(noSession))
        idle()
        val refused = noSession.value as PrescriptionSignResponse
        assertFalse(refused.isSuccess)
        // Without a signing session, the function answers normally with isSuccess false and
        // errorCode requireOtp, instead of raising an error.
        assertEquals("requireOtp", refused.errorCode)

        val withOtp = Answer()
        FunctionCaller(PrescriptionSignResponse::class.java).callFunction("prescriptions-processSignature",
            PrescriptionOffSessionData(prescription, doctor, slot, "otp-1"), PrescriptionSignForwarder(withOtp))
        idle()
        assertTrue((withOtp.value as PrescriptionSignResponse).isSuccess)
        assertEquals(true, stored("prescriptions/${prescription.id}")!!["signed"])
        // A successful signature marks the prescription signed and leaves the doctor's
        // signatureSession status at ON-SESSION.
        assertEquals("ON-SESSION", (stored("users/${doctor.id}")!!["signatureSession"] as Map<*, *>)["status"])
    }
}
