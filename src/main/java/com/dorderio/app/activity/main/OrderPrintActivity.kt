/*
 * Gets the project, the page indices and an optional existing order from the intent extras, then
 * shows that order or asks the server for a new one. printOrder is the state the screen shares:
 * showOrder, showOptionPicker and onEventMainThread do nothing while it is null. Each option field
 * opens a picker through its listener, and the choice comes back as an Event. onEventMainThread
 * then sends a changed copy of the order through updatePrintOrder. The server's answer replaces
 * printOrder and refills the fields, and each request shows the progress until its callback runs.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import app.billing2.AnalyticsLogger
import app.listeners3.ActivityTouchListener
import app.listeners3.PrintOptionTouchListener
import app.listeners3.PrintSelectTouchListener
import app.model.PrintOrder
import app.util.ThemeUtils
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextInputEditText
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * The print options of an order (paper size, type, finish, sides, country and copies) for the
 * chosen pages of a project. Every change goes to the server, which answers with the order and
 * the options left; "next" takes the order to the editor's print checks.
 */
class OrderPrintActivity : ToolbarActivity() {
    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Orders a copy of the project without the pages that cannot be printed: the copy is made
         * on the server, then its unsupported pages are deleted.
         */
        fun autoFixUnsupportedPages(activity: OrderPrintActivity, unsupportedSelectedPages: List<Int>) {
            // Only the number of pages is logged, not which pages they are.
            AnalyticsLogger.logEvent("Print auto fix", mapOf("pages" to unsupportedSelectedPages.size.toString()))
            // The progress is not hidden in this method; the request's result goes to
            // DuplicateResultHandler together with the page list.
            activity.setProgressVisibility(View.VISIBLE)

            // The POST with based_on set to the project's id asks the server for the copy.
            FirestarterK<JSONObject>(
                activity,
                "brand/companies/%s/designs".format(companyId),
                JSONObject().put("based_on", activity.project.id).toRequestBody(),
                method = MethodType.POST
            ) { DuplicateResultHandler(activity, unsupportedSelectedPages)(it) }
        }
    }

    /**
     * Set in onCreate before super.onCreate, so it is ready before any listener can run.
     */
    lateinit var project: Project

    /** Indices of the project's pages being ordered. */
    @JvmField
    var pages = IntArray(0)

    /**
     * Null until the server answers createPrintOrder; after that, only a parsed server answer
     * replaces it.
     */
    @JvmField
    var printOrder: PrintOrder? = null

    /** Getter form of [printOrder] for Java callers (CopiesFocusListener). */
    fun getPrintOrder(): PrintOrder? = printOrder

    /**
     * Keeps each view after its first lookup. A lookup that finds nothing is not stored, so it is
     * tried again next time.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    fun findCachedViewById(viewId: Int) = findCachedView(viewId)

    override fun getLayoutRes() = R.layout.activity_order_print

    override fun onCreate(savedInstanceState: Bundle?) {
        // An empty Project is used when the extra is missing.
        project = intent.extras?.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()
        // Without the extra, every page is ordered: a project with 3 pages gives [0, 1, 2].
        pages = intent.getIntArrayExtra("argPrintPages") ?: project.pages.indices.toList().toIntArray()
        printOrder = intent.extras?.getFromBundle("argPrintOrder", object : TypeToken<PrintOrder>() {})

        // The extras are read before super.onCreate, and the views are bound only after it.
        super.onCreate(savedInstanceState)

        setTitle(R.string.print)
        bindViews()

        // An order passed in is shown without a request; otherwise the server creates one.
        if (printOrder == null)
            createPrintOrder()
        else
            showOrder()
    }

    /**
     * The safe casts and calls skip any view that is missing or of another type, with no error.
     */
    private fun bindViews() {
        (findCachedView(R.id.etCopies) as? EditTextWithOnBack)?.onFocusChangeListener = CopiesFocusListener(this)
        findCachedView(R.id.etCountry)?.setOnTouchListener(PrintOptionTouchListener(this, 0))
        findCachedView(R.id.etPaperSize)?.setOnTouchListener(PrintSelectTouchListener(this, 0))
        findCachedView(R.id.etPaperType)?.setOnTouchListener(ActivityTouchListener(this, 3))
        findCachedView(R.id.etCoatingType)?.setOnTouchListener(PrintOptionTouchListener(this, 1))
        findCachedView(R.id.etSideType)?.setOnTouchListener(PrintSelectTouchListener(this, 1))
        (findCachedView(R.id.bNext) as? Button)?.setOnClickListener(ClickHandler(this, 2))
    }

    /** A new order for the pages, with the options the server offers for them. */
    private fun createPrintOrder() {
        // The callback hides the progress whatever the outcome.
        setProgressVisibility(View.VISIBLE)

        // Each page index becomes that page's designId: pages [0, 2] send the designIds of the
        // first and third pages.
        val body = JSONObject().put(
            "project",
            JSONObject()
                .put("encoded_id", project.encodedId)
                .put("pages", JSONArray(pages.map { project.pages[it].designId }))
        )

        FirestarterK<JSONObject>(this, "business/print-order", body.toRequestBody(), method = MethodType.POST) { response ->
            setProgressVisibility(View.GONE)

            // The response's result is read back as a PrintOrder; a missing result leaves
            // printOrder null.
            printOrder = response.result?.toString()?.fromJsonSafely(object : TypeToken<PrintOrder>() {}, "")

            if (printOrder != null)
                showOrder()
            else {
                // Nothing on this screen works without an order, so it closes after the toast.
                showToastRes(R.string.please_check_your_connection)
                finish()
            }
        }
    }

    /** Fills the fields from the order, each option in the user's language. */
    fun showOrder() {
        // Before an order exists, the fields stay as they are.
        val order = printOrder ?: return
        // The lowercased code chooses the language for localizeName, and the country field shows
        // the code unchanged.
        val country = order.countryCode?.lowercase()

        (findCachedView(R.id.etCountry) as? TextInputEditText)?.setText(order.countryCode)
        (findCachedView(R.id.etPaperSize) as? TextInputEditText)?.setText(PrintOptions.Type.PAPER_SIZE.localizeName(order.paperSize, country))
        (findCachedView(R.id.etPaperType) as? TextInputEditText)?.setText(PrintOptions.Type.PAPER_TYPE.localizeName(order.paperType, country))
        (findCachedView(R.id.etCoatingType) as? TextInputEditText)?.setText(PrintOptions.Type.COATING_TYPE.localizeName(order.coatingType, country))
        (findCachedView(R.id.etSideType) as? TextInputEditText)?.setText(PrintOptions.Type.SIDE_TYPE.localizeName(order.sideType, country))
        (findCachedView(R.id.etCopies) as? EditTextWithOnBack)?.setText(order.copies?.let { ThemeUtils.getQuantityString(R.plurals.p_copies, it) })
    }

    /** The option list of [type], with the choices the current selection allows enabled. */
    fun showOptionPicker(type: PrintOptions.Type) {
        val order = printOrder ?: return
        val options = order.options
        // The when covers all four types. A null options object or a null list gives an empty
        // list, so the picker opens with no choice enabled.
        val allowed = when (type) {
            PrintOptions.Type.PAPER_SIZE -> options?.sizes
            PrintOptions.Type.PAPER_TYPE -> options?.paperTypes
            PrintOptions.Type.COATING_TYPE -> options?.coatingTypes
            PrintOptions.Type.SIDE_TYPE -> options?.sideTypes
        }.orEmpty()

        show(DialogScreen.PRINT_OPTION_PICKER.create().apply {
            // The picker gets the type as its ordinal, so the order of PrintOptions.Type matters
            // to it.
            withArgs(
                "index" to type.ordinal,
                "argOptions" to allowed.toJsonString(),
                "argCountryCodes" to order.countryCode?.lowercase()
            )
        }, false)
    }

    /** The countries the order can be printed and shipped in. */
    fun selectPrintOrder(order: PrintOrder, countryCode: String?) {
        // With no localized countries, no dialog opens.
        val countries = order.options?.localizedCountries ?: return

        show(DialogScreen.COUNTRY_PICKER.create().apply {
            // The country shown as selected is the given code, or else the order's own code.
            withArgs("argCountryCodes" to countries, "text" to (countryCode ?: order.countryCode))
        }, false)
    }

    /**
     * Applies [update] to a copy of [order] and sends it; the server's answer becomes the order.
     * With [silent] a failure is not reported.
     */
    fun updatePrintOrder(order: PrintOrder, silent: Boolean, update: (Any?) -> Unit) {
        // The JSON round trip makes a copy, so update never touches the order on screen; if the
        // request fails, printOrder keeps its old values. The !! throws if the copy comes back
        // null.
        val updated = order.toJsonString().fromJsonSafely(object : TypeToken<PrintOrder>() {}, "")!!.also(update)
        // This body is kept so that a failure report can include what was sent.
        val joParams = updated.toRequestJson()

        setProgressVisibility(View.VISIBLE)

        // The path uses the orderId of the order passed in, not that of the changed copy.
        FirestarterK<JSONObject>(this, "business/print-order/${order.orderId}", joParams.toRequestBody(), method = MethodType.PUT) { response ->
            setProgressVisibility(View.GONE)

            val result = response.result?.toString()?.fromJsonSafely(object : TypeToken<PrintOrder>() {}, "")

            if (result != null) {
                // Only a successful answer replaces the order and refills the fields.
                printOrder = result
                showOrder()
            } else if (!silent)
                // The report callback gets both the response and the parameters that were sent.
                showSnackbar(
                    ThemeUtils.getString(R.string.terrible_failure),
                    action = ThemeUtils.getString(R.string.report_an_issue),
                    callback = OrderPrintActivityReportPrintOrderError(this, response, joParams)
                )
        }
    }

    fun onEventMainThread(event: Event) {
        // Events that arrive before an order exists are dropped.
        val order = printOrder ?: return

        when (event.command) {
            "cmdPrintOptionSelected" -> {
                // A missing text is still sent, as an empty option.
                val option = event.text ?: ""
                // A payload that is not a PrintOptions.Type leaves the order unchanged.
                when (event.payload as? PrintOptions.Type) {
                    PrintOptions.Type.PAPER_SIZE -> updatePrintOrder(order, false, OrderPrintActivityUpdatePaperSize(option))
                    PrintOptions.Type.PAPER_TYPE -> updatePrintOrder(order, false, OrderPrintActivityUpdatePaperType(option))
                    PrintOptions.Type.COATING_TYPE -> updatePrintOrder(order, false, OrderPrintActivityUpdateCoatingType(option))
                    PrintOptions.Type.SIDE_TYPE -> updatePrintOrder(order, false, OrderPrintActivityUpdateSideType(option))
                    else -> {}
                }
            }
            "cmdCountrySelected" -> event.text?.let { updatePrintOrder(order, false, OrderPrintActivityUpdateCountry(it)) }
        }
    }
}
