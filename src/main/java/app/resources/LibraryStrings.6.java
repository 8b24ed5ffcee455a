package app.resources;

// Resource identifiers for the string entries that describe third-party libraries.
public final class LibraryStrings {

    /**
     * A library's group holds only the fields it declares, and groups differ. This one has owner
     * and year but no licenseContent, licenseLink or licenseVersion. Code that builds names from a
     * library prefix plus a field suffix can therefore ask for an entry that does not exist here.
     */
    public static final int library_FButton_author = 2131953576;
    public static final int library_FButton_authorWebsite = 2131953577;
    public static final int library_FButton_classPath = 2131953578;
    public static final int library_FButton_isOpenSource = 2131953579;
    public static final int library_FButton_libraryDescription = 2131953580;
    public static final int library_FButton_libraryName = 2131953581;
    public static final int library_FButton_libraryVersion = 2131953582;
    public static final int library_FButton_libraryWebsite = 2131953583;
    public static final int library_FButton_licenseId = 2131953584;
    public static final int library_FButton_owner = 2131953585;
    public static final int library_FButton_repositoryLink = 2131953586;
    public static final int library_FButton_year = 2131953587;
    /**
     * Facebook sorts after FButton because names are compared character by character in code
     * order. At the second character, uppercase 'B' (66) comes before lowercase 'a' (97), so case
     * matters when placing new groups.
     */
    public static final int library_Facebook_author = 2131953588;
    public static final int library_Facebook_authorWebsite = 2131953589;
    public static final int library_Facebook_classPath = 2131953590;
    public static final int library_Facebook_isOpenSource = 2131953591;
    public static final int library_Facebook_libraryDescription = 2131953592;
    public static final int library_Facebook_libraryName = 2131953593;
    public static final int library_Facebook_libraryVersion = 2131953594;
    public static final int library_Facebook_libraryWebsite = 2131953595;
    /**
     * Only the Facebook group carries licenseContent, licenseLink and licenseVersion. Every other
     * library here has a licenseId and none of these three, so code reading them must handle their
     * absence for the rest.
     */
    public static final int library_Facebook_licenseContent = 2131953596;
    public static final int library_Facebook_licenseId = 2131953597;
    public static final int library_Facebook_licenseLink = 2131953598;
    public static final int library_Facebook_licenseVersion = 2131953599;
    public static final int library_Facebook_owner = 2131953600;
    public static final int library_Facebook_repositoryLink = 2131953601;
    public static final int library_Facebook_year = 2131953602;
    /**
     * FloatingActionButton has no classPath, owner or year entry. Its ten values run from
     * 2131953603 to 2131953611, one fewer than its field count would suggest, because isOpenSource
     * follows authorWebsite directly.
     */
    public static final int library_FloatingActionButton_author = 2131953603;
    public static final int library_FloatingActionButton_authorWebsite = 2131953604;
    public static final int library_FloatingActionButton_isOpenSource = 2131953605;
    public static final int library_FloatingActionButton_libraryDescription = 2131953606;
    public static final int library_FloatingActionButton_libraryName = 2131953607;
    public static final int library_FloatingActionButton_libraryVersion = 2131953608;
    public static final int library_FloatingActionButton_libraryWebsite = 2131953609;
    public static final int library_FloatingActionButton_licenseId = 2131953610;
    public static final int library_FloatingActionButton_repositoryLink = 2131953611;
    /**
     * GooglePlayServices sorts after FloatingActionButton because 'G' (71) follows 'F' (70) at the
     * first character.
     */
    public static final int library_GooglePlayServices_author = 2131953612;
    public static final int library_GooglePlayServices_authorWebsite = 2131953613;
    public static final int library_GooglePlayServices_classPath = 2131953614;
    public static final int library_GooglePlayServices_isOpenSource = 2131953615;
    public static final int library_GooglePlayServices_libraryDescription = 2131953616;
    public static final int library_GooglePlayServices_libraryName = 2131953617;
    public static final int library_GooglePlayServices_libraryVersion = 2131953618;
    public static final int library_GooglePlayServices_libraryWebsite = 2131953619;
    public static final int library_GooglePlayServices_licenseId = 2131953620;
    public static final int library_GooglePlayServices_owner = 2131953621;
    public static final int library_GooglePlayServices_repositoryLink = 2131953622;
    public static final int library_GooglePlayServices_year = 2131953623;
    public static final int library_HoloGraphLibrary_author = 2131953624;
    public static final int library_HoloGraphLibrary_authorWebsite = 2131953625;
    public static final int library_HoloGraphLibrary_classPath = 2131953626;
    public static final int library_HoloGraphLibrary_isOpenSource = 2131953627;
    public static final int library_HoloGraphLibrary_libraryDescription = 2131953628;
    public static final int library_HoloGraphLibrary_libraryName = 2131953629;
    public static final int library_HoloGraphLibrary_libraryVersion = 2131953630;
    public static final int library_HoloGraphLibrary_libraryWebsite = 2131953631;
    public static final int library_HoloGraphLibrary_licenseId = 2131953632;
    public static final int library_HoloGraphLibrary_owner = 2131953633;
    public static final int library_HoloGraphLibrary_repositoryLink = 2131953634;
    public static final int library_HoloGraphLibrary_year = 2131953635;
    /**
     * Icepick ends at repositoryLink with no owner or year. The next group therefore starts right
     * after it, at 2131953646.
     */
    public static final int library_Icepick_author = 2131953636;
    public static final int library_Icepick_authorWebsite = 2131953637;
    public static final int library_Icepick_classPath = 2131953638;
    public static final int library_Icepick_isOpenSource = 2131953639;
    public static final int library_Icepick_libraryDescription = 2131953640;
    public static final int library_Icepick_libraryName = 2131953641;
    public static final int library_Icepick_libraryVersion = 2131953642;
    public static final int library_Icepick_libraryWebsite = 2131953643;
    public static final int library_Icepick_licenseId = 2131953644;
    public static final int library_Icepick_repositoryLink = 2131953645;
    public static final int library_JCIFS_author = 2131953646;
    public static final int library_JCIFS_authorWebsite = 2131953647;
    public static final int library_JCIFS_classPath = 2131953648;
    public static final int library_JCIFS_isOpenSource = 2131953649;
    public static final int library_JCIFS_libraryDescription = 2131953650;
    public static final int library_JCIFS_libraryName = 2131953651;
    public static final int library_JCIFS_libraryVersion = 2131953652;
    public static final int library_JCIFS_libraryWebsite = 2131953653;
    public static final int library_JCIFS_licenseId = 2131953654;
    public static final int library_JCIFS_repositoryLink = 2131953655;
    public static final int library_JScience_author = 2131953656;
    public static final int library_JScience_authorWebsite = 2131953657;
    public static final int library_JScience_classPath = 2131953658;
    public static final int library_JScience_isOpenSource = 2131953659;
    public static final int library_JScience_libraryDescription = 2131953660;
    public static final int library_JScience_libraryName = 2131953661;
    public static final int library_JScience_libraryVersion = 2131953662;
    public static final int library_JScience_libraryWebsite = 2131953663;
    public static final int library_JScience_licenseId = 2131953664;
    public static final int library_JScience_repositoryLink = 2131953665;
    /**
     * JavaAesCrypto comes after JScience because, at the second character, uppercase 'S' (83)
     * sorts before lowercase 'a' (97). JCIFS comes first of the three, since 'C' (67) is lower
     * still.
     */
    public static final int library_JavaAesCrypto_author = 2131953666;
    public static final int library_JavaAesCrypto_authorWebsite = 2131953667;
    public static final int library_JavaAesCrypto_classPath = 2131953668;
    public static final int library_JavaAesCrypto_isOpenSource = 2131953669;
    public static final int library_JavaAesCrypto_libraryDescription = 2131953670;
    public static final int library_JavaAesCrypto_libraryName = 2131953671;
    public static final int library_JavaAesCrypto_libraryVersion = 2131953672;
    public static final int library_JavaAesCrypto_libraryWebsite = 2131953673;
    public static final int library_JavaAesCrypto_licenseId = 2131953674;
    public static final int library_JavaAesCrypto_repositoryLink = 2131953675;
    public static final int library_Jsoup_author = 2131953676;
    public static final int library_Jsoup_authorWebsite = 2131953677;
    public static final int library_Jsoup_classPath = 2131953678;
    public static final int library_Jsoup_isOpenSource = 2131953679;
    public static final int library_Jsoup_libraryDescription = 2131953680;
    public static final int library_Jsoup_libraryName = 2131953681;
    public static final int library_Jsoup_libraryVersion = 2131953682;
    public static final int library_Jsoup_libraryWebsite = 2131953683;
    public static final int library_Jsoup_licenseId = 2131953684;
    public static final int library_Jsoup_repositoryLink = 2131953685;
    public static final int library_LeakCanary_author = 2131953686;
    public static final int library_LeakCanary_authorWebsite = 2131953687;
    public static final int library_LeakCanary_classPath = 2131953688;
    public static final int library_LeakCanary_isOpenSource = 2131953689;
    public static final int library_LeakCanary_libraryDescription = 2131953690;
    public static final int library_LeakCanary_libraryName = 2131953691;
    public static final int library_LeakCanary_libraryVersion = 2131953692;
    public static final int library_LeakCanary_libraryWebsite = 2131953693;
    public static final int library_LeakCanary_licenseId = 2131953694;
    public static final int library_LeakCanary_repositoryLink = 2131953695;
    /**
     * LoganSquare is one of the groups that also carries owner and year. Its twelve entries run
     * from 2131953696 to 2131953707.
     */
    public static final int library_LoganSquare_author = 2131953696;
    public static final int library_LoganSquare_authorWebsite = 2131953697;
    public static final int library_LoganSquare_classPath = 2131953698;
    public static final int library_LoganSquare_isOpenSource = 2131953699;
    public static final int library_LoganSquare_libraryDescription = 2131953700;
    public static final int library_LoganSquare_libraryName = 2131953701;
    public static final int library_LoganSquare_libraryVersion = 2131953702;
    public static final int library_LoganSquare_libraryWebsite = 2131953703;
    public static final int library_LoganSquare_licenseId = 2131953704;
    public static final int library_LoganSquare_owner = 2131953705;
    public static final int library_LoganSquare_repositoryLink = 2131953706;
    public static final int library_LoganSquare_year = 2131953707;
    public static final int library_MarkView_author = 2131953708;
    public static final int library_MarkView_authorWebsite = 2131953709;
    public static final int library_MarkView_classPath = 2131953710;
    public static final int library_MarkView_isOpenSource = 2131953711;
    public static final int library_MarkView_libraryDescription = 2131953712;
    public static final int library_MarkView_libraryName = 2131953713;
    public static final int library_MarkView_libraryVersion = 2131953714;
    public static final int library_MarkView_libraryWebsite = 2131953715;
    public static final int library_MarkView_licenseId = 2131953716;
    public static final int library_MarkView_repositoryLink = 2131953717;
    public static final int library_MaterialRangeBar_author = 2131953718;
    public static final int library_MaterialRangeBar_authorWebsite = 2131953719;
    public static final int library_MaterialRangeBar_classPath = 2131953720;
    public static final int library_MaterialRangeBar_isOpenSource = 2131953721;
    public static final int library_MaterialRangeBar_libraryDescription = 2131953722;
    public static final int library_MaterialRangeBar_libraryName = 2131953723;
    public static final int library_MaterialRangeBar_libraryVersion = 2131953724;
    public static final int library_MaterialRangeBar_libraryWebsite = 2131953725;
    public static final int library_MaterialRangeBar_licenseId = 2131953726;
    public static final int library_MaterialRangeBar_repositoryLink = 2131953727;
    /**
     * MaterialishProgress sorts after MaterialRangeBar because, at the ninth character, 'R' (82)
     * comes before 'i' (105).
     */
    public static final int library_MaterialishProgress_author = 2131953728;
    public static final int library_MaterialishProgress_authorWebsite = 2131953729;
    public static final int library_MaterialishProgress_classPath = 2131953730;
    public static final int library_MaterialishProgress_isOpenSource = 2131953731;
    public static final int library_MaterialishProgress_libraryDescription = 2131953732;
    public static final int library_MaterialishProgress_libraryName = 2131953733;
    public static final int library_MaterialishProgress_libraryVersion = 2131953734;
    public static final int library_MaterialishProgress_libraryWebsite = 2131953735;
    public static final int library_MaterialishProgress_licenseId = 2131953736;
    public static final int library_MaterialishProgress_repositoryLink = 2131953737;
    public static final int library_NanoTasks_author = 2131953738;
    public static final int library_NanoTasks_authorWebsite = 2131953739;
    public static final int library_NanoTasks_classPath = 2131953740;
    public static final int library_NanoTasks_isOpenSource = 2131953741;
    public static final int library_NanoTasks_libraryDescription = 2131953742;
    public static final int library_NanoTasks_libraryName = 2131953743;
    public static final int library_NanoTasks_libraryVersion = 2131953744;
    public static final int library_NanoTasks_libraryWebsite = 2131953745;
    public static final int library_NanoTasks_licenseId = 2131953746;
    public static final int library_NanoTasks_repositoryLink = 2131953747;
    public static final int library_NineOldAndroids_author = 2131953748;
    public static final int library_NineOldAndroids_authorWebsite = 2131953749;
    public static final int library_NineOldAndroids_classPath = 2131953750;
    public static final int library_NineOldAndroids_isOpenSource = 2131953751;
    public static final int library_NineOldAndroids_libraryDescription = 2131953752;
    public static final int library_NineOldAndroids_libraryName = 2131953753;
    public static final int library_NineOldAndroids_libraryVersion = 2131953754;
    public static final int library_NineOldAndroids_libraryWebsite = 2131953755;
    public static final int library_NineOldAndroids_licenseId = 2131953756;
    public static final int library_NineOldAndroids_owner = 2131953757;
    public static final int library_NineOldAndroids_repositoryLink = 2131953758;
    public static final int library_NineOldAndroids_year = 2131953759;
    /**
     * OkHttp has no authorWebsite entry, so classPath directly follows author. The same gap
     * appears in PagerSlidingTabStrip, Paralloid, Picasso, Retrofit and RxBinding.
     */
    public static final int library_OkHttp_author = 2131953760;
    public static final int library_OkHttp_classPath = 2131953761;
    public static final int library_OkHttp_isOpenSource = 2131953762;
    public static final int library_OkHttp_libraryDescription = 2131953763;
    public static final int library_OkHttp_libraryName = 2131953764;
    public static final int library_OkHttp_libraryVersion = 2131953765;
    public static final int library_OkHttp_libraryWebsite = 2131953766;
    public static final int library_OkHttp_licenseId = 2131953767;
    public static final int library_OkHttp_owner = 2131953768;
    public static final int library_OkHttp_repositoryLink = 2131953769;
    public static final int library_OkHttp_year = 2131953770;
    public static final int library_Otto_author = 2131953771;
    public static final int library_Otto_authorWebsite = 2131953772;
    public static final int library_Otto_classPath = 2131953773;
    public static final int library_Otto_isOpenSource = 2131953774;
    public static final int library_Otto_libraryDescription = 2131953775;
    public static final int library_Otto_libraryName = 2131953776;
    public static final int library_Otto_libraryVersion = 2131953777;
    public static final int library_Otto_libraryWebsite = 2131953778;
    public static final int library_Otto_licenseId = 2131953779;
    public static final int library_Otto_owner = 2131953780;
    public static final int library_Otto_repositoryLink = 2131953781;
    public static final int library_Otto_year = 2131953782;
    public static final int library_PagerSlidingTabStrip_author = 2131953783;
    public static final int library_PagerSlidingTabStrip_classPath = 2131953784;
    public static final int library_PagerSlidingTabStrip_isOpenSource = 2131953785;
    public static final int library_PagerSlidingTabStrip_libraryDescription = 2131953786;
    public static final int library_PagerSlidingTabStrip_libraryName = 2131953787;
    public static final int library_PagerSlidingTabStrip_libraryVersion = 2131953788;
    public static final int library_PagerSlidingTabStrip_libraryWebsite = 2131953789;
    public static final int library_PagerSlidingTabStrip_licenseId = 2131953790;
    public static final int library_PagerSlidingTabStrip_owner = 2131953791;
    public static final int library_PagerSlidingTabStrip_repositoryLink = 2131953792;
    public static final int library_PagerSlidingTabStrip_year = 2131953793;
    /**
     * Paper has no classPath, owner or year. Paralloid follows it because 'e' (101) sorts before
     * 'l' (108) at the fourth character.
     */
    public static final int library_Paper_author = 2131953794;
    public static final int library_Paper_authorWebsite = 2131953795;
    public static final int library_Paper_isOpenSource = 2131953796;
    public static final int library_Paper_libraryDescription = 2131953797;
    public static final int library_Paper_libraryName = 2131953798;
    public static final int library_Paper_libraryVersion = 2131953799;
    public static final int library_Paper_libraryWebsite = 2131953800;
    public static final int library_Paper_licenseId = 2131953801;
    public static final int library_Paper_repositoryLink = 2131953802;
    public static final int library_Paralloid_author = 2131953803;
    public static final int library_Paralloid_classPath = 2131953804;
    public static final int library_Paralloid_isOpenSource = 2131953805;
    public static final int library_Paralloid_libraryDescription = 2131953806;
    public static final int library_Paralloid_libraryName = 2131953807;
    public static final int library_Paralloid_libraryVersion = 2131953808;
    public static final int library_Paralloid_libraryWebsite = 2131953809;
    public static final int library_Paralloid_licenseId = 2131953810;
    public static final int library_Paralloid_owner = 2131953811;
    public static final int library_Paralloid_repositoryLink = 2131953812;
    public static final int library_Paralloid_year = 2131953813;
    public static final int library_Picasso_author = 2131953814;
    public static final int library_Picasso_classPath = 2131953815;
    public static final int library_Picasso_isOpenSource = 2131953816;
    public static final int library_Picasso_libraryDescription = 2131953817;
    public static final int library_Picasso_libraryName = 2131953818;
    public static final int library_Picasso_libraryVersion = 2131953819;
    public static final int library_Picasso_libraryWebsite = 2131953820;
    public static final int library_Picasso_licenseId = 2131953821;
    public static final int library_Picasso_owner = 2131953822;
    public static final int library_Picasso_repositoryLink = 2131953823;
    public static final int library_Picasso_year = 2131953824;
    public static final int library_ProcessPhoenix_author = 2131953825;
    public static final int library_ProcessPhoenix_authorWebsite = 2131953826;
    public static final int library_ProcessPhoenix_classPath = 2131953827;
    public static final int library_ProcessPhoenix_isOpenSource = 2131953828;
    public static final int library_ProcessPhoenix_libraryDescription = 2131953829;
    public static final int library_ProcessPhoenix_libraryName = 2131953830;
    public static final int library_ProcessPhoenix_libraryVersion = 2131953831;
    public static final int library_ProcessPhoenix_libraryWebsite = 2131953832;
    public static final int library_ProcessPhoenix_licenseId = 2131953833;
    public static final int library_ProcessPhoenix_repositoryLink = 2131953834;
    /**
     * QuickReturn, like FloatingActionButton and Paper, has no classPath entry.
     */
    public static final int library_QuickReturn_author = 2131953835;
    public static final int library_QuickReturn_authorWebsite = 2131953836;
    public static final int library_QuickReturn_isOpenSource = 2131953837;
    public static final int library_QuickReturn_libraryDescription = 2131953838;
    public static final int library_QuickReturn_libraryName = 2131953839;
    public static final int library_QuickReturn_libraryVersion = 2131953840;
    public static final int library_QuickReturn_libraryWebsite = 2131953841;
    public static final int library_QuickReturn_licenseId = 2131953842;
    public static final int library_QuickReturn_repositoryLink = 2131953843;
    public static final int library_RealmRecyclerView_author = 2131953844;
    public static final int library_RealmRecyclerView_authorWebsite = 2131953845;
    public static final int library_RealmRecyclerView_classPath = 2131953846;
    public static final int library_RealmRecyclerView_isOpenSource = 2131953847;
    public static final int library_RealmRecyclerView_libraryDescription = 2131953848;
    public static final int library_RealmRecyclerView_libraryName = 2131953849;
    public static final int library_RealmRecyclerView_libraryVersion = 2131953850;
    public static final int library_RealmRecyclerView_libraryWebsite = 2131953851;
    public static final int library_RealmRecyclerView_licenseId = 2131953852;
    public static final int library_RealmRecyclerView_repositoryLink = 2131953853;
    /**
     * RealmSearchView sorts after RealmRecyclerView, since 'S' (83) follows 'R' (82) at the sixth
     * character.
     */
    public static final int library_RealmSearchView_author = 2131953854;
    public static final int library_RealmSearchView_authorWebsite = 2131953855;
    public static final int library_RealmSearchView_classPath = 2131953856;
    public static final int library_RealmSearchView_isOpenSource = 2131953857;
    public static final int library_RealmSearchView_libraryDescription = 2131953858;
    public static final int library_RealmSearchView_libraryName = 2131953859;
    public static final int library_RealmSearchView_libraryVersion = 2131953860;
    public static final int library_RealmSearchView_libraryWebsite = 2131953861;
    public static final int library_RealmSearchView_licenseId = 2131953862;
    public static final int library_RealmSearchView_repositoryLink = 2131953863;
    /**
     * The plain Realm group comes after RealmRecyclerView and RealmSearchView, not before them. At
     * the sixth character the underscore (95) sorts above both 'R' (82) and 'S' (83). A new group
     * whose name starts with "Realm" must be placed by this same comparison.
     */
    public static final int library_Realm_author = 2131953864;
    public static final int library_Realm_authorWebsite = 2131953865;
    public static final int library_Realm_classPath = 2131953866;
    public static final int library_Realm_isOpenSource = 2131953867;
    public static final int library_Realm_libraryDescription = 2131953868;
    public static final int library_Realm_libraryName = 2131953869;
    public static final int library_Realm_libraryVersion = 2131953870;
    public static final int library_Realm_libraryWebsite = 2131953871;
    public static final int library_Realm_licenseId = 2131953872;
    public static final int library_Realm_repositoryLink = 2131953873;
    /**
     * RecyclerRenderers follows the Realm groups because 'c' (99) sorts after 'a' (97) at the
     * third character.
     */
    public static final int library_RecyclerRenderers_author = 2131953874;
    public static final int library_RecyclerRenderers_authorWebsite = 2131953875;
    public static final int library_RecyclerRenderers_classPath = 2131953876;
    public static final int library_RecyclerRenderers_isOpenSource = 2131953877;
    public static final int library_RecyclerRenderers_libraryDescription = 2131953878;
    public static final int library_RecyclerRenderers_libraryName = 2131953879;
    public static final int library_RecyclerRenderers_libraryVersion = 2131953880;
    public static final int library_RecyclerRenderers_libraryWebsite = 2131953881;
    public static final int library_RecyclerRenderers_licenseId = 2131953882;
    public static final int library_RecyclerRenderers_repositoryLink = 2131953883;
    /**
     * Retrofit and RxBinding both omit authorWebsite but include owner and year. Each has eleven
     * consecutive values.
     */
    public static final int library_Retrofit_author = 2131953884;
    public static final int library_Retrofit_classPath = 2131953885;
    public static final int library_Retrofit_isOpenSource = 2131953886;
    public static final int library_Retrofit_libraryDescription = 2131953887;
    public static final int library_Retrofit_libraryName = 2131953888;
    public static final int library_Retrofit_libraryVersion = 2131953889;
    public static final int library_Retrofit_libraryWebsite = 2131953890;
    public static final int library_Retrofit_licenseId = 2131953891;
    public static final int library_Retrofit_owner = 2131953892;
    public static final int library_Retrofit_repositoryLink = 2131953893;
    public static final int library_Retrofit_year = 2131953894;
    public static final int library_RxBinding_author = 2131953895;
    public static final int library_RxBinding_classPath = 2131953896;
    public static final int library_RxBinding_isOpenSource = 2131953897;
    public static final int library_RxBinding_libraryDescription = 2131953898;
    public static final int library_RxBinding_libraryName = 2131953899;
    public static final int library_RxBinding_libraryVersion = 2131953900;
    public static final int library_RxBinding_libraryWebsite = 2131953901;
    public static final int library_RxBinding_licenseId = 2131953902;
    public static final int library_RxBinding_owner = 2131953903;
    public static final int library_RxBinding_repositoryLink = 2131953904;
    public static final int library_RxBinding_year = 2131953905;
    /**
     * ShowcaseView closes the table at 2131953916 and has owner but no year. Anything that relies
     * on every group ending in year, or on year always following repositoryLink, will not hold for
     * it.
     */
    public static final int library_ShowcaseView_author = 2131953906;
    public static final int library_ShowcaseView_authorWebsite = 2131953907;
    public static final int library_ShowcaseView_classPath = 2131953908;
    public static final int library_ShowcaseView_isOpenSource = 2131953909;
    public static final int library_ShowcaseView_libraryDescription = 2131953910;
    public static final int library_ShowcaseView_libraryName = 2131953911;
    public static final int library_ShowcaseView_libraryVersion = 2131953912;
    public static final int library_ShowcaseView_libraryWebsite = 2131953913;
    public static final int library_ShowcaseView_licenseId = 2131953914;
    public static final int library_ShowcaseView_owner = 2131953915;
    public static final int library_ShowcaseView_repositoryLink = 2131953916;
}
