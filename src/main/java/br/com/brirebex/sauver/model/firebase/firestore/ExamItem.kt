/*
 * Holds one exam item: its section and reference ids, a status, a localized name and description,
 * and up to two values. Each value has its own type, text, number, selected option id, unit,
 * reference range and option list, and a has2Values flag sits beside the second set. Every mapped
 * property is tied to a stored field name through a companion constant. The Type and Status
 * objects hold strings for the type and status properties. Non-null properties start with
 * defaults, so a fresh instance has status kUnknown, empty text and zero numbers.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Indexed
import app.data.annotations.Resource

@Resource(value = "")
@Keep
@Suppress("ClassName")
open class ExamItem: FirestoreModel<ExamItem>() {

    @FieldMapping(value = SECTION_ID)
    var sectionId: String? = null

    @FieldMapping(value = REF_ID)
    var refId: String? = null

    /**
     * Defaults to Status.UNKNOWN, so an item that was never given a status still holds a non-null
     * value, in line with canBeNull = false.
     */
    @FieldMapping(value = STATUS, canBeNull = false)
    var status: String = Status.UNKNOWN

    @FieldMapping(value = TYPE)
    var type: String? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()

    @FieldMapping(value = VALUE_TXT, canBeNull = false)
    var valueTxt: String = ""

    @FieldMapping(value = VALUE_NUMBER, canBeNull = false)
    var valueNumber: Double = 0.0

    @FieldMapping(value = REFERENCE_TYPE)
    var referenceType: String? = null

    @FieldMapping(value = REFERENCE_TEXT, canBeNull = false)
    var referenceText: ObjectLanguage = ObjectLanguage()

    @FieldMapping(value = REFERENCE_MIN, canBeNull = false)
    var referenceMin: Double = 0.0

    @FieldMapping(value = REFERENCE_MAX, canBeNull = false)
    var referenceMax: Double = 0.0


    @FieldMapping(value = VALUE_SELECT_ID)
    var valueSelectId: String? = null

    /**
     * Starts as an empty list, so a new item has no options rather than null.
     */
    @FieldMapping(value = OPTIONS, canBeNull = false)
    var options: List<ExamItemOption>? = arrayListOf()


    @Indexed
    var bookmarked: Boolean = false

    @FieldMapping(value = DESCRIPTION, canBeNull = false)
    var description: ObjectLanguage = ObjectLanguage()

    @Indexed
    var bookmarkable: Boolean = false

    @FieldMapping(value = HAS_2_VALUES, canBeNull = false)
    var has2Values: Boolean = false

    @FieldMapping(value = TYPE_2)
    var type2: String? = null

    @FieldMapping(value = VALUE_SELECT_ID_2)
    var valueSelectId2: String? = null

    @FieldMapping(value = VALUE_TXT_2, canBeNull = false)
    var valueTxt2: String = ""

    @FieldMapping(value = VALUE_NUMBER_2, canBeNull = false)
    var valueNumber2: Double = 0.0

    @FieldMapping(value = UNIT)
    var unit: String? = null

    @FieldMapping(value = UNIT_2)
    var unit2: String? = null

    @FieldMapping(value = REFERENCE_TYPE_2)
    var referenceType2: String? = null

    @FieldMapping(value = REFERENCE_TEXT_2, canBeNull = false)
    var referenceText2: ObjectLanguage = ObjectLanguage()

    @FieldMapping(value = REFERENCE_MIN_2, canBeNull = false)
    var referenceMin2: Double = 0.0

    @FieldMapping(value = REFERENCE_MAX_2, canBeNull = false)
    var referenceMax2: Double = 0.0

    @FieldMapping(value = OPTIONS_2, canBeNull = false)
    var options2: List<ExamItemOption> = arrayListOf()

    /**
     * Holds the strings text, number and select; type and type2 are plain String properties, so
     * nothing in this class limits them to these values.
     */
    object Type {
        const val TEXT: String = "text"
        const val NUMBER: String = "number"
        const val SELECT: String = "select"
    }

    /**
     * Every status value carries a k prefix, for example kNormal; the status property starts as
     * UNKNOWN.
     */
    object Status {
        const val UNKNOWN = "kUnknown"
        const val NORMAL = "kNormal"
        const val HIGH = "kHigh"
        const val MEDIUM = "kMedium"
    }

    @FieldMapping(value = ID, canBeNull = false)
    @Ignored
    var key: String = ""

    /**
     * Some keys differ from their constant names: SECTION_ID is section, VALUE_SELECT_ID is
     * valueSelect, and HAS_2_VALUES is has2values with a lowercase v. Editing a string here
     * changes which stored field the property binds to, not just a label.
     */
    companion object {
        const val SECTION_ID = "section"
        const val REF_ID = "refId"
        const val STATUS = "status"
        const val TYPE = "type"
        const val NAME = "name"
        const val VALUE_TXT = "valueTxt"
        const val VALUE_NUMBER = "valueNumber"
        const val REFERENCE_TYPE = "referenceType"
        const val REFERENCE_TEXT = "referenceText"
        const val REFERENCE_MIN = "referenceMin"
        const val REFERENCE_MAX = "referenceMax"

        const val OPTIONS = "options"
        const val VALUE_SELECT_ID = "valueSelect"
        const val ID = "id"

        const val DESCRIPTION = "description"
        const val HAS_2_VALUES = "has2values"
        const val TYPE_2 = "type2"
        const val VALUE_SELECT_ID_2 = "valueSelect2"
        const val VALUE_TXT_2 = "valueTxt2"
        const val VALUE_NUMBER_2 = "valueNumber2"
        const val UNIT = "unit"
        const val UNIT_2 = "unit2"
        const val REFERENCE_TYPE_2 = "referenceType2"
        const val REFERENCE_TEXT_2 = "referenceText2"
        const val REFERENCE_MIN_2 = "referenceMin2"
        const val REFERENCE_MAX_2 = "referenceMax2"
        const val OPTIONS_2 = "options2"
    }
}
