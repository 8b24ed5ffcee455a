@file:JvmName("CacheKt")
@file:JvmMultifileClass

package com.dorderio.app.model

import app.model.BrandKitAsset
import app.model.BrandKitColor
import app.model.BrandKitIcon
import app.model.BrandKitLogo
import app.model.PaginationData
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.base.recycler.Recycler
import java.util.concurrent.ConcurrentHashMap

// The brand kit lists of the user and of the workspace, under the names the screens read them by.
// Single lists (fonts, palettes, colours, font families, content, licences) live in Cache; lists
// kept per folder or workspace id live in a BrandKitLists per owner.

/**
 * Brand kit lists kept per folder or workspace id (0 for the top level), and the first pages of
 * the library screens kept under their data keys.
 */
class BrandKitLists {
    /**
     * ConcurrentHashMap takes no null keys or values. A list that is gone must be removed, never
     * set to null.
     */
    val folders = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val logos = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val images = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val icons = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val videos = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val texts = ConcurrentHashMap<Long, MutableList<out BrandKitAsset>>()
    val logoPages = ConcurrentHashMap<String, MutableList<BrandKitLogo>>()
    val imagePages = ConcurrentHashMap<String, MutableList<BrandKitImage>>()
    val iconPages = ConcurrentHashMap<String, MutableList<BrandKitIcon>>()
    val textPages = ConcurrentHashMap<String, Any>()

    fun clear() {
        // Clears the lists per id as well as the first pages.
        listOf(folders, logos, images, icons, videos, texts).forEach { it.clear() }
        logoPages.clear()
        imagePages.clear()
        iconPages.clear()
        textPages.clear()
    }
}

/**
 * Workspace and user lists are separate objects, and one context never reads the other's lists.
 */
val BrandKitContext.lists: BrandKitLists
    get() = if (isCompany) Cache.companyLists else Cache.userLists

// Fonts

var BrandKitContext.bkfonts: MutableList<BrandKitFont>?
    get() = if (isCompany) Cache.companyFonts else Cache.userFonts
    set(value) {
        if (isCompany) Cache.companyFonts = value else Cache.userFonts = value
    }

/**
 * These four names all read the same cached list, so a write through one is seen through all.
 */
fun getBrandKitFonts(context: BrandKitContext) = context.bkfonts

@JvmName("brandKitFontsOf")
fun BrandKitContext.getBrandKitFonts() = bkfonts

fun brandKitFonts(context: BrandKitContext) = context.bkfonts

fun cachedFonts(context: BrandKitContext) = context.bkfonts

// Colours (the colour sections of the brand kit) and palettes

var BrandKitContext.bkcolors: MutableList<BrandKitColor>?
    get() = if (isCompany) Cache.companyTemplates else Cache.userTemplates
    set(value) {
        // Colours are kept in the template fields of Cache.
        if (isCompany) Cache.companyTemplates = value else Cache.userTemplates = value
    }

fun getBrandKitSections(context: BrandKitContext) = context.bkcolors

val BrandKitContext.colors get() = bkcolors

@JvmName("brandKitSectionsOf")
fun BrandKitContext.getBrandKitSections() = bkcolors

fun getBrandKitPalettes(context: BrandKitContext) = context.palettes

@JvmName("brandKitPalettesOf")
fun BrandKitContext.getBrandKitPalettes() = palettes

// Font families built from the brand kit fonts

var BrandKitContext.fontFamilies: MutableList<FontFamily>?
    get() = if (isCompany) Cache.companyStyles else Cache.userStyles
    set(value) {
        // Font families are kept in the style fields of Cache.
        if (isCompany) Cache.companyStyles = value else Cache.userStyles = value
    }

fun getBrandKitFormats(context: BrandKitContext) = context.fontFamilies

fun brandKitFontFamilies(context: BrandKitContext) = context.fontFamilies

fun cachedFontFamilies(context: BrandKitContext) = context.fontFamilies

fun setBrandKitFontFamilies(context: BrandKitContext, families: List<FontFamily>?) {
    // toMutableList copies, so later changes to the given list do not reach the cache.
    context.fontFamilies = families?.toMutableList()
}

// Content (brand kit fields and placeholders)

var BrandKitContext.content: MutableList<BrandKitContent>?
    get() = if (isCompany) Cache.companyBrandKitItems else Cache.userBrandKitItems
    set(value) {
        // Content is kept in the brand kit item fields of Cache.
        if (isCompany) Cache.companyBrandKitItems = value else Cache.userBrandKitItems = value
    }

@JvmName("brandKitItemsOf")
fun BrandKitContext.getBrandKitItems() = content

fun brandKitItems(context: BrandKitContext) = context.content

fun brandKitContent(context: BrandKitContext) = context.content

fun cachedContent(context: BrandKitContext) = context.content

// Licensed marketplace assets by licence id

var BrandKitContext.licenses: MutableMap<String, MutableList<BrandKitAsset>>?
    get() = if (isCompany) Cache.companyAssets else Cache.userAssets
    set(value) {
        // Licensed assets are kept in the asset fields of Cache.
        if (isCompany) Cache.companyAssets = value else Cache.userAssets = value
    }

// Lists per folder or workspace id

fun getBrandKitCacheMap(context: BrandKitContext) = context.lists.folders

@JvmName("brandKitCacheMapOf")
fun BrandKitContext.getBrandKitCacheMap() = lists.folders

fun getBrandKitLogos(context: BrandKitContext) = context.lists.logos

@JvmName("brandKitLogosOf")
fun BrandKitContext.getBrandKitLogos() = lists.logos

val BrandKitContext.bklogos get() = lists.logos

@JvmName("brandKitImagesOf")
fun BrandKitContext.getBrandKitImages() = lists.images

val BrandKitContext.bkimages get() = lists.images

@JvmName("brandKitIconsOf")
fun BrandKitContext.getBrandKitIcons() = lists.icons

fun getBrandKitVideos(context: BrandKitContext) = context.lists.videos

@JvmName("brandKitVideosOf")
fun BrandKitContext.getBrandKitVideos() = lists.videos

/**
 * This returns the videos map, the same one getBrandKitVideos returns.
 */
fun getBrandKitCacheMapF(context: BrandKitContext) = context.lists.videos

fun getBrandKitTexts(context: BrandKitContext) = context.lists.texts

@JvmName("brandKitTextsOf")
fun BrandKitContext.getBrandKitTexts() = lists.texts

// First pages of the library screens by data key

// Its own JVM name: the default getter would clash with getBrandKitLogos(BrandKitContext) above.
@get:JvmName("brandKitLogoPages")
val BrandKitContext.brandKitLogos get() = lists.logoPages

fun brandKitImageCache(context: BrandKitContext) = context.lists.imagePages

fun brandKitIconCache(context: BrandKitContext) = context.lists.iconPages

val BrandKitContext.brandKitCacheMapE get() = lists.textPages

// Pagination of lists by data key

@JvmName("paginationOfRecycler")
fun Recycler<*>.getPagination() = pagination

@JvmName("paginationFor")
fun getPagination(recycler: Recycler<*>) = recycler.pagination

fun paginationOf(recycler: Recycler<*>) = recycler.pagination

/**
 * Every name here returns the pagination object of the same data key.
 */
@JvmName("paginationDataFor")
fun getPaginationData(dataKey: String) = dataKey.pagination

val String.paginationData: PaginationData get() = pagination

// When each list was last loaded, by data key

/**
 * The time the list under a data key was last loaded; 0 means it must be loaded again.
 */
class CacheEntry(var lastUpdated: Long = 0L)

/**
 * The first read of a key creates a zeroed entry, so an unknown key reads as due for a load. Later
 * reads return that same entry.
 */
fun cacheEntry(dataKey: String): CacheEntry = Cache.entries.getOrPut(dataKey) { CacheEntry() }
