/*
 * Gathers stateless static helpers, exposed to Java callers through @JvmStatic. They build strings
 * by plain concatenation or through StringBuilder chains, run printf-style formatting over part of
 * an argument array, parse JSON with Gson, create Glide RequestOptions, and do small integer or
 * float arithmetic. No method keeps state between calls, so they can be called in any order.
 * Methods that take a caller's StringBuilder change it in place as well as reading from it.
 */
package app.text.helpers

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.tabs.TabLayout
import app.util.AndroidUtils
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import java.util.Arrays
import java.util.Locale
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import org.xmlpull.v1.XmlPullParser

object TextHelper {

    @JvmStatic
    fun inflateView(parent: ViewGroup, layout: Int, host: ViewGroup?, attach: Boolean, name: String?): View {
        // LayoutInflater.inflate returns host when attach is true and host is non-null, otherwise
        // the root of the inflated layout; parent only supplies the context.
        return LayoutInflater.from(parent.context).inflate(layout, host, attach)
    }

    @JvmStatic
    fun getDefaultLocale(first: String, second: String?, third: String?): Locale {
        return Locale.getDefault()
    }

    @JvmStatic
    fun setUpperTabText(info: String, locale: Locale, default: String?, tab: TabLayout.Tab) {
        // Uppercasing depends on the locale passed in; under a Turkish locale, for example, "i"
        // becomes "İ" rather than "I".
        tab.setText(info.uppercase(locale))
    }

    @JvmStatic
    fun appendFourParts(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    @JvmStatic
    fun appendThreeAndWarn(builder: StringBuilder, first: String?, second: String?, third: String?, tag: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        // The caller's builder keeps the three appended parts after the log call, so reusing it
        // later carries that text forward.
        Log.w(tag, builder.toString())
    }

    @JvmStatic
    fun formatIntoText(args: Array<Any?>, count: Int, format: String, name: String?, textView: TextViewPlus) {
        // Arrays.copyOf keeps the first count arguments, or pads with nulls when count is larger.
        // With args ["a","b","c"] and count 2, only "a" and "b" reach the format. If the format
        // needs more arguments than count, String.format throws MissingFormatArgumentException.
        val text = String.format(format, *Arrays.copyOf(args, count))
        textView.text = text
    }

    @JvmStatic
    fun <T> parseJson(value: String?, type: Class<T>): T? {
        // A new Gson is made on each call. Gson returns null for a null input and throws
        // JsonSyntaxException for malformed JSON.
        return Gson().fromJson(value, type)
    }

    @JvmStatic
    fun <T> fromJson(value: String?, type: Class<T>): T? = parseJson(value, type)

    @JvmStatic
    fun newRequestOptions(placeholder: Int, error: Int): RequestOptions {
        // The placeholder and error arguments are drawable resource ids, applied in that order.
        val options = RequestOptions()
        options.placeholder(placeholder)
        options.error(error)
        return options
    }

    /** newRequestOptions under the names the adapters call it by: placeholder, then error. */
    @JvmStatic
    fun placeholderOptions(placeholder: Int, error: Int): RequestOptions = newRequestOptions(placeholder, error)

    /**
     * Same result as newRequestOptions, with arguments in the same order.
     */
    @JvmStatic
    fun createIntHolder(placeholder: Int, error: Int): RequestOptions = newRequestOptions(placeholder, error)

    @JvmStatic
    fun capitalize(str: String?): String = AndroidUtils.capitalize(str)

    @JvmStatic
    fun <R> CharSequence.applyToEachChar(index: Int, block: (Char) -> R): R {
        // Calls block exactly once, on the single character at index, and returns its result; an
        // index outside the sequence throws.
        return block(get(index))
    }

    @JvmStatic
    fun getBooleanFlag(flags: Flags.BooleanFlagField, index: Int, name: String?): Boolean {
        return flags.get(index)
    }

    @JvmStatic
    fun buildWithCapacity(capacity: Int, prefix: String?, value: Int): String {
        // Capacity only sizes the initial buffer and never cuts the output. For example, prefix
        // "id=" and value 7 give "id=7", and a null prefix appends "null".
        return StringBuilder(capacity).append(prefix).append(value).toString()
    }

    @JvmStatic
    fun buildWithCapacityAndTwoValues(capacity: Int, prefix: String?, first: Int, middle: String?, second: Int): String {
        // For example, ("size ", 3, "x", 4) gives "size 3x4".
        return StringBuilder(capacity).append(prefix).append(first).append(middle).append(second).toString()
    }

    @JvmStatic
    fun subtractMultiplyAdd(value: Float, offset: Float, scale: Float, base: Float): Float {
        // For example, value 5, offset 1, scale 2 and base 10 give (5 - 1) * 2 + 10 = 18.
        return (value - offset) * scale + base
    }

    @JvmStatic
    fun addMultiplyAdd(value: Int, offset: Int, scale: Int, base: Int): Int {
        // Int arithmetic wraps silently on overflow. For example, (2 + 3) * 4 + 1 = 21.
        return (value + offset) * scale + base
    }

    @JvmStatic
    fun appendRecyclerViewState(view: RecyclerView, builder: StringBuilder): String {
        // RecyclerView's own (package-private) exceptionLabel() text.
        builder.append(" $view, adapter:${view.adapter}, layout:${view.layoutManager}, context:${view.context}")
        // Returns the builder's whole content, including any text it already held before this
        // call.
        return builder.toString()
    }

    @JvmStatic
    fun appendIntToPart(part: String?, value: Int): String {
        // Kotlin's String?.plus renders a null part or value as "null", so (null, 3) gives
        // "null3"; the sibling concatenation helpers below behave the same way.
        return part + value
    }

    @JvmStatic
    fun appendIntAndStringToPart(part: String?, number: Int, text: String?): String {
        return part + number + text
    }

    @JvmStatic
    fun appendLongToPart(part: String?, value: Long): String {
        return part + value
    }

    @JvmStatic
    fun appendUriToPart(part: String?, uri: Uri?): String {
        return part + uri
    }

    @JvmStatic
    fun appendFragmentToPart(part: String?, fragment: Fragment?, suffix: String?): String {
        // The fragment contributes its toString() text between part and suffix.
        return part + fragment + suffix
    }

    @JvmStatic
    fun appendSuffix(current: String?, suffix: String?): String {
        return current + suffix
    }

    @JvmStatic
    fun appendThreeStringParts(part1: String?, part2: String?, part3: String?): String {
        return part1 + part2 + part3
    }

    @JvmStatic
    fun appendIntAndFinish(builder: StringBuilder, value: Int, suffix: String?): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendTwoAndFinish(builder: StringBuilder, first: String?, second: String?): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun multiplyDivideAdd(value: Int, factor: Int, divisor: Int, base: Int): Int {
        // Multiplication runs before the truncating integer division. For example, 7 * 3 / 2 + 1 =
        // 21 / 2 + 1 = 10 + 1 = 11.
        return value * factor / divisor + base
    }

    @JvmStatic
    fun appendThreeAndFinish(builder: StringBuilder, first: String?, second: String?, third: String?): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    @JvmStatic
    fun appendPositionAndFinish(parser: XmlPullParser, builder: StringBuilder, suffix: String?): String {
        // positionDescription is the parser's text describing where it currently is in the input.
        builder.append(parser.positionDescription)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun formatArgs(args: Array<Any?>, count: Int, format: String, name: String?): String {
        // Same argument trimming as formatIntoText, but returns the text instead of setting it;
        // String.format uses the default locale.
        return String.format(format, *Arrays.copyOf(args, count))
    }

    @JvmStatic
    fun createStringBuilderWithChar(char: Char): StringBuilder {
        return StringBuilder().append(char)
    }

    @JvmStatic
    fun createBuilderWithCapacityAndAppend(
        capacity: Int,
        a: String?,
        b: String?,
        c: String?,
        d: String?
    ): StringBuilder {
        return StringBuilder(capacity).append(a).append(b).append(c).append(d)
    }

    @JvmStatic
    fun createStringBuilderWithContent(content: String?): StringBuilder {
        return StringBuilder().append(content)
    }

    @JvmStatic
    fun createBuilderWithIntAndStringAppend(
        prefix: String?,
        value: Int,
        suffix: String?
    ): StringBuilder {
        return StringBuilder().append(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun createBuilderWithMixedAppend(
        a: String?,
        b: Int,
        c: String?,
        d: Int,
        e: String?
    ): StringBuilder {
        return StringBuilder().append(a).append(b).append(c).append(d).append(e)
    }

    @JvmStatic
    fun createStringBuilderWithTwoParts(part1: String?, part2: String?): StringBuilder {
        return StringBuilder().append(part1).append(part2)
    }

    @JvmStatic
    fun buildThreePartString(part1: String?, part2: String?, part3: String?): StringBuilder {
        return StringBuilder().append(part1).append(part2).append(part3)
    }

    @JvmStatic
    fun lengthPlusOffset(source: String?, offset: Int): Int {
        // A null source becomes the text "null" of length 4, so (null, 2) gives 6.
        return source.toString().length + offset
    }

    @JvmStatic
    fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        // Any value already stored under key is replaced. The caller gets back the new empty list
        // so it can fill it in place.
        val list = ArrayList<Any?>()
        map[key] = list
        return list
    }

    @JvmStatic
    fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        // Same as putNewList, for any MutableMap.
        val list = ArrayList<Any?>()
        map[key] = list
        return list
    }
}
