/*
 * Names the views that UI tests look up, as a tree of singleton objects: screen first, then
 * usually a kind of control (button, textField, slider, dropDown, checkBox, switch, label, list),
 * then the control itself. A plain TestKey object stands for one fixed view, while a
 * PlaceholderKey stands for a family of views told apart by arguments, and builds its key by
 * appending a format slot to its path and passing it to the inherited key(template, args).
 * PlaceholderKey's set(view, arg) wraps the single argument in an array and spreads it, so the
 * call reaches the inherited vararg set instead of resolving back to this same two-parameter
 * operator. resetTestKey removes a key from a view that is being bound again.
 */
package com.dorderio.app.utilities.test

import android.view.View

/*
 * The keys that UI tests find views by: each object's key is its path below this package
 * ("editor.button.undo"), set as the view's content description.
 */

/**
 * A key whose views are told apart by arguments: "<path>.<arg1>.<arg2>".
 */
open class PlaceholderKey(customKey: String? = null) : PlaceholderTestKey() {
    /**
     * The prefix of every key this object builds. Every PlaceholderKey in this file is created
     * without a customKey, so here it always comes from the inherited baseKey; a non-null
     * customKey would replace that prefix entirely.
     */
    private val path: String = customKey ?: baseKey

    /**
     * Builds a template from the path plus a literal ".%s" and hands it, with the same arguments,
     * to the inherited key(template, args) overload. For example, a path of "projects.projectList"
     * gives the template "projects.projectList.%s". How the arguments are then formatted into that
     * slot is decided by the inherited overload.
     */
    override fun key(vararg args: Any?): String = key("$path.%s", *args)

    /** `key[view] = argument` sets the key for one argument. */
    operator fun set(view: View?, arg: Any?) = set(view, *arrayOf(arg))
}

/** Clears a key set on a recycled view. */
fun View.resetTestKey() {
    // Without this, a view that is reused for an item that sets no key would still match lookups
    // aimed at the item it showed before.
    contentDescription = null
}

/**
 * Holds only fixed buttons, so none of these keys take arguments. A bare addVideoPart written
 * inside editor.button resolves to that nested key, not to this screen object, so code there must
 * use the qualified name to reach this one.
 */
object addVideoPart {
    object button {
        object addBlankFrame : TestKey()
        object addFade : TestKey()
        object addImageOrGif : TestKey()
        object addVideo : TestKey()
    }
}

/**
 * inOutDuration and pageDuration appear both under slider and under textField, and only the
 * enclosing kind object keeps their keys apart. animationList sits directly on the screen, while
 * button.animations repeats the screen's name one level down.
 */
object animations {
    object animationList : TestKey()
    object button {
        object animations : TestKey()
        object duration : TestKey()
        object pages : TestKey()
    }
    object checkBox {
        object applyToAll : TestKey()
    }
    object slider {
        object inOutDuration : TestKey()
        object pageDuration : TestKey()
    }
    object textField {
        object inOutDuration : TestKey()
        object pageDuration : TestKey()
    }
}

/**
 * Here audioList is only a grouping object and not a key: its gallery child carries the key. The
 * brand kit lists below differ, because they are keys themselves and also group their buttons.
 */
object audioPicker {
    object audioList {
        object gallery : TestKey()
    }
    object button {
        object addAudio : TestKey()
        object clearSearch : TestKey()
        object currentlyAdded : TestKey()
        object dropBox : TestKey()
        object gallery : TestKey()
        object googleDrive : TestKey()
        object more : TestKey()
        object oneDrive : TestKey()
        object pickFromGallery : TestKey()
        object recordAudio : TestKey()
        object useLinkFromClipboard : TestKey()
    }
    object textField {
        object search : TestKey()
    }
}

/**
 * boardList hangs directly off the screen rather than under a kind object, as whole lists do
 * throughout this file.
 */
object boardPicker {
    object boardList : TestKey()
    object button {
        object confirm : TestKey()
    }
    object textField {
        object createNewBoard : TestKey()
        object search : TestKey()
    }
}

object brandKit {
    /**
     * This is both a key and a namespace. As a PlaceholderKey it can be formatted with arguments
     * to reach buttons that are told apart per item, while its nested objects and properties name
     * fixed buttons below the same path.
     */
    object button : PlaceholderKey() {
        object createDesign : TestKey()
        object download : TestKey()
        /**
         * These three are plain properties rather than nested objects. Each TestKey gets its full
         * dotted key spelled out, following the same pattern as its sibling objects. As members of
         * an object, they are created when brandKit.button is first accessed. Renaming an
         * enclosing object does not change these literal strings, so they must be edited by hand
         * to stay in step.
         */
        val edit: TestKey = TestKey("brandKit.button.edit")
        val editName: TestKey = TestKey("brandKit.button.editName")
        val remove: TestKey = TestKey("brandKit.button.remove")
        object removeBackground : TestKey()
        object view : TestKey()
    }
    object cell {
        object button {
            object accept : TestKey()
            object options : TestKey()
        }
        object textField {
            object name : TestKey()
        }
    }
    /**
     * colorList extends TestKey and also contains objects, so the list view has its own key while
     * its buttons hang below it. elementList, fieldList, imageList, logoList, textList and
     * videoList repeat this shape, but fontList is only a grouping and has no key of its own.
     */
    object colorList : TestKey() {
        object button {
            object add : TestKey()
            object addPalette : TestKey()
            /**
             * Unlike its siblings, addToPalette takes arguments, so one key object can address
             * several such buttons, one per argument value.
             */
            object addToPalette : PlaceholderKey()
        }
    }
    object elementList : TestKey() {
        object button {
            object add : TestKey()
            object addFolder : TestKey()
        }
    }
    object fieldList : TestKey() {
        /**
         * Unlike the other brand kit lists, fieldList's button group is itself a PlaceholderKey.
         * Buttons under it can therefore be addressed by argument, next to the fixed add button.
         */
        object button : PlaceholderKey() {
            object add : TestKey()
        }
    }
    object fontList {
        object button {
            object add : TestKey()
        }
    }
    object imageList : TestKey() {
        object button {
            object add : TestKey()
            object addFolder : TestKey()
        }
    }
    object logoList : TestKey() {
        object button {
            object add : TestKey()
            object addFolder : TestKey()
        }
    }
    object textList : TestKey() {
        object button {
            object add : TestKey()
            object addFolder : TestKey()
        }
    }
    object videoList : TestKey() {
        object button {
            object add : TestKey()
            object addFolder : TestKey()
        }
    }
}

/**
 * Only fixed keys here. payByCreditCard also exists under paymentMethods, and the screen prefix is
 * what keeps the two keys distinct.
 */
object cardPayment {
    object button {
        object applyDiscountCode : TestKey()
        object help : TestKey()
        object payByCreditCard : TestKey()
    }
    object textField {
        object cardNumber : TestKey()
        object cvc : TestKey()
        object discountCode : TestKey()
        object expiration : TestKey()
    }
}

object colorPicker {
    /**
     * The group itself and moreOptions take arguments; every other button in the colour picker has
     * one fixed key.
     */
    object button : PlaceholderKey() {
        object addToBrandKit : TestKey()
        object addToCompanyAssets : TestKey()
        object brandKit : TestKey()
        object clearHex : TestKey()
        object colorWheel : TestKey()
        object companyAssets : TestKey()
        object copy : TestKey()
        object custom : TestKey()
        object done : TestKey()
        object hsv : TestKey()
        object inDesign : TestKey()
        object more : TestKey()
        object moreOptions : PlaceholderKey()
        object noColor : TestKey()
        object recent : TestKey()
        object remove : TestKey()
        object rgb : TestKey()
    }
    /**
     * This colorList is only a grouping of three lists, each with its own key, unlike
     * brandKit.colorList, which is a key itself.
     */
    object colorList {
        object inDesign : TestKey()
        object more : TestKey()
        object recent : TestKey()
    }
    object slider {
        object hue : TestKey()
        object satVal : TestKey()
    }
    object textField {
        object hex : TestKey()
        object hsvHue : TestKey()
        object hsvSat : TestKey()
        object hsvVal : TestKey()
        object rgbBlue : TestKey()
        object rgbGreen : TestKey()
        object rgbRed : TestKey()
    }
}

object companyPicker {
    object companyList : TestKey()
}

object countryPicker {
    object button : PlaceholderKey() {
        object close : TestKey()
    }
    object textField {
        object search : TestKey()
    }
}

object create {
    /**
     * Argument-built buttons come through the group itself, and four fixed buttons sit alongside
     * them.
     */
    object button : PlaceholderKey() {
        object addYourOwnFormat : TestKey()
        object custom : TestKey()
        object personalized : TestKey()
        object settings : TestKey()
    }
    object formats {
        /**
         * This has no fixed children, so format buttons can only be addressed with arguments.
         */
        object button : PlaceholderKey()
    }
    /**
     * The template list is a PlaceholderKey with no children, so every lookup into it passes
     * arguments.
     */
    object templateList : PlaceholderKey()
}

object createPicker {
    object button {
        object addFolder : TestKey()
        object addPdf : TestKey()
        object convert : TestKey()
        object print : TestKey()
        object social : TestKey()
        object video : TestKey()
    }
}

object creditPacks {
    object button {
        object buy : TestKey()
        object credits10 : TestKey()
        object credits30 : TestKey()
        object credits5 : TestKey()
        object retry : TestKey()
    }
    object dropDown {
        object paymentMethod : TestKey()
    }
}

object crop {
    object button {
        object crop : TestKey()
        object done : TestKey()
        object flip : TestKey()
        object flipHorizontally : TestKey()
        object flipVertically : TestKey()
        object freeSelection : TestKey()
        object ratio16to9 : TestKey()
        object ratio3to4 : TestKey()
        object ratio4to3 : TestKey()
        object ratio9to16 : TestKey()
        object ratioSquare : TestKey()
        object rotateLeft : TestKey()
        object rotateRight : TestKey()
        object selectAll : TestKey()
    }
    object textField {
        object x : TestKey()
        object y : TestKey()
    }
}

object discoverImages {
    object button {
        object addImage : TestKey()
        object illustrations : TestKey()
        object photos : TestKey()
        object vectors : TestKey()
    }
}

object editProfile {
    object button {
        object chooseProfilePicture : TestKey()
    }
    object textField {
        object aboutYou : TestKey()
        object country : TestKey()
        object email : TestKey()
        object firstName : TestKey()
        object language : TestKey()
        object lastName : TestKey()
        object password : TestKey()
    }
}

/**
 * editor.button.addVideoPart is a separate key from the top-level addVideoPart screen object, even
 * though the two share a name.
 */
object editor {
    object button {
        object addVideoPart : TestKey()
        object closePicker : TestKey()
        object discard : TestKey()
        object download : TestKey()
        object expandCollapse : TestKey()
        object export : TestKey()
        object options : TestKey()
        object redo : TestKey()
        object restore : TestKey()
        object undo : TestKey()
    }
    object tabBar {
        object animations : TestKey()
        object elements : TestKey()
        object images : TestKey()
        object layers : TestKey()
        object pages : TestKey()
        object text : TestKey()
        object videos : TestKey()
    }
    /**
     * toolMenu takes arguments for its entries and also has fixed keys for addNew and for the two
     * scroll ends.
     */
    object toolMenu : PlaceholderKey() {
        object addNew : TestKey()
        object scrollEnd : TestKey()
        object scrollStart : TestKey()
    }
    object videoPartList : TestKey()
    object webView : TestKey()
}

object elementPicker {
    object button {
        object brandKit : TestKey()
        object clearSearch : TestKey()
        object clearSearchStickers : TestKey()
        object companyAssets : TestKey()
        object dropBox : TestKey()
        object gallery : TestKey()
        object googleDrive : TestKey()
        object more : TestKey()
        object oneDrive : TestKey()
        object pickFromGallery : TestKey()
        object searchSettings : TestKey()
        object shape : TestKey()
        object sticker : TestKey()
        object svg : TestKey()
        object useLinkFromClipboard : TestKey()
    }
    object dropDown {
        object shapeCategory : TestKey()
        object stickerCategory : TestKey()
    }
    object imageList {
        object gallery : TestKey()
    }
    object shapeList : TestKey()
    object stickerList : TestKey()
    object textField {
        object search : TestKey()
        object searchStickers : TestKey()
    }
}

/**
 * Inside this object, a bare export names the innermost object in scope, so button.export and the
 * screen are reached by their qualified names. switch is an ordinary identifier in Kotlin and
 * needs no escaping, unlike import_ further down.
 */
object export {
    object button {
        object export : TestKey()
        object save : TestKey()
        object share : TestKey()
    }
    object smallPageList : TestKey()
    object switch {
        object applyAnnotations : TestKey()
        object applyRedactions : TestKey()
        object removePassword : TestKey()
        object setPassword : TestKey()
        object submitForms : TestKey()
    }
}

object feedback {
    object button {
        object contact : TestKey()
    }
}

object fileSourcePicker {
    object button {
        object documents : TestKey()
        object dropBox : TestKey()
        object googleDrive : TestKey()
        object oneDrive : TestKey()
    }
}

object fontPicker {
    object button {
        object addNew : TestKey()
        object brandKit : TestKey()
        object companyAssets : TestKey()
        /**
         * expand, expandBrandKit, use and useBrandKit take arguments, so one key object covers
         * many entries; the rest of the buttons are fixed.
         */
        object expand : PlaceholderKey()
        object expandBrandKit : PlaceholderKey()
        object language : TestKey()
        object stock : TestKey()
        object use : PlaceholderKey()
        object useBrandKit : PlaceholderKey()
    }
    /**
     * cell.button.expand is a fixed key, distinct from the argument-taking button.expand above.
     */
    object cell {
        object button {
            object expand : TestKey()
        }
    }
    object fontList : TestKey()
    object languageList : TestKey()
    object slider {
        object textSize : TestKey()
    }
    object textField {
        object search : TestKey()
        object textSize : TestKey()
    }
}

/**
 * The expand and use argument keys are repeated here under their own screen prefix, so they do not
 * collide with fontPicker's.
 */
object googleFontPicker {
    object button {
        object expand : PlaceholderKey()
        object language : TestKey()
        object use : PlaceholderKey()
    }
    object textField {
        object search : TestKey()
    }
}

object imagePicker {
    object button {
        object backgrounds : TestKey()
        object brandKit : TestKey()
        object clearSearch : TestKey()
        object companyAssets : TestKey()
        object dropBox : TestKey()
        object facebook : TestKey()
        /**
         * facebookAlbum takes arguments, so one key object serves many album buttons; the other
         * source buttons are fixed.
         */
        object facebookAlbum : PlaceholderKey()
        object facebookTagged : TestKey()
        object gallery : TestKey()
        object gif : TestKey()
        object googleDrive : TestKey()
        object googlePhotos : TestKey()
        object more : TestKey()
        object oneDrive : TestKey()
        object pickFromGallery : TestKey()
        object previouslyUploaded : TestKey()
        object searchSettings : TestKey()
        object signInToFacebook : TestKey()
        object signInToInstagram : TestKey()
        object stock : TestKey()
        object svg : TestKey()
        object takeAPhoto : TestKey()
        object useLinkFromClipboard : TestKey()
    }
    object dropDown {
        object backgroundCategory : TestKey()
    }
    object facebookSourceList : TestKey()
    object imageList {
        object backgrounds : TestKey()
        object facebook : TestKey()
        object gallery : TestKey()
        object instagram : TestKey()
        object previouslyUploaded : TestKey()
    }
    object textField {
        object search : TestKey()
        object searchFacebook : TestKey()
    }
}

object importPdf {
    object button {
        /**
         * execute takes arguments, while executeCancel is a separate fixed key.
         */
        object execute : PlaceholderKey()
        object executeCancel : TestKey()
        /**
         * The identifier carries a trailing underscore, and the explicit string gives the key
         * without it, so the key reads "importPdf.button.import" while Kotlin code refers to
         * import_.
         */
        object import_ : TestKey("importPdf.button.import")
        object replaceFontsForMe : TestKey()
        object useAsIs : TestKey()
    }
    object cell {
        object button {
            object replaceWithBrandKitFont : TestKey()
            object replaceWithGoogleFont : TestKey()
            object uploadFont : TestKey()
        }
    }
    object checkBox {
        object confirmAllFontRights : TestKey()
        object confirmTerms : TestKey()
    }
    object fontList : TestKey()
}

/**
 * ssoLogIn is a nested screen: its buttons sit one level deeper than landing.button, under their
 * own button group.
 */
object landing {
    object button {
        object continueAsGuest : TestKey()
        object signIn : TestKey()
        object signInFacebook : TestKey()
        object signInGoogle : TestKey()
    }
    object ssoLogIn {
        object button {
            object goBack : TestKey()
            object logInViaSso : TestKey()
        }
    }
    object textField {
        object email : TestKey()
    }
}

/**
 * This has the same shape as countryPicker: an argument-taking button group with a fixed close
 * key.
 */
object languagePicker {
    object button : PlaceholderKey() {
        object close : TestKey()
    }
    object textField {
        object search : TestKey()
    }
}

/**
 * all, images, other and text exist both as buttons and as layer lists; the kind object keeps
 * their keys apart.
 */
object layers {
    object button {
        object all : TestKey()
        object close : TestKey()
        object images : TestKey()
        object next : TestKey()
        object other : TestKey()
        object previous : TestKey()
        object redo : TestKey()
        object replace : TestKey()
        object replaceAll : TestKey()
        object seeAll : TestKey()
        object selectAll : TestKey()
        object selectAllResults : TestKey()
        object text : TestKey()
        object undo : TestKey()
    }
    object layerList {
        object all : TestKey()
        object images : TestKey()
        object other : TestKey()
        object text : TestKey()
    }
    object textField {
        object replace : TestKey()
        object search : TestKey()
    }
}

object mainNavigationHeader {
    object button {
        object helpCenter : TestKey()
        object privacy : TestKey()
        object rateApp : TestKey()
        object reportIssue : TestKey()
        object requestFeature : TestKey()
        object settings : TestKey()
        object team : TestKey()
        object terms : TestKey()
    }
}

object mainTabBar {
    object button {
        object brandKit : TestKey()
        object convert : TestKey()
        object create : TestKey()
        object images : TestKey()
        object importPdf : TestKey()
        object more : TestKey()
        object myProjects : TestKey()
        object quickBooks : TestKey()
        object schedulePost : TestKey()
        object signIn : TestKey()
        object upgrade : TestKey()
    }
}

object myFormats {
    object button {
        object create : TestKey()
    }
    /**
     * This is the deepest argument-taking tree in the file. The cell, its expandCollapse and
     * remove buttons and its checkBox each take arguments. Each of them also has a fixed custom
     * child, so a test can reach an argument-formatted key or the fixed custom key below that
     * path.
     */
    object cell : PlaceholderKey() {
        object button {
            object expandCollapse : PlaceholderKey() {
                object custom : TestKey()
            }
            object remove : PlaceholderKey() {
                object custom : TestKey()
            }
        }
        object checkBox : PlaceholderKey() {
            object custom : TestKey()
        }
        object custom : TestKey()
    }
    object dropDown {
        object selectCommonPaperSize : TestKey()
        object unit : TestKey()
    }
    object textField {
        object height : TestKey()
        object name : TestKey()
        object width : TestKey()
    }
}

object myPosts {
    object button {
        object delete : TestKey()
        object schedulePost : TestKey()
        object start : TestKey()
        object startAFreeTrial : TestKey()
    }
    object cell {
        object button {
            object options : TestKey()
        }
    }
    object postList : TestKey()
}

object openDownloadedFile {
    /**
     * This has no fixed children, so it is usable only through arguments.
     */
    object button : PlaceholderKey()
}

object pageOrder {
    object button {
        object addPage : TestKey()
        object animation : TestKey()
        object appendPage : TestKey()
        object changeTemplate : TestKey()
        object delete : TestKey()
        object duplicate : TestKey()
        object fullscreen : TestKey()
        object resize : TestKey()
    }
    object pageList : TestKey()
}

object paymentMethods {
    object button {
        object payByCreditCard : TestKey()
        object payWithGoogle : TestKey()
    }
}

object pdfActions {
    object actionList : TestKey()
}

object popup {
    object button {
        object cancel : TestKey()
        object ok : TestKey()
    }
}

object projectPagePicker {
    object button {
        object confirm : TestKey()
        object selectAll : TestKey()
    }
    object pageList : TestKey()
}

object projectSettings {
    object button {
        /**
         * This follows the same pattern as import_. The explicit strings give the keys
         * "projectSettings.button.private" and "projectSettings.button.public", without the
         * underscore the identifiers need.
         */
        object private_ : TestKey("projectSettings.button.private")
        object public_ : TestKey("projectSettings.button.public")
        object team : TestKey()
    }
}

object projects {
    object button {
        object add : TestKey()
        object addFolder : TestKey()
        object addImage : TestKey()
        object delete : TestKey()
        object edit : TestKey()
        object makePrivate : TestKey()
        object mergeSelectedPdfs : TestKey()
        object parentFolder : TestKey()
        object resize : TestKey()
        object start : TestKey()
    }
    object cell {
        object button {
            object accept : TestKey()
            object options : TestKey()
            object pages : TestKey()
        }
        object textField {
            object name : TestKey()
        }
    }
    object dropDown {
        object extension : TestKey()
    }
    /**
     * Both lists take arguments, while the cell objects above hold fixed keys for controls inside
     * a cell.
     */
    object folderList : PlaceholderKey()
    object projectList : PlaceholderKey()
    object slider {
        object quality : TestKey()
    }
    object textField {
        object height : TestKey()
        object projectName : TestKey()
        object quality : TestKey()
        object width : TestKey()
    }
}

/**
 * The five rating buttons are five separate fixed keys, rather than one key formatted with a
 * number.
 */
object rateApp {
    object button {
        object close : TestKey()
        object rate1 : TestKey()
        object rate2 : TestKey()
        object rate3 : TestKey()
        object rate4 : TestKey()
        object rate5 : TestKey()
    }
    object suggestionList : TestKey()
}

object register {
    object button {
        object register : TestKey()
        object signInFacebook : TestKey()
        object signInGoogle : TestKey()
    }
    object checkBox {
        object emailNotifications : TestKey()
        object privacy : TestKey()
        object terms : TestKey()
    }
    object textField {
        object country : TestKey()
        object email : TestKey()
        object language : TestKey()
        object name : TestKey()
        object password : TestKey()
    }
}

object resize {
    /**
     * The group takes arguments and also has fixed resize and resizeDesign keys;
     * resize.button.resize repeats the screen's name.
     */
    object button : PlaceholderKey() {
        object resize : TestKey()
        object resizeDesign : TestKey()
    }
    object dropDown {
        object unit : TestKey()
    }
    object textField {
        object height : TestKey()
        object width : TestKey()
    }
}

object scheduler {
    object button {
        object addDayAndHour : TestKey()
        object addSocialAccount : TestKey()
        object applyChanges : TestKey()
        object clearCaption : TestKey()
        object schedulePost : TestKey()
    }
    /**
     * delete sits directly under cell, without the button group that cells in brandKit, projects
     * and myPosts use.
     */
    object cell {
        object delete : TestKey()
    }
    object socialAccountList : TestKey()
    object textField {
        object board : TestKey()
        object caption : TestKey()
        object link : TestKey()
        object text : TestKey()
    }
    object timeList : TestKey()
}

object settings {
    object button {
        object deactivate : TestKey()
        object deleteAccount : TestKey()
        object downgrade : TestKey()
        object keep : TestKey()
    }
}

object shareYourLove {
    object button {
        object followOnTwitter : TestKey()
        object inviteFriendViaOtherApp : TestKey()
        object inviteFriendsByEmail : TestKey()
        object likeOnFacebook : TestKey()
        object likeOnInstagram : TestKey()
        object postOnTwitter : TestKey()
        object shareOnFacebook : TestKey()
        object upgrade : TestKey()
    }
}

object signIn {
    object button {
        object forgotPassword : TestKey()
        object resetPassword : TestKey()
        object signIn : TestKey()
    }
    /**
     * This is a nested screen, like landing.ssoLogIn: its buttons are one level deeper than
     * signIn.button.
     */
    object emailAlreadyExists {
        object button {
            object forgotPassword : TestKey()
            object login : TestKey()
        }
    }
    object textField {
        object email : TestKey()
        object password : TestKey()
    }
}

object socialAccounts {
    object button {
        object facebook : TestKey()
        object instagram : TestKey()
        object linkedIn : TestKey()
        object pinterest : TestKey()
        object signIn : TestKey()
        object twitter : TestKey()
    }
    object checkBox {
        object follow : TestKey()
    }
    object socialAccountList : TestKey()
}

/**
 * label is the kind object here, so both keys name labels rather than buttons.
 */
object templatePicker {
    object label {
        object startFromBlank : TestKey()
        object startFromBlankOrGrid : TestKey()
    }
}

object textEditor {
    object button {
        object close : TestKey()
        object font : TestKey()
    }
    object textField {
        object text : TestKey()
    }
}

object textPicker {
    object button {
        object addBodyText : TestKey()
        object addHeading : TestKey()
        object addSubheading : TestKey()
        object brandKit : TestKey()
        object clearSearch : TestKey()
        object companyAssets : TestKey()
        object text : TestKey()
    }
    object textBannerList : TestKey()
    object textField {
        object search : TestKey()
    }
}

object updateScheduledPosts {
    object button {
        object leaveAsIs : TestKey()
        object update : TestKey()
    }
    object cell {
        object button {
            object apply : TestKey()
        }
    }
    object postComparisonList : TestKey()
}

object upgrade {
    object button {
        object learnMore : TestKey()
        object retry : TestKey()
        object seePricing : TestKey()
        object skip : TestKey()
        object upgrade : TestKey()
        object upgradeMonthly : TestKey()
        object upgradeYearly : TestKey()
    }
    object dropDown {
        object paymentMethod : TestKey()
    }
}

object versionHistory {
    object versionList : TestKey()
}

object videoPicker {
    object button {
        object addFade : TestKey()
        object brandKit : TestKey()
        object clearSearch : TestKey()
        object companyAssets : TestKey()
        object dropBox : TestKey()
        object gallery : TestKey()
        object gif : TestKey()
        object googleDrive : TestKey()
        object googlePhotos : TestKey()
        object more : TestKey()
        object myProjects : TestKey()
        object oneDrive : TestKey()
        object pickFromGallery : TestKey()
        object recordAVideo : TestKey()
        object youTube : TestKey()
    }
    object textField {
        object search : TestKey()
    }
    object videoList {
        object gallery : TestKey()
    }
}

object videoSourcePicker {
    object button {
        object startFromBlank : TestKey()
        object startFromImageOrGif : TestKey()
        object startFromVideo : TestKey()
    }
}

/**
 * Only fixed keys here. pageList sits directly on the screen, like the page lists of pageOrder and
 * projectPagePicker.
 */
object viewer {
    object button {
        object close : TestKey()
        object edit : TestKey()
        object fullscreen : TestKey()
        object search : TestKey()
        object settings : TestKey()
        object share : TestKey()
    }
    object pageList : TestKey()
}
