/*
 * Defines the editable brand-kit profile fields, including two category rows (NAME and ADDRESS)
 * that group child fields through parent. getValue reads a field from a map of key to strings,
 * falls back to the latest user library asset for that key, and builds a category's text from its
 * children. edit fills a dialog with one input per field and copies child inputs into combined
 * fields (FULL_NAME, ADDRESS_LINE_1, ADDRESS_LINE_2) while those combined fields are empty or were
 * last filled this way. saveFieldValues then checks the inputs and sends only the changed values
 * through updateUserDetails.
 */
package com.dorderio.app.model

import android.app.Activity
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.get
import app.model.TextAsset as LibraryAsset
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.prefersFamilyNameFirst
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.app.utilities.usageLocale
import com.dorderio.app.utilities.userCountryCode
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.inflateActivityLayout
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.parsedText
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.textString
import com.dorderio.core.util.upperCaseLocaleIndependent
import com.google.android.material.textfield.TextInputLayout
import resources.getString
import common.stringPref
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.trackUsageEvent
import helpers.clearError
import com.dorderio.app.utilities.showError
import java.util.LinkedList
import java.util.Locale

/**
 * An empty key makes a field a category; autoFilledBy lists the fields whose joined text fills
 * this one; a field with canBeEmpty false gets an error on submit when left empty.
 */
enum class BrandKitField(val key: String = "", private val inputFlags: Int = 0, @StringRes private val titleId: Int? = null, private val autoFillHint: String? = null, val parent: BrandKitField? = null, private val autoFilledBy: List<BrandKitField>? = null, private val canBeEmpty: Boolean = true, private val staticTitle: String? = null) {
    /**
     * NAME has no key, so it is a category, and its children are the entries whose parent is NAME,
     * in declaration order.
     */
    NAME(titleId = R.string.name),
        FIRST_NAME("first_name", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.first_name, "personGivenName", NAME),
        MIDDLE_NAME("middle_name", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.middle_name, "personMiddleName", NAME),
        LAST_NAME("last_name", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.last_name, "personFamilyName", NAME),
        /**
         * FULL_NAME is filled from first, middle and last name and must not be saved empty.
         */
        FULL_NAME("full_name", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.full_name, "personName", NAME, listOf(FIRST_NAME, MIDDLE_NAME, LAST_NAME), canBeEmpty = false),
    ADDRESS(titleId = R.string.address),
        STREET("street", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.street_address, "streetAddress", ADDRESS),
        CITY("city", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.city, "addressLocality", ADDRESS),
        STATE("state", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.state, "addressRegion", ADDRESS),
        POSTCODE("postcode", InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, com.stripe.android.R.string.acc_label_zip, "postalCode", ADDRESS),
        COUNTRY("country", InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.country, "addressCountry", ADDRESS) {
            override val defaultValue: String?
                get() = userCountryCode()?.let {
                    // Only the code "AP" gets a fixed label; any other code is upper-cased and
                    // turned into a country name through Locale, and with no code the usage
                    // locale's country is used.
                    if (it == "AP")
                        "Asia/Pacific Region"
                    else
                        Locale("", it.upperCaseLocaleIndependent).displayCountry
                } ?: usageLocale().displayCountry
        },
                /**
                 * ADDRESS_LINE_1 copies only STREET, and it uses the same autofill hint as STREET.
                 */
                ADDRESS_LINE_1("address_line_1", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.address_line_1, "streetAddress", ADDRESS, listOf(STREET), canBeEmpty = false),
                /**
                 * ADDRESS_LINE_2 joins CITY, STATE and POSTCODE with spaces, for example
                 * "Springfield IL 62701".
                 */
                ADDRESS_LINE_2("address_line_2", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.address_line_2, "extendedAddress", ADDRESS, listOf(CITY, STATE, POSTCODE), canBeEmpty = false),
    /**
     * EMAIL falls back to the stored "user_email" preference.
     */
    EMAIL("email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, R.string.e_mail, "emailAddress") {
        override val defaultValue: String?
            get() = userPrefs().stringPref("user_email")
    },
    PHONE("phone", InputType.TYPE_CLASS_PHONE, R.string.phone_number, "phoneNumber"),
    MOBILE("mobile", InputType.TYPE_CLASS_PHONE, R.string.mobile_number, "phoneNumberDevice"),
    WEBSITE("website", InputType.TYPE_TEXT_VARIATION_URI, R.string.website_url),
    INSTAGRAM("instagram", InputType.TYPE_TEXT_VARIATION_URI, R.string.instagram),
    FACEBOOK("facebook", InputType.TYPE_TEXT_VARIATION_URI, R.string.facebook),
    TWITTER("twitter", InputType.TYPE_TEXT_VARIATION_URI, R.string.twitter),
    LINKEDIN("linkedin", InputType.TYPE_TEXT_VARIATION_URI, staticTitle = App.LINKEDIN.displayName()),
    YOUTUBE("company_youtube", InputType.TYPE_TEXT_VARIATION_URI, staticTitle = App.YOUTUBE.displayName()),
    JOB_TITLE("occupation", InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.job_title),
    ABOUT_ME("bio", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.about_me),
    SLOGAN_SHORT("slogan_short", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, R.string.tagline),
    SLOGAN_MEDIUM("slogan_medium", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, R.string.slogan),
    SLOGAN_LONG("slogan_long", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.vision);

    /**
     * edit uses this only when the field has no current value and edit was called with a null
     * currentValue.
     */
    open val defaultValue: String? get() = null

    val isCategory: Boolean get() = key.isEmpty()

    /**
     * The fields whose values are offered as further choices for this one (those that fill it in).
     */
    val alternatives: List<BrandKitField> get() = autoFilledBy.orEmpty()

    val hasAlternatives: Boolean get() = alternatives.isNotEmpty()

    /**
     * The field this one helps to fill in (FULL_NAME for FIRST_NAME), which stands in for it.
     */
    val fallback: BrandKitField? get() = values().find { it.autoFilledBy?.contains(this) == true }

    /**
     * A field with a value of its own that can be put into a design, unlike a category row.
     */
    val isSelectable: Boolean get() = !isCategory

    /**
     * Keeps declaration order, so NAME gives FIRST, MIDDLE, LAST, FULL_NAME; the dialog rows and
     * the name joining in getValue follow this order.
     */
    val childFields: List<BrandKitField> get() = BrandKitField.values().filter { it.parent == this }

    val title: String
        get() {
            // The string resource wins over staticTitle; with neither, the title is empty.
            return (titleId?.let { it.getString() } ?: staticTitle).orEmpty()
        }

    /**
     * Null while Cache.userDetails is null; otherwise it is the same lookup as getValue.
     */
    val cachedValue: String?
        get() = Cache.userDetails?.let { getValue(it) }

    /**
     * Gives null for an unset field and for a category whose text comes out empty.
     */
    fun getValue(map: Map<String, Collection<String>>): String? {
        return if (!isCategory)
            // Takes the first entry under key. When there is none, it takes the parsed default
            // content of the latest user asset stored under that key.
            map[key]?.firstOrNull() ?: (BrandKitContext.USER_ASSETS.findLatestContent(key)?.findResource<LibraryAsset>(BrandKitContext.USER_ASSETS))?.defaultContent?.parsedText()
        else StringBuilder().apply {
            // NAME prefers FULL_NAME and joins the separate name parts only when FULL_NAME is
            // empty.
            if (this@BrandKitField == NAME) {
                val fullName = FULL_NAME.getValue(map).orEmpty()

                append(fullName)

                if (isEmpty()) {
                    // If the last name prefers the family name first, the order becomes LAST,
                    // MIDDLE, FIRST.
                    val lastName = LAST_NAME.getValue(map)
                    (if (lastName != null && lastName.prefersFamilyNameFirst()) childFields.reversed() else childFields)
                        .asSequence()
                        .filter { it != FULL_NAME }
                        .forEach {
                            // Parts that are empty are skipped, so no double spaces appear. For
                            // "Ada", an empty middle name and "Lovelace", the builder holds "Ada
                            // Lovelace " and the trailing space is removed below.
                            val value = it.getValue(map)
                            if (value != null && value.isNotEmpty()) {
                                append(it.getValue(map))
                                if (isNotEmpty())
                                    append(' ')
                            }
                        }
                }
            } else if (this@BrandKitField == ADDRESS) {
                append(ADDRESS_LINE_1.getValue(map).orEmpty())
                if (isNotEmpty())
                    append('\n')
                append(ADDRESS_LINE_2.getValue(map).orEmpty())
            }
        }.toString().removeSuffix(" ").takeIf { it.isNotEmpty() }
    }

    fun edit(activity: Activity, currentValue: String?, andDo: () -> Unit) {
        // A category row edits all its children in one dialog, and a plain field edits only
        // itself.
        val fields = if (isCategory) childFields else listOf(this@BrandKitField)

        // Category children show their cached values; a single field shows the value the caller
        // passes.
        val currentValues = if (isCategory) fields.map { it.cachedValue } else listOf(currentValue)

        val dialogView: View = activity.inflateActivityLayout(R.layout.dialog_edit_field)

        val llContent = dialogView.findViewById<ViewGroup>(R.id.llContent)

        val progressMain = dialogView.findViewById<View>(R.id.progressMain)

        val inputs = LinkedList<EditText>()

        with (llContent) {
            // All rows are inflated first, so the index-th child of llContent is read as the
            // layout for the index-th field.
            fields.forEach { _ ->
                inflateView(R.layout.item_field, true)
            }

            fields.forEachIndexed { index, brandKitField ->
                val mirroredField = if (brandKitField.parent != null) BrandKitField.values().find { it.autoFilledBy?.contains(brandKitField) == true } else null

                val layout = this[index] as TextInputLayout

                layout.editText!!.run {
                    brandKit.fieldList.button.set(this, brandKitField.key)

                    // Fall back to plain text when no input class is given
                    inputType = brandKitField.inputFlags.let { if ((it and 7) > 0) it else it or InputType.TYPE_CLASS_TEXT }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        brandKitField.autoFillHint?.let { setAutofillHints(it) }
                    // Only the last input shows Done.
                    if (index == fields.lastIndex)
                        imeOptions = EditorInfo.IME_ACTION_DONE

                    layout.hint = brandKitField.title

                    // The value is set before the listeners below are attached, so loading it does
                    // not start any copying.
                    setText(currentValues[index] ?: if (currentValue == null) brandKitField.defaultValue else null)

                    // In combined fields, tag tracks who last wrote the text. true means empty or
                    // filled by copying, false means a copy is being written now, and null means
                    // the user typed. Once the user types, copying stops until the field is
                    // cleared again.
                    if (brandKitField.autoFilledBy != null) {
                        if (textString().isEmpty())
                            tag = true // "freshlyCleared"
                        onTextChanged { text, start, before, count ->
                            if (tag != false)
                                tag = if (text.isEmpty()) true else null
                        }
                    }

                    // Copying happens only when the combined field is in the same dialog, which
                    // means a category edit.
                    if (mirroredField != null && mirroredField in fields) {
                        onTextChanged { text, _, _, _ ->
                            inputs[fields.indexOf(mirroredField)].apply {
                                // A copy runs only when the combined field is empty or holds an
                                // earlier copy. Setting tag to false first keeps the combined
                                // field's own listener from changing it during setText.
                                if (tag == true) { // Was freshly cleared
                                    tag = false
                                    setText(
                                        (if (mirroredField == FULL_NAME && text.toString().prefersFamilyNameFirst()) {
                                            mirroredField.autoFilledBy!!.reversed()
                                        } else mirroredField.autoFilledBy!!)
                                            .joinToString(" ") {
                                                // The current input uses the callback text, and the
                                                // other inputs use their present text. For example,
                                                // "Ada", "" and "Lovelace" give "Ada  Lovelace",
                                                // which is collapsed and trimmed to "Ada Lovelace".
                                                inputs[fields.indexOf(it)].let { input ->
                                                    if (input == this@run) text else input.textString()
                                                }
                                            }
                                            .replace(Regex("  +"), " ")
                                            .trim()
                                    )
                                    tag = true // "freshlyPopulated"
                                }
                            }
                        }
                    }

                    // Inputs are added in field order, so an index in inputs matches the same
                    // index in fields; the listeners look them up only when text changes, after
                    // every input has been added.
                    inputs.add(this)
                }
            }
        }

        val dialog = activity.alertCompat {
            customView = dialogView

            // The handlers are empty because the OK button gets its own listener below. That
            // listener replaces the default dismiss, so the dialog stays open while there are
            // errors.
            positiveButton(android.R.string.ok) { }
            negativeButton(android.R.string.cancel) { }
        }.showCompat()

        fun submit() = saveFieldValues(inputs, progressMain, activity, dialog, currentValues, fields, andDo)

        // Only the first input's IME action submits, besides the OK button.
        inputs.first().onImeAction {
            submit()
        }

        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            submit()
        }
    }

    companion object {
        /**
         * The submit of [edit]'s dialog (its OK button and the first input's IME action): checks
         * each of [inputs] against its field in [fields] and sends the values that changed, then
         * dismisses [dialog] and runs [andDo]. With an error the dialog stays open; with nothing
         * changed it closes without calling [andDo].
         */
        @JvmStatic
        fun saveFieldValues(inputs: List<EditText>, progressMain: View, activity: Activity, dialog: AlertDialog?,
                            currentValues: List<String?>, fields: List<BrandKitField>, andDo: () -> Unit) {
            var noError = true

            val valuesToSet = LinkedList<String?>()

            inputs.forEachIndexed { index, editText ->
                editText.clearError()

                // The list index matches the field and input index.
                val currentValue = currentValues[index]
                val text = editText.textString()
                // A value of null means nothing to send. Given a current value of "Ada": the text
                // "Ada" is unchanged and gives null, while "" gives "" to clear it. With no
                // current value, "" gives null.
                val value = if (text.isEmpty() && !fields[index].canBeEmpty) {
                    editText.showError(R.string.must_not_be_empty)
                    noError = false
                    null
                } else text.takeIf {
                    it != currentValue
                }?.takeIf {
                    it.isNotEmpty() || !currentValue.isNullOrEmpty()
                }

                // Null entries are kept so later indexes still line up with fields.
                valuesToSet.add(value)
            }

            // Any error leaves the dialog open with the errors shown and sends nothing.
            if (noError) {
                progressMain.changeVisibility(View.VISIBLE)

                val mapToSave = LinkedList<Pair<String, String>>().apply {
                    valuesToSet.forEachIndexed { index, value ->
                        if (value != null)
                            add(Pair(fields[index].key, value))
                    }
                }

                if (mapToSave.isNotEmpty())
                    // Sends the key and value pairs. The callback hides the progress view, and
                    // andDo records a usage event per saved key, dismisses the dialog and then
                    // runs the caller's andDo.
                    activity.updateUserDetails(
                        *mapToSave.toTypedArray(),
                        callback = { _ ->
                            progressMain.changeVisibility(View.GONE)
                            true
                        },
                        andDo = {
                            mapToSave.forEach { (key, _) ->
                                trackUsageEvent(key)
                            }

                            dialog?.dismissSafely()
                            andDo()
                        }
                    )
                else {
                    // Nothing changed, so the dialog closes without calling andDo.
                    progressMain.changeVisibility(View.GONE)
                    dialog?.dismissSafely()
                }
            }
        }
    }
}
