package app.tasks

import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

object GenericTypes {

    /**
     * Создаёт пару [ParameterizedType], [Class].
     */
    private object TypeArgumentPairFactory : ((ParameterizedType, Class<*>) -> Pair<ParameterizedType, Class<*>>) {
        override fun invoke(
            parameterizedType: ParameterizedType,
            raw: Class<*>
        ): Pair<ParameterizedType, Class<*>> = parameterizedType to raw
    }

    /**
     * Приводит числовые значения (Int, Long, Double, Float) к Int.
     * Возвращает null для null и для значений без примитивного типа (в том числе строк).
     */
    @JvmStatic
    fun toInteger(value: Any?): Int? = if (value != null && value.isPrimitiveWrapper()) {
        // Double and Float truncate toward zero (2.9 becomes 2). Long outside the Int range keeps
        // only its low 32 bits.
        when (value) {
            is Int -> value
            is Long -> value.toInt()
            is Double -> value.toInt()
            is Float -> value.toInt()
            is String -> if (value.isNumericString()) value.toInt() else null
            else -> null
        }
    } else {
        null
    }

    /**
     * Приводит числовые значения (Long, Int, Double, Float) к Long.
     * Возвращает null для null и для значений без примитивного типа (в том числе строк).
     */
    @JvmStatic
    fun toLong(value: Any?): Long? = if (value != null && value.isPrimitiveWrapper()) {
        // Fractions truncate toward zero, so -3.7 becomes -3.
        when (value) {
            is Long -> value
            is Int -> value.toLong()
            is Double -> value.toLong()
            is Float -> value.toLong()
            is String -> if (value.isNumericString()) value.toLong() else null
            else -> null
        }
    } else {
        null
    }

    /**
     * For a plain class argument the pair keeps the outer type; otherwise it holds the argument's
     * own parameterized type. An out-of-range index throws.
     */
    @JvmStatic
    fun getTypeArgumentPair(
        parameterizedType: ParameterizedType,
        index: Int
    ): Pair<ParameterizedType, Class<*>>? =
        when (val argument = parameterizedType.actualTypeArguments[index]) {
            is Class<*> -> TypeArgumentPairFactory(parameterizedType, argument)
            is ParameterizedType -> TypeArgumentPairFactory(
                argument,
                argument.rawType as Class<*>
            )

            is WildcardType -> {
                // A wildcard has a single upper bound
                // A wildcard whose upper bound is a plain class keeps the outer type.
                when (val upper = argument.upperBounds[0]) {
                    is Class<*> -> TypeArgumentPairFactory(parameterizedType, upper)
                    is ParameterizedType -> TypeArgumentPairFactory(
                        upper,
                        upper.rawType as Class<*>
                    )

                    else -> null
                }
            }

            else -> null
        }

    @JvmStatic
    fun String.isNumericString(): Boolean {
        // Allows an optional minus and one dot or comma fraction, e.g. "-12,5". Rejects empty
        // strings and exponents.
        return matches("^-?\\d+([.,]\\d+)?$".toRegex())
    }

    @JvmStatic
    fun Any.isPrimitiveWrapper(): Boolean {
        // String has no primitive type, so this is false for it.
        return this::class.java.kotlin.javaPrimitiveType != null
    }
}
