/*
 * Resolves a brand kit content entry, which points at another library asset by type and id, from
 * the local brand kit caches or, failing that, from the network. findResource fills the resource
 * from cached lists. The companion getAssets groups unresolved ids by asset type and sends one
 * request per type. It stores fetched assets back into the context and into matching entries, and
 * deliverAssets decides when the caller's callback fires with content type mapped to asset.
 */
package com.dorderio.app.model

import app.resources.EnvironmentConfig

import androidx.fragment.app.FragmentActivity
import app.model.BrandKitAsset
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.core.util.optStringOrDefault
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class BrandKitContent : BrandKitAsset {
  /**
   * Only written through setResource, so libraryResourceId always follows it; null until resolved.
   */
  var resource: BrandKitAsset? = null
    private set

  var contentType: String = ""
  var libraryResourceId = 0L
  var assetType: BrandKitAssetType? = null
  var content: String? = null
  var placeholder: String? = null

  // Other names readers give the asset id and the placeholder key
  val assetId get() = libraryResourceId
  val companyAssetKey get() = contentType


  constructor() : super(BrandKitAssetType.CONTENT.toString()) {
    ordered = true
  }

  /**
   * Reads type, optional content and optional library_resource from the data object, but reads
   * placeholder from the top level.
   */
  constructor(joItem: JSONObject) : super(joItem) {
    ordered = true

    joItem.getJSONObject("data").apply {
      optJSONObject("library_resource")?.let { jo ->
        val type = jo.getString("type")
        assetType = BrandKitAssetType.parse(type)

        if (jo.has("data"))
          // A nested data object means the full asset came inline. setResource(null) would zero
          // the id when createAsset yields null, so the explicit id read afterwards wins either
          // way.
          setResource(assetType?.createAsset(jo, false))

        libraryResourceId = jo.getLong("id")
      }

      // contentType is read from the outer data object, not from library_resource, so it is set
      // with or without a library resource.
      contentType = getString("type")

      content = optStringOrDefault("content", null)
    }

    placeholder = joItem.optStringOrDefault("placeholder", null)
  }

  /**
   * The linked asset is written as a bare id, omitted when 0; placeholder and the resolved
   * resource are not written.
   */
  override fun writeJson(json: JSONObject) = json.apply {
    put("type", contentType)
    content?.let { put("content", it) }
    if (libraryResourceId != 0L) put("library_resource", libraryResourceId)
  }!!

  /**
   * With duplicatesOnly, an item whose id is already in the list is skipped and null returned; a
   * null list then also returns null, since null == false is false. Without it, CONTENT is
   * returned even if the list is null and nothing was added.
   */
  override fun addToContext(context: BrandKitContext, folderId: Long, duplicatesOnly: Boolean): BrandKitAssetType? =
    context.getBrandKitItems().let { list ->
      if (!duplicatesOnly || list?.any { it.id == id } == false)
        list?.add(0, this)
      else
        return null

      BrandKitAssetType.CONTENT
    }

  /**
   * library_resource becomes an object with id and, when known, type, the shape the JSON
   * constructor reads; it carries no data, so the copy starts unresolved.
   */
  public override fun clone() = BrandKitContent(toJson().put("id", id).apply {
    getJSONObject("data").put("library_resource", JSONObject().put("id", libraryResourceId).also {
      assetType?.let { type ->
        it.put("type", type.toString())
      }
    })
  })

  /**
   * Resolves only this entry, as a non-guest, and returns the asset under its own contentType, or
   * null on a miss or failed load.
   */
  fun getAsset(activity: FragmentActivity, brandKitContext: BrandKitContext, callback: (BrandKitAsset?) -> Unit) = getAssets(
    _assets = listOf(this),
    activity = activity,
    brandKitContext = brandKitContext,
    isGuest = false,
    callback = { assets -> callback(assets?.get(contentType)) }
  )

  /**
   * Search [brandKitContext] for [resource] ([assetType], [libraryResourceId]) and return it if found.
   */
  fun <T : BrandKitAsset?> findResource(brandKitContext: BrandKitContext): T? {
    val type = assetType
    // Searches only when nothing is cached, the id is positive and the type known; otherwise the
    // current resource is returned as is.
    if (resource == null && libraryResourceId > 0L && type != null) {
      when (type) {
        // Cached maps hold lists of assets, so their values are flattened before searching
        BrandKitAssetType.ICON -> brandKitContext.getBrandKitIcons().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.IMAGE -> brandKitContext.getBrandKitImages().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.LOGO -> brandKitContext.getBrandKitLogos().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.VIDEO -> brandKitContext.getBrandKitVideos().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.TEXT -> brandKitContext.getBrandKitTexts().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.FOLDER -> brandKitContext.getBrandKitCacheMap().values.iterator().asSequence().flatten().firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.FONT -> brandKitContext.getBrandKitFonts()?.firstOrNull { it.id == libraryResourceId }
        // Colors are looked up among sections first, then among every palette's colors.
        BrandKitAssetType.COLOR -> brandKitContext.getBrandKitSections()
          ?.firstOrNull { it.id == libraryResourceId }
          ?: brandKitContext.getBrandKitPalettes()?.flatMap { it.colors }?.firstOrNull { it.id == libraryResourceId }
        BrandKitAssetType.PALETTE -> brandKitContext.getBrandKitPalettes()?.find { it.id == libraryResourceId }
        BrandKitAssetType.CONTENT -> brandKitContext.getBrandKitItems()?.find { it.id == libraryResourceId }
      }?.let { setResource(it) }
    }

    @Suppress("UNCHECKED_CAST")
    return resource as? T
  }

  /**
   * Passing null resets libraryResourceId to 0, which writeJson then omits.
   */
  fun setResource(r: BrandKitAsset?) {
    resource = r
    libraryResourceId = r?.id ?: 0L
  }

  companion object {
    /**
     * @param[callback] Passes null if any of the assets could not be loaded, otherwise the assets mapped by content type.
     */
    fun getAssets(
      keys: Collection<String>,
      activity: FragmentActivity,
      brandKitContext: BrandKitContext,
      isGuest: Boolean,
      callback: (Map<String, BrandKitAsset>?) -> Unit
    ) {
      if (!isLibraryUnlocked())
        return callback(mapOf())

      // Concatenates, in key order, the items whose contentType equals each key, highest id first
      // within a key; a null items list adds nothing.
      val assetsForColumns = keys.map { key ->
        val list = brandKitContext.getBrandKitItems()?.asSequence()?.filter { it.contentType == key }?.sortedByDescending { it.id }?.toList() ?: listOf()
        list
      }.fold(arrayListOf<BrandKitContent?>()) { acc, list -> acc.apply { addAll(list) } }

      getAssets(assetsForColumns, activity, brandKitContext, isGuest, callback)
    }

    fun getAssets(
      _assets: List<BrandKitContent?>,
      activity: FragmentActivity,
      brandKitContext: BrandKitContext,
      isGuest: Boolean,
      callback: (Map<String, BrandKitAsset>?) -> Unit
    ) {
      if (_assets.all { it == null })
        return callback(mapOf())

      val pairs = mutableMapOf<String, BrandKitAsset>()
      val idsForEndpoints = ConcurrentHashMap<BrandKitAssetType, MutableSet<Long>>()

      // Cache hits go straight into pairs; the rest are grouped by type into id sets, so a
      // repeated id is requested once. Entries with id 0 or no type add nothing.
      for (content in _assets) {
        val resource = content?.findResource<BrandKitAsset>(brandKitContext)

        if (resource != null && content != null)
          pairs[content.contentType] = resource
        else
          if (content != null && content.libraryResourceId != 0L) {
            content.assetType?.let { assetType ->
              idsForEndpoints[assetType]?.add(content.libraryResourceId) ?: idsForEndpoints.put(assetType, mutableSetOf(content.libraryResourceId))
            }
          }
      }

      // Ensures that the failure callback is delivered at most once across all endpoint requests
      val asyncCallbackTriggered = Ref.BooleanRef()

      // Each completion removes its own type from idsForEndpoints; ConcurrentHashMap allows that
      // removal even while this forEach is iterating.
      if (idsForEndpoints.isNotEmpty()) {
        idsForEndpoints.forEach { (type, ids) ->
          FirestarterK<Any?>(
            activity,
            "${type.buildEndpoint(brandKitContext.isCompany, *ids.toLongArray())}",
            env = EnvironmentConfig.getApiUrl(),
            isGuest = isGuest,
            completion = { response ->
              val jaAssets = response.result as? JSONArray

              jaAssets?.let {
                for (i in 0 until it.length()) {
                  val asset = type.createAsset(it.getJSONObject(i), false)?.takeIf { asset -> asset.id in ids } ?: continue
                  // Added to the context, skipping ids already there, so later findResource calls
                  // can hit the cache.
                  asset.addToContext(brandKitContext, 0L, true)

                  // Every entry pointing at this id is resolved, not just the first; pairs is a
                  // plain map, so its writes share the lock on _assets.
                  synchronized(_assets) {
                    _assets.filter { item -> item?.libraryResourceId == asset.id }.forEach { item ->
                      item!!.setResource(asset)
                      pairs[item.contentType] = asset
                    }
                  }
                }
              }

              idsForEndpoints.remove(type)
              deliverAssets(_assets, callback, idsForEndpoints, pairs, asyncCallbackTriggered, jaAssets != null)
            }
          )
        }
      } else {
        deliverAssets(_assets, callback, idsForEndpoints, pairs, asyncCallbackTriggered, true)
      }
    }

    /**
     * Example with ICON and IMAGE pending: ICON succeeds, is removed, IMAGE remains, nothing
     * fires; IMAGE succeeds, the map is empty and pairs is delivered. If IMAGE's result were not a
     * JSONArray, the flag is set and null delivered, and later completions deliver nothing. Ids
     * missing from an array response just leave their keys out.
     */
    fun <T : BrandKitAsset> deliverAssets(
      _assets: List<BrandKitContent?>,
      callback: (Map<String, T>?) -> Unit,
      idsForEndpoints: MutableMap<BrandKitAssetType, MutableSet<Long>>,
      pairs: MutableMap<String, T>,
      asyncCallbackTriggered: Ref.BooleanRef,
      foundAll: Boolean
    ) {
      synchronized(_assets) {
        asyncCallbackTriggered.element
      }.let { asyncCallbackTriggeredValue ->
        if (foundAll || asyncCallbackTriggeredValue) {
          if (!asyncCallbackTriggeredValue && idsForEndpoints.isEmpty())
            callback(pairs)
        } else {
          synchronized(_assets) {
            asyncCallbackTriggered.element = true
          }

          callback(null)
        }
      }
    }
  }
}
