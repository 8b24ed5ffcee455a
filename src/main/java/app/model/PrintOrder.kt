/*
 * An order model that Gson maps to and from JSON through the SerializedName keys; the country code
 * is stored lower case but read back upper case. Copying goes through a JSON round trip.
 * toRequestJson builds the request body by dropping the id, options, empty strings and the
 * project's encoded id. The copy limits come first from the order's options. If those are absent,
 * they come from the lazily cached "print"/"limits" config, looked up by paper size and then by
 * "default". Fixed numbers are the last fallback.
 */
package app.model

import com.dorderio.app.Dorderio
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.utilities.httpClient
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.toUpperUs
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class PrintOrder : Cloneable {

  companion object Limits {
    /**
     * Reads Dorderio.config only while the cache is empty. A missing config, or an empty limits
     * object, leaves it empty, so the lookup is retried on the next call; a null config yields an
     * empty object.
     */
    fun getLimits(): JSONObject {
      if (limits.length() == 0)
        Dorderio.config?.optJSONObject("print")?.optJSONObject("limits")?.let {
          limits = it
        }

      return limits
    }

    /**
     * Runs when the companion is first used, so the first getLimits call also touches httpClient.
     */
    init {
      httpClient // Initialise the shared HTTP client
    }

    /**
     * Starts empty; getLimits treats an empty object as "not loaded yet".
     */
    private var limits = JSONObject()
  }

  @SerializedName("id")
  val orderId: String? = null

  /**
   * Gson reads and writes this field directly, so the upper or lower case is applied only through
   * countryCode.
   */
  @SerializedName("country")
  private var countryCodeLowerCase: String? = null

  /**
   * Has no backing field, so Gson ignores it. Setting "GB" stores "gb" and reading returns "GB",
   * via toLowerUs and toUpperUs.
   */
  var countryCode: String?
    get() = countryCodeLowerCase?.toUpperUs()
    set(value) {
      countryCodeLowerCase = value?.toLowerUs()
    }

  @SerializedName("size")
  var paperSize: String? = null

  @SerializedName("paper_type")
  var paperType: String? = null

  @SerializedName("coating_type")
  var coatingType: String? = null

  @SerializedName("side_type")
  var sideType: String? = null

  @SerializedName("copies")
  var copies: Int? = null

  @SerializedName("recipient_address")
  var recipientAddressId: Long? = null

  @SerializedName("billing_address")
  var billingAddressId: Long? = null

  /**
   * The payment details of the order; the reference is kept locally across updates.
   */
  @SerializedName("billing")
  var billing: Billing? = null

  class Billing {
    @SerializedName("reference")
    var reference: String? = null
  }

  @SerializedName("file")
  var fileUrl: String? = null

  @SerializedName("options")
  val options: PrintOptions? = null

  @SerializedName("project")
  val project: Project? = null

  @SerializedName("quote")
  val quote: Quote? = null

  /**
   * Deep copy made by serializing and parsing back. The !! throws if fromJsonSafely yields null.
   */
  public override fun clone(): PrintOrder {
    return toJsonString().fromJsonSafely(PrintOrderType(), "")!!
  }

  fun toRequestJson(): JSONObject {
    return JSONObject(toJsonString()).apply {
      remove("id")
      remove("options")
      // Keys are copied into a list first so that removing entries does not disturb the iteration.
      // Only values that stringify to "" are dropped; the "-" fallback is used only for absent
      // keys.
      keys().asSequence().toList().forEach { key ->
        if (optString(key, "-").isEmpty()) remove(key)
      }

      optJSONObject("project")?.remove("encoded_id")
    }
  }

  /**
   * Takes the last options quantity type if present. Otherwise it takes the last entry of the
   * paper-size array ("default" when paperSize is null), then the "default" array, then 1000.
   * Example: limits {"A4":[10,50,500]}, paperSize "A4" and no options give 500. An empty
   * paper-size array gives 1000, not the "default" array, because optInt(-1, 1000) still returns a
   * value.
   */
  val maxCopies: Int get() = options?.quantityTypes?.lastOrNull() ?:
  Limits.getLimits().optJSONArray(paperSize ?: "default")
    ?.let { it.optInt(it.length() - 1, 1000) } ?:
  Limits.getLimits().optJSONArray("default")?.let { it.optInt(it.length() - 1, 1000) } ?: 1000

  /**
   * Mirrors maxCopies but uses the first element and the fallback 10. An empty array yields 10.
   */
  val minCopies: Int get() = options?.quantityTypes?.firstOrNull() ?:
  Limits.getLimits().optJSONArray(paperSize ?: "default")
      ?.optInt(0, 10) ?:
  Limits.getLimits().optJSONArray("default")?.optInt(0, 10) ?: 10

  override fun toString() = "PrintOrder(id=$orderId, countryCodeLowerCase=$countryCodeLowerCase, paperSize=$paperSize, paperType=$paperType, coatingType=$coatingType, sideType=$sideType, copies=$copies, recipientAddressId=$recipientAddressId, billingAddressId=$billingAddressId, fileUrl=$fileUrl, options=$options, project=$project, quote=$quote)"

  /**
   * Compares the stored lower-case country and every other field except billing, so orders that
   * differ only in billing count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrintOrder) return false

    if (orderId != other.orderId) return false
    if (countryCodeLowerCase != other.countryCodeLowerCase) return false
    if (paperSize != other.paperSize) return false
    if (paperType != other.paperType) return false
    if (coatingType != other.coatingType) return false
    if (sideType != other.sideType) return false
    if (copies != other.copies) return false
    if (recipientAddressId != other.recipientAddressId) return false
    if (billingAddressId != other.billingAddressId) return false
    if (fileUrl != other.fileUrl) return false
    if (options != other.options) return false
    if (project != other.project) return false
    if (quote != other.quote) return false

    return true
  }

  /**
   * Covers the same fields as equals, with null counted as 0, so equal orders hash equally.
   */
  override fun hashCode(): Int {
    var result = orderId?.hashCode() ?: 0
    result = 31 * result + (countryCodeLowerCase?.hashCode() ?: 0)
    result = 31 * result + (paperSize?.hashCode() ?: 0)
    result = 31 * result + (paperType?.hashCode() ?: 0)
    result = 31 * result + (coatingType?.hashCode() ?: 0)
    result = 31 * result + (sideType?.hashCode() ?: 0)
    result = 31 * result + (copies?.hashCode() ?: 0)
    result = 31 * result + (recipientAddressId?.hashCode() ?: 0)
    result = 31 * result + (billingAddressId?.hashCode() ?: 0)
    result = 31 * result + (fileUrl?.hashCode() ?: 0)
    result = 31 * result + (options?.hashCode() ?: 0)
    result = 31 * result + (project?.hashCode() ?: 0)
    result = 31 * result + (quote?.hashCode() ?: 0)
    return result
  }

  class Project {
    @SerializedName("encoded_id")
    var encodedId: String? = null

    @SerializedName("pages")
    val pages: List<Long>? = null

    @SerializedName("is_parsed_pdf")
    var parsedPdf: Boolean? = false

    override fun toString() = "Project(id=$encodedId, pages=$pages, pdf=$parsedPdf)"

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Project) return false

      if (encodedId != other.encodedId) return false
      if (pages != other.pages) return false
      if (parsedPdf != other.parsedPdf) return false

      return true
    }

    override fun hashCode(): Int {
      var result = encodedId?.hashCode() ?: 0
      result = 31 * result + (pages?.hashCode() ?: 0)
      result = 31 * result + (parsedPdf?.hashCode() ?: 0)
      return result
    }
  }

  /**
   * Captures PrintOrder's type for Gson; clone uses it.
   */
  class PrintOrderType : TypeToken<PrintOrder>()
}
