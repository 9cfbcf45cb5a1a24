/*
 * Converts between Firestore document data and FirestoreModel objects by reflection over each
 * model's attributes map, which maps a key to a Field. Reading goes from fromSnapshot to
 * populateFields, which sends each raw value to convertCollection, convertMap, a recursive
 * populateFields for nested models, or castValue; convertValue repeats that dispatch for single
 * elements. Writing goes through toMap and serialize, which call serializeMap and
 * serializeCollection and turn nested models back into maps. resolveTimestamp is shared by toMap,
 * getValueByPath and PathFieldStep, and it can write Timestamp.now() into the model, so
 * serializing or reading a path can change the model.
 */
package app.tasks

import app.data.annotations.FieldMapping
import app.data.annotations.Key
import app.data.annotations.Required
import app.data.annotations.Writable
import app.tasks.GenericTypes.getTypeArgumentPair
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.util.Date
import java.util.Deque
import java.util.NavigableSet
import java.util.Queue
import java.util.SortedSet

object DocumentMapper {

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T : FirestoreModel<*>> fromSnapshot(
        snapshot: DocumentSnapshot,
        empty: T
    ): T {
        // Fills the given instance in place and returns that same object; the id is set even when
        // snapshot.data is null and no fields are read.
        with(empty){
            id = snapshot.id
            // When fieldId is non-null, that reflected field receives the same id value as the
            // model's id.
            fieldId?.apply { isAccessible = true; set(this@with, id) }
            if (documentSnapshotSave != null) documentSnapshot = snapshot
            snapshot.data?.apply {
               populateFields(this, empty)
            }
        }
        return empty
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T : FirestoreModel<*>> populateFields(taskMap: Map<String, *>, empty: T): T {
        // wasFound is set before anything else, so an empty map still marks the model as found, in
        // both the attribute and the whole-map case.
        empty.wasFound = true
        // Only valueInObject models are filled attribute by attribute from taskMap by key;
        // otherwise the whole map is stored in valueInHashMap.
        if (empty.collection?.valueInObject == true) {
            val immutableAttr = empty.attributes
            immutableAttr.forEach {
                val tMap = taskMap[it.key]
                val field = it.value
                field.isAccessible = true
                if (tMap != null) {
                    when {
                        // Collections and maps are converted only when the raw value has the
                        // matching shape, so a string under a List field leaves the field
                        // untouched. The declared generic type drives element conversion, so the
                        // cast to ParameterizedType needs a field declared with type arguments.
                        Collection::class.java.isAssignableFrom(field.type) -> {
                            if (tMap is Collection<*>) {
                                val params = field.genericType as ParameterizedType
                                field[empty] = convertCollection(
                                    params,
                                    tMap as MutableCollection<Any?>,
                                    params.rawType as Class<Collection<Any>>
                                )
                            }
                        }
                        Map::class.java.isAssignableFrom(field.type) -> {
                            if (tMap is MutableMap<*,*>) {
                                val params = field.genericType as ParameterizedType
                                field[empty] = convertMap(
                                    params,
                                    tMap as MutableMap<String, Any?>,
                                    params.rawType as Class<Map<String, Any>>
                                )
                            }
                        }
                        FirestoreModel::class.java.isAssignableFrom(field.type) -> {
                            if (tMap is MutableMap<*,*>) {
                                val clazz = if (field.genericType is ParameterizedType) {
                                    (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<FirestoreModel<*>>
                                } else null
                                // Nested models are created through the declared field type's
                                // no-arg constructor and filled recursively; newInstance throws
                                // InstantiationException or IllegalAccessException when that
                                // fails.
                                val instOfT = field.type.newInstance() as FirestoreModel<*>
                                field[empty] = populateFields(tMap as MutableMap<String, Any?>, instOfT)
                            }
                        }
                        else -> field[empty] = castValue(field.type, tMap)
                    }
                } else {
                    // A key absent from taskMap clears the field only when FieldMapping allows
                    // null and Required is absent; otherwise the field keeps the value the
                    // instance already had.
                    val write = field.getAnnotation(FieldMapping::class.java)
                    if (write != null && write.canBeNull && !field.isAnnotationPresent(Required::class.java)) {
                        field[empty] = null
                    }
                }
            }
        } else {
            // The map is stored as given, with no element conversion.
            empty.valueInHashMap?.apply { isAccessible = true; set(empty, taskMap) }
        }
        return empty
    }

    // Walks a dot-separated path through maps and nested models and returns the serialized value found there
    @JvmStatic
    fun <T : FirestoreModel<*>> getValueByPath(empty: T, path: String): Any? {
        // Example: "owner.address.city" reads attribute owner and hands ["address", "city"] to the
        // step objects; an unknown first segment returns null at once.
        var steps = path.split(".")
        val rootKey = steps[0]
        val field = empty.attributes[rootKey] ?: return null
        steps = steps.subList(1, steps.size)
        field.isAccessible = true
        var current: Any? = field[empty]
        val pathMapStep = PathMapStep
        val pathFieldStep = PathFieldStep

        current ?: return null

        // On each pass a step object consumes one or more segments and the loop continues with
        // what it returns. A model with no steps left becomes its toMap result, and any other
        // value ends the walk, including null from a missing key.
        while (true) {
            when (current) {
                is MutableMap<*,*> -> {
                    if (steps.isEmpty()) break
                    val (resolved, newPath) = pathMapStep(
                        current as MutableMap<String, Any?>,
                        steps
                    )
                    steps = newPath
                    current = resolved
                    continue
                }
                is FirestoreModel<*> -> {
                    if (steps.isEmpty()) {
                        current = current.toMap()
                        break
                    }
                    val (resolved, newPath) = pathFieldStep(current, steps)
                    steps = newPath
                    current = resolved
                    continue
                }
                is Timestamp -> {
                    // The Writable rule of the root field is applied here, which can replace the
                    // value with FieldValue.serverTimestamp().
                    val (isTimestampField, timestampValue) = resolveTimestamp(empty, field)
                    if (isTimestampField) current = timestampValue
                    break
                }
                else -> break
            }
        }

        // The result is serialized, so nested models and maps come back as plain maps.
        return current?.serialize()
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <E : Collection<Any>> convertCollection(
        type: ParameterizedType,
        collection: MutableCollection<Any?>,
        typeCls: Class<E>
    ): E {
        // Interface types get a concrete container, and a TreeSet needs mutually comparable
        // elements. Any other class is created through its no-arg constructor.
        val result: MutableCollection<Any?> = when (typeCls) {
            List::class.java -> mutableListOf()
            Collection::class.java -> mutableListOf()
            Set::class.java -> LinkedHashSet()
            Deque::class.java -> java.util.ArrayDeque()
            Queue::class.java -> java.util.ArrayDeque()
            SortedSet::class.java -> java.util.TreeSet()
            NavigableSet::class.java -> java.util.TreeSet()
            else -> typeCls.newInstance() as MutableCollection<Any?>
        }
        // Type argument 0 is the element type. When it yields no Class, Class::class.java is used,
        // which castValue treats as an unknown target and so returns each element unchanged.
        val genericType = getTypeArgumentPair(type, 0)
        val parametrizedType = genericType?.first as? ParameterizedType ?: type
        val valueClazz = genericType?.second as? Class<*> ?: Class::class.java
        // Null elements are dropped, so [1, null, 2] gives a two-element result.
        collection.forEach {
            it?.also {
                result.add(convertValue(it, valueClazz, parametrizedType))
            }
        }
        return result as E
    }

    @JvmStatic
    fun serializeCollection(collection: Collection<Any?>): Collection<Any?> {
        // The result is always a List, so a Set or Deque field is written as a list.
        return collection.map { it.serialize() }
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <E : Map<String, Any>> convertMap(
        type: ParameterizedType,
        map: MutableMap<String, Any?>,
        typeCls: Class<E>
    ): E {
        // Only the Map interface gets a new mutableMapOf; other map classes need a no-arg
        // constructor.
        val instance: MutableMap<String, Any?> = when (typeCls) {
            Map::class.java -> mutableMapOf()
            else -> typeCls.newInstance() as MutableMap<String, Any?>
        }
        // Type argument 1 is the value type. Keys are copied unchanged, and entries whose value is
        // null are dropped.
        val genericType = getTypeArgumentPair(type, 1)
        val parametrizedType = genericType?.first as? ParameterizedType ?: type
        val valueClazz = genericType?.second as? Class<*> ?: Class::class.java
        map.forEach { (key, value) ->
            value?.also {
                instance[key] = convertValue(value, valueClazz, parametrizedType)
            }
        }
        return instance as E
    }

    @JvmStatic
    fun serializeMap(map: MutableMap<String, Any?>): MutableMap<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        // Unlike convertMap, null values are kept as null entries.
        map.forEach { (key, value) ->
            result[key] = value.serialize()
        }
        return result
    }

    @JvmStatic
    fun <T : FirestoreModel<*>> T.toMap(): MutableMap<String, Any?> {
        // Non-valueInObject models return the map held in valueInHashMap itself, or a new empty
        // map when that field or its value is null.
        if (this.collection?.valueInObject == true) {
            val instance = mutableMapOf<String, Any?>()
            with(fieldId) {
                this?.apply {
                    isAccessible = true
                    set(this@toMap, id)
                }
            }
            attributes.forEach { (key, prop) ->
                prop.isAccessible = true
                val write = prop.getAnnotation(FieldMapping::class.java)
                // readOnly and Key fields are skipped entirely, so they are absent from the result
                // rather than null.
                if (write != null && write.readOnly) return@forEach
                if (prop.isAnnotationPresent(Key::class.java)) return@forEach
                // Timestamp fields are processed even when null, so a Writable rule can stamp them.
                if (prop[this] != null || (Timestamp::class.java.isAssignableFrom(prop.type))) {
                    if (Collection::class.java.isAssignableFrom(prop.type)) {
                        prop[this]?.let {
                            instance[key] = serializeCollection(it as MutableCollection<Any?>)
                        }
                    } else if (Map::class.java.isAssignableFrom(prop.type)) {
                        prop[this]?.let {
                            instance[key] = serializeMap(it as MutableMap<String, Any?>)
                        }
                    } else if (FirestoreModel::class.java.isAssignableFrom(prop.type)) {
                        // Only Timestamp fields can reach this point while null, so a model field
                        // here is always non-null.
                        instance[key] = (prop[this] as FirestoreModel<*>).toMap()
                    } else if (Timestamp::class.java.isAssignableFrom(prop.type)) {
                        val (_, timestampValue) = resolveTimestamp(this, prop)
                        instance[key] = timestampValue
                    } else
                        instance[key] = prop[this]
                } else {
                    // A null field is written as null, or as FieldValue.delete() when ifNullDelete is set.
                    instance[key] = if (prop.getAnnotation(FieldMapping::class.java)?.ifNullDelete == true) FieldValue.delete() else null
                }
            }
            return instance
        } else valueInHashMap?.apply {
            isAccessible = true
            (get(this@toMap) as MutableMap<String, Any?>?)?.let { return it }
        }
        return mutableMapOf()
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun convertValue(value: Any, clazz: Class<*>, parameterizedType: ParameterizedType): Any? {
        // The same dispatch as populateFields, for one element: a model class turns a map into a
        // new populated instance, map and collection classes recurse with the nested
        // ParameterizedType, and anything else goes to castValue.
        return when {
            FirestoreModel::class.java.isAssignableFrom(clazz) -> {
                val modelMap = value as MutableMap<String, Any?>
                (clazz.newInstance() as FirestoreModel<*>).apply {
                    populateFields(modelMap, this)
                }
            }
            Map::class.java.isAssignableFrom(clazz) -> {
                val valueMap = convertMap(parameterizedType, value as MutableMap<String, Any?>, clazz as Class<Map<String, Any>>)
                valueMap
            }
            Collection::class.java.isAssignableFrom(clazz) -> convertCollection(parameterizedType, value as MutableCollection<Any?>, clazz as Class<Collection<Any>>)
            else -> castValue(clazz, value)
        }
    }

    @JvmStatic
    fun Any?.serialize(): Any?  = when {
        // Values that are not models, mutable maps or mutable collections, such as Timestamp or
        // FieldValue, pass through unchanged.
        this is FirestoreModel<*> -> this.toMap()
        this is MutableMap<*, *> -> serializeMap(this as MutableMap<String, Any?>)
        this is MutableCollection<*> -> serializeCollection(this as MutableCollection<Any?>)
        else -> this
    }

    @JvmStatic
    fun castValue(value: Class<*>?, type: Any?): Any? {
        // The first parameter is the target class and the second is the raw value; a null class
        // gives null.
        value ?: return null
        // Timestamp targets accept a Timestamp, whole seconds as Long or Int (5 becomes
        // Date(5000), in milliseconds), or a map with _second or _seconds plus _nanoseconds. Both
        // parts must convert, or the result is null.
        return if (Timestamp::class.java.isAssignableFrom(value)) {
            when (type) {
                is Timestamp -> type // Already a timestamp
                is Long -> Timestamp(Date(type * 1000L)) // Convert from Unix timestamp
                is Int -> Timestamp(Date(type * 1000L))  // Convert from Unix timestamp
                is MutableMap<*, *> -> {
                    // Convert from a seconds/nanoseconds map structure
                    (type as MutableMap<String, Any?>).run {
                        val seconds = get("_second").toLongValue() ?: get("_seconds").toLongValue()
                        val nanoseconds = get("_nanoseconds").toIntValue()
                        if (seconds != null && nanoseconds != null) {
                            Timestamp(seconds, nanoseconds)
                        } else null // Invalid timestamp format
                    }
                }
                else -> null // Unsupported type
            }
        } else if((value == Long::class.javaPrimitiveType || value == Long::class.javaObjectType) && type is Number) {
            // Long and Int targets convert only Number inputs; a non-number such as a String falls
            // through to the final branch and is returned as is.
            type.toLongValue()
        } else if(value == Double::class.javaPrimitiveType || value == Double::class.javaObjectType) {
            // isValid holds for boxed numbers. Strings must match the pattern, which allows a
            // comma decimal, so "3,5" becomes 3.5. A non-matching string is returned unchanged,
            // and another Number type such as Short gives null.
            val isValid = type != null && type::class.javaPrimitiveType != null
            if(type is Double && isValid) { type }
            else if(type is Float && isValid) { type.toDouble() }
            else if(type is Long && isValid) { type.toDouble() }
            else if(type is Int && isValid) { type.toDouble() }
            else if(type is String && "^-?\\d+([.,]\\d+)?$".toRegex().matches(type)) { type.replace(',', '.').toDouble() }
            else if(type is Number) { null } else type

        } else if(value == Float::class.javaPrimitiveType || value == Float::class.javaObjectType) {
            val isValid = type != null && type::class.javaPrimitiveType != null
            // Same rules as the Double branch, producing a Float.
            if(type is Float && isValid) { type }
            else if(type is Double && isValid) { type.toFloat() }
            else if(type is Long && isValid) { type.toFloat() }
            else if(type is Int && isValid) { type.toFloat() }
            else if(type is String && "^-?\\d+([.,]\\d+)?$".toRegex().matches(type)) { type.replace(',', '.').toFloat() }
            else if(type is Number) { null } else type

        } else if((value == Int::class.javaPrimitiveType || value == Int::class.javaObjectType) && type is Number) {
            type.toIntValue()
        } else if(value == Boolean::class.javaPrimitiveType || value == Boolean::class.javaObjectType) {
            // Any non-Boolean input, null included, becomes false.
            if(type is Boolean) { type }else {false}
        } else {
            // Every other target class receives the raw value without conversion.
            type
        }
    }

    @JvmStatic
    @Throws(IllegalAccessException::class)
    fun <T : FirestoreModel<*>> resolveTimestamp(map: T, prop: Field): Pair<Boolean, Any?> {
        // The Boolean tells getValueByPath whether prop is a Timestamp field and so whether to
        // replace its value.
        return if (Timestamp::class.java.isAssignableFrom(prop.type))
        {
            val writable = prop.getAnnotation(Writable::class.java)
            // Reads as (create and field null) or update. Such fields are stamped with Timestamp.now() on
            // the model and reported as FieldValue.serverTimestamp().
            if (writable?.run { create && prop[map] == null || update } == true) {
                prop[map] = Timestamp.now()
                true to FieldValue.serverTimestamp()
            } else {
                // Without a matching Writable rule, the current value is reported, possibly null,
                // and the model is not changed.
                true to prop[map]
            }
        } else {
            // false marks a field that is not a Timestamp.
            false to null
        }
    }
}

/**
 * Both helpers delegate to GenericTypes; castValue treats a null result as a missing timestamp
 * part.
 */
private fun Any?.toLongValue(): Long? = GenericTypes.toLong(this)

private fun Any?.toIntValue(): Int? = GenericTypes.toInteger(this)
