/*
 * Shows a patient's gender, birth date, email and masked phone from a User passed as Gson JSON
 * under PATIENT. onCreateView parses the User and returns no view when the key is absent.
 * setupViews fills the PatientDataView and uses its not-informed text for a missing gender, birth
 * date or phone.
 */
package app.patient.prescription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.fragment.BaseFragment
import app.util.GenderLabels
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.PatientDataView
import com.google.gson.Gson

/**
 * Class PatientProfileFragment.
 * Show patient profile.
 */
class PatientProfileFragment : BaseFragment<PatientProfileFragment>()
{
    private lateinit var pdvData: PatientDataView

    private lateinit var patient : User

    override fun releaseResources() {
    }

    override fun findViews() {
        pdvData = rootView.findViewById(R.id.patient_data_data)
    }


    override fun onHidden() {
    }

    override fun onShown() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        arguments?.getString("PATIENT")?.let {
            patient = Gson().fromJson(it, User::class.java)
        }

        return if (this::patient.isInitialized)
            inflater.inflate(R.layout.fragment_patient_data, container, false)
        else
            null
    }

    override fun setupViews()
    {
        pdvData.gender.text = patient.gender?.let {
            GenderLabels.genderLabel(it)
        } ?: pdvData.notInformedText()

        pdvData.birth.text =
            patient.birthDate?.let {
                pdvData.dateFormat.format(it.toDate())
            } ?: pdvData.notInformedText()

        pdvData.email.text = patient.email

        // Fill the '#' slots of the phone mask with the digits of the phone
        pdvData.phone.text = patient.phone?.let { phone ->
            val mask = pdvData.context.getString(R.string.mask_phone_complete)
            val phoneMasked = StringBuilder()
            // The separators : . - / ( ) and space are stripped. Each '#' in the mask then takes
            // the next remaining character, other mask characters are copied, and the loop stops
            // once the characters run out. With the mask "(##) ####", the phone "12-3456" becomes
            // "(12) 3456", and the phone "12" becomes "(12". Characters beyond the number of '#'
            // slots are dropped.
            val phoneAux = phone.replace(Regex("[:.\\-\\/)( ]"), "")
            var p = 0
            for (i in mask.indices)
            {
                if (i >= mask.length || phoneAux.length <= p)
                    break
                if (mask[i] == '#') {
                    phoneMasked.append(phoneAux[p])
                    p++
                }
                else
                {
                    phoneMasked.append(mask[i])
                }
            }
            phoneMasked.toString()
        } ?: pdvData.notInformedText()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}// end fragment
