/*
 * Maps each micro-app code to the format id strings that belong to it and to a flag saying whether
 * it has printable formats. All values are fixed constants.
 */
package com.dorderio.app.utilities

/**
 * Each entry carries one or more format ids, and several entries list more than one. Of the
 * sixteen entries, ADVT, CMFF, LOGO, SOMP and WATT set hasPrintableFormats to false.
 */
enum class MicroApp(val formatIds: Array<String>, val hasPrintableFormats: Boolean) {
    ADVT(arrayOf("ad", "adverts"), false),
    BIZC(arrayOf("business_card", "business_cards"), true),
    CERT(arrayOf("certificate", "certificates"), true),
    CMFF(arrayOf("facebook"), false),
    COLL(arrayOf("grids", "collage"), true),
    FLYR(arrayOf("flyer", "poster", "flyers", "posters"), true),
    GRTC(arrayOf("greeting_card", "a7", "a8"), true),
    INVT(arrayOf("invitation", "invitations"), true),
    LOGO(arrayOf("logo_logo", "logo"), false),
    MENU(arrayOf("price_lists", "pricelist", "menus"), true),
    PHBK(arrayOf("photobook", "photobooks", "presentation", "presentations"), true),
    PRES(arrayOf("presentation", "presentations"), true),
    PSTC(arrayOf("postcard", "postcard_4"), true),
    RSME(arrayOf("resume", "resumes"), true),
    SOMP(arrayOf("socialpost", "social_posts", "social_headers"), false),
    WATT(arrayOf("wattpad-master"), false)
}
