/*
 * Holds a company's workspace settings and decides which content models a user may use. The JSON
 * constructor reads identity, white-label colour and theme, plan and feature flags from a server
 * object. It also reads the app-wide config to learn which feature array and flag stand for stock
 * content; the other constructor takes every value directly. canUse combines the plan and
 * upselling flag kept here with the app-wide config and a set of user roles, and canUseFromPrefs
 * supplies those roles from stored preferences. Of all the fields, only plan has a setter.
 */
package app.model;

import kotlin.text.StringsKt;
import kotlin.text.StringsKt;
import app.util.Prefs;
import app.util.ThemeUtils;
import com.dorderio.app.Dorderio;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.google.android.gms.common.annotation.KeepName;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Company {
    /**
     * canUse treats company 1 differently from the rest: it skips the config lookup and always
     * takes the role path.
     */
    @KeepName
    private final int id;

    @KeepName
    private final String name;

    @KeepName
    private final String domain;

    @SerializedName("logo")
    private final String logoUrl;

    /**
     * Null unless the JSON carries white_label_configuration.colors.highlight; then it holds what
     * ThemeUtils.parseColor returns for that string.
     */
    @SerializedName("highlight")
    private final Integer accentColor;

    /**
     * 1 for light, 2 for dark, -1 for system, and null for anything else, as mapped by the JSON
     * constructor.
     */
    @SerializedName("theme")
    private final Integer defaultTheme;

    /**
     * setPlan can replace it after construction, which also changes the results of equals,
     * hashCode, canUse and getDisplayPlan. The JSON constructor stores pro_team as business.
     */
    @SerializedName("subscription_plan")
    private String plan;

    @SerializedName("has_animation")
    private boolean hasAnimation;

    @SerializedName("has_background_remover")
    private boolean hasBackgroundRemover;

    @SerializedName("has_marketplace")
    private boolean hasMarketplace;

    @SerializedName("has_shutterstock")
    private boolean hasShutterstock;

    @SerializedName("allows_user_upselling")
    private boolean allowsUpselling;

    /**
     * 1 restricts what members may access; admins and managers keep full access.
     */
    @SerializedName("access_level")
    private int accessLevel;

    /**
     * The workspace grants content models per user role.
     */
    @SerializedName("has_roles")
    private boolean hasRoles;

    /**
     * Neither accessLevel nor hasRoles is a parameter, so a company built here keeps them at 0 and
     * false.
     */
    public Company(int id, String name, String domain, String logoUrl, Integer accentColor,
                   Integer defaultTheme, String plan, boolean hasAnimation,
                   boolean hasBackgroundRemover, boolean hasMarketplace, boolean hasShutterstock,
                   boolean allowsUpselling) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.logoUrl = logoUrl;
        this.accentColor = accentColor;
        this.defaultTheme = defaultTheme;
        this.plan = plan;
        this.hasAnimation = hasAnimation;
        this.hasBackgroundRemover = hasBackgroundRemover;
        this.hasMarketplace = hasMarketplace;
        this.hasShutterstock = hasShutterstock;
        this.allowsUpselling = allowsUpselling;
    }

    // Role-based models (and every model for company 1) need the matching user role;
    // other models follow the configured company models or the company's plan.
    public final boolean canUse(String model, Set<String> userRoles) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(userRoles, "userRoles");

        // The subscription model is allowed before any other check, whatever the company id or the
        // role set.
        if (Intrinsics.areEqual(model, "subscription")) {
            return true;
        }
        if (this.id != 1) {
            JSONObject config = Dorderio.Companion.getConfig();
            JSONObject shutterstock;
            JSONObject models;
            JSONArray roleBased;
            // True only when config.shutterstock.models.role_based exists and contains the model.
            // A missing config, object or array at any level makes it false, so the model is then
            // handled as a company model.
            boolean isRoleBased = config != null && (shutterstock = config.optJSONObject("shutterstock")) != null
                    && (models = shutterstock.optJSONObject("models")) != null
                    && (roleBased = models.optJSONArray("role_based")) != null
                    && HelpersKt.contains(roleBased, model);
            if (!isRoleBased) {
                // companyModel stays null when the company list is absent, or when upselling is on
                // and the list has no entry at index 1. A null result hands the decision to the
                // plan.
                Boolean companyModel = null;
                JSONObject config2 = Dorderio.Companion.getConfig();
                JSONObject shutterstock2 = config2 != null ? config2.optJSONObject("shutterstock") : null;
                JSONObject models2 = shutterstock2 != null ? shutterstock2.optJSONObject("models") : null;
                JSONArray companyModels = models2 != null ? models2.optJSONArray("company") : null;
                if (companyModels != null) {
                    // With upselling on, only the entry at index 1 counts. For a list ["a", "b"],
                    // model b gives true and model a gives false, and the plan is not consulted
                    // either way.
                    if (this.allowsUpselling) {
                        String upsellModel = companyModels.optString(1, null);
                        if (upsellModel != null) {
                            companyModel = Intrinsics.areEqual(model, upsellModel);
                        }
                    } else {
                        companyModel = HelpersKt.contains(companyModels, model);
                    }
                }
                // The plan fallback ignores case, so plan Business allows model business. A null
                // plan allows no model here, because a null is never equal to the non-null model.
                return companyModel != null ? companyModel.booleanValue()
                        : StringsKt.equals(this.plan, model, true);
            }
        }
        // Reached for company 1 or for a role-based model. The role name is ROLE_ followed by
        // toUpperUs(model), and userRoles must contain it.
        String role = "ROLE_" + HelpersKt.toUpperUs(model);
        if (!userRoles.contains(role)) {
            return false;
        }
        // Holding ROLE_PRO is not enough on its own: the plan must also be null or match the model
        // ignoring case. So plan business with model pro returns false even when the role is
        // present.
        if (Intrinsics.areEqual(role, "ROLE_PRO")) {
            String plan = this.plan;
            return plan == null || StringsKt.equals(plan, model, true);
        }
        return true;
    }

    /**
     * Takes the user's roles from the string set stored under prefsKeyRoles and passes them to
     * canUse, so the same config and plan rules apply.
     */
    public static boolean canUseFromPrefs(Company company, String model) {
        return company.canUse(model, Prefs.getStringSet(Prefs.getPreferences(null), "prefsKeyRoles"));
    }

    /**
     * Throws JSONException when id, name or domain is missing, since those are read with get;
     * every other key is optional. Values are computed into locals first so that each final field
     * is assigned exactly once at the end.
     */
    public Company(JSONObject joCompany) throws JSONException {
        Intrinsics.checkNotNullParameter(joCompany, "joCompany");
        JSONObject optJSONObject;
        JSONArray brandUpsell;
        JSONArray optJSONArray;
        JSONArray brandUpsell2;
        JSONArray shutterstock, deepGetArray;
        String plan;
        int id = joCompany.getInt("id");
        // When their keys are absent, accessLevel and hasRoles get the opt defaults 0 and false.
        this.accessLevel = joCompany.optInt("access_level");
        this.hasRoles = joCompany.optBoolean("has_roles");
        String string = joCompany.getString("name");
        Intrinsics.checkNotNullExpressionValue(string, "joCompany.getString(\"name\")");
        String string2 = joCompany.getString("domain");
        Intrinsics.checkNotNullExpressionValue(string2, "joCompany.getString(\"domain\")");
        String logoUrl = HelpersKt.optString("logo", null, joCompany);
        Integer accentColor = null;
        JSONObject whiteLabelConfiguration = joCompany.optJSONObject("white_label_configuration");
        if (whiteLabelConfiguration != null) {
            optJSONObject = whiteLabelConfiguration.optJSONObject("colors");
        } else {
            optJSONObject = null;
        }
        // Either the configuration object or its colors object may be absent, and either gap
        // leaves accentColor null.
        if (optJSONObject != null) {
            String highlight = HelpersKt.optString("highlight", null, optJSONObject);
            if (highlight != null) {
                accentColor = ThemeUtils.parseColor(6, highlight);
            }
        }

        JSONObject white_label_configuration2 = joCompany.optJSONObject("white_label_configuration");
        String optString2;
        Integer defaultTheme;
        if (white_label_configuration2 != null) {
            optString2 = HelpersKt.optString("theme", null, white_label_configuration2);
            if (optString2 != null) {
                // The hash comparison only narrows the choice; the equals call on each branch
                // decides. A string that is not light, dark or system therefore yields null even
                // if its hash matches, and a missing theme key also gives null.
                int hashCode = optString2.hashCode();
                if (hashCode != -887328209) {
                    if (hashCode != 3075958) {
                        if (hashCode == 102970646 && optString2.equals("light")) {
                            defaultTheme = 1;
                        } else {
                            defaultTheme = null;
                        }
                    } else if (optString2.equals("dark")) {
                        defaultTheme = 2;
                    } else {
                        defaultTheme = null;
                    }
                } else if (optString2.equals("system")) {
                    defaultTheme = -1;
                } else {
                    defaultTheme = null;
                }
            } else {
                defaultTheme = null;
            }
        } else {
            defaultTheme = null;
        }

        plan = HelpersKt.optString("subscription_plan", null, joCompany);
        if (plan != null) {
            // The pro_team plan is stored as business; every other plan string is kept as sent.
            if (Intrinsics.areEqual(plan, "pro_team")) {
                plan = "business";
            }
        } else {
            plan = null;
        }
        final boolean hasAnimation;
        final boolean hasBackgroundRemover;
        final boolean hasMarketplace;
        boolean hasShutterstock;
        boolean allowsUpselling;

        // Each feature flag below is true only if its array under features exists and contains the
        // flag string. A missing features object or array gives false.
        JSONObject features = joCompany.optJSONObject("features");
        if (features != null) {
            brandUpsell = features.optJSONArray("white_label");
        } else {
            brandUpsell = null;
        }
        if (brandUpsell != null) {
            hasAnimation = HelpersKt.contains(brandUpsell, "show_animation");
        } else {
            hasAnimation = false;
        }

        JSONObject features2 = joCompany.optJSONObject("features");
        if (features2 != null) {
            shutterstock = features2.optJSONArray("brand_assets");
        } else {
            shutterstock = null;
        }
        if (shutterstock != null) {
            hasBackgroundRemover = HelpersKt.contains(shutterstock, "background_remover");
        } else {
            hasBackgroundRemover = false;
        }

        // hasMarketplace reads show_marketplace from the same white_label array that hasAnimation
        // used.
        JSONObject features3 = joCompany.optJSONObject("features");
        if (features3 != null) {
            deepGetArray = features3.optJSONArray("white_label");
        } else {
            deepGetArray = null;
        }
        if (deepGetArray != null) {
            hasMarketplace = HelpersKt.contains(deepGetArray, "show_marketplace");
        } else {
            hasMarketplace = false;
        }

        JSONObject features4 = joCompany.optJSONObject("features");
        if (features4 != null) {
            // The array and flag that mean stock content come from the app-wide config under
            // shutterstock.feature_name and shutterstock.flag_name, defaulting to white_label and
            // show_marketplace. With no config both defaults apply, so hasShutterstock then equals
            // hasMarketplace.
            JSONObject config = Dorderio.Companion.getConfig();
            JSONObject shutterstockConfig;
            String str;
            if (config == null || (shutterstockConfig = config.optJSONObject("shutterstock")) == null
                    || (str = HelpersKt.optString("feature_name", null, shutterstockConfig)) == null) {
                str = "white_label";
            }
            optJSONArray = features4.optJSONArray(str);
            if (optJSONArray != null) {
                JSONObject config2 = Dorderio.Companion.getConfig();
                JSONObject shutterstockConfig2;
                String str2;
                if (config2 == null || (shutterstockConfig2 = config2.optJSONObject("shutterstock")) == null
                        || (str2 = HelpersKt.optString("flag_name", null, shutterstockConfig2)) == null) {
                    str2 = "show_marketplace";
                }
                hasShutterstock = HelpersKt.contains(optJSONArray, str2);
            } else {
                hasShutterstock = false;
            }
        } else {
            hasShutterstock = false;
        }

        // The users array carries allows_user_upselling, which canUse uses to limit the company
        // model list to its entry at index 1.
        JSONObject features5 = joCompany.optJSONObject("features");
        if (features5 != null) {
            brandUpsell2 = features5.optJSONArray("users");
        } else {
            brandUpsell2 = null;
        }
        if (brandUpsell2 != null) {
            allowsUpselling = HelpersKt.contains(brandUpsell2, "allows_user_upselling");
        } else {
            allowsUpselling = false;
        }


        this.id = id;
        this.name = string;
        this.domain = string2;
        this.logoUrl = logoUrl;
        this.accentColor = accentColor;
        this.defaultTheme = defaultTheme;
        this.plan = plan;
        this.hasAnimation = hasAnimation;
        this.hasBackgroundRemover = hasBackgroundRemover;
        this.hasMarketplace = hasMarketplace;
        this.hasShutterstock = hasShutterstock;
        this.allowsUpselling = allowsUpselling;
    }

    public final Integer getAccentColor() {
        return this.accentColor;
    }

    /**
     * Stock content (Shutterstock) is on for the workspace.
     */
    public final boolean isEnabled() {
        return this.hasShutterstock;
    }

    /**
     * Elements from the marketplace (vectors) are on for the workspace.
     */
    public final boolean isVectorEnabled() {
        return this.hasMarketplace;
    }

    public final int getAccessLevel() {
        return this.accessLevel;
    }

    public final boolean getHasRoles() {
        return this.hasRoles;
    }

    public final boolean getAllowsUpselling() {
        return this.allowsUpselling;
    }

    public final Integer getDefaultTheme() {
        return this.defaultTheme;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final boolean getHasAnimation() {
        return this.hasAnimation;
    }

    public final boolean getHasBackgroundRemover() {
        return this.hasBackgroundRemover;
    }

    /**
     * Returns the same field as isVectorEnabled.
     */
    public final boolean getHasMarketplace() {
        return this.hasMarketplace;
    }

    /**
     * Returns the same field as isEnabled.
     */
    public final boolean getHasShutterstock() {
        return this.hasShutterstock;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPlan() {
        return this.plan;
    }

    /**
     * A null plan and the plan pro both show the pro_plus string resource. Any other plan is shown
     * with its first letter capitalized, so business becomes Business.
     */
    public final String getDisplayPlan() {
        String valueOf;
        String plan = this.plan;
        if (plan != null && !Intrinsics.areEqual(plan, "pro")) {
            String company_plan = this.plan;
            Intrinsics.checkNotNull(company_plan);
            valueOf = StringsKt.capitalize(company_plan);
        } else {
            valueOf = ThemeUtils.getString(R.string.pro_plus);
        }
        return valueOf;
    }

    /**
     * Null is accepted. After that, getDisplayPlan shows pro_plus and the plan fallback in canUse
     * denies, while the ROLE_PRO check in canUse allows.
     */
    public final void setPlan(String str) {
        this.plan = str;
    }

    /**
     * Folds the same twelve fields that equals compares, multiplying by 31 between steps. A null
     * reference adds 0, and each boolean adds 1 when true and 0 when false.
     */
    @Override
    public final int hashCode() {
        int iJ = ((this.id * 31 + this.name.hashCode()) * 31
                + this.domain.hashCode()) * 31;
        String str = this.logoUrl;
        int hashCode = (iJ + (str == null ? 0 : str.hashCode())) * 31;
        Integer num = this.accentColor;
        int hashCode2 = (hashCode + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.defaultTheme;
        int hashCode3 = (hashCode2 + (num2 == null ? 0 : num2.hashCode())) * 31;
        String str2 = this.plan;
        int i6 = (hashCode3 + (str2 != null ? str2.hashCode() : 0)) * 31;
        boolean z4 = this.hasAnimation;
        int i10 = 1;
        int i11 = z4 ? 1 : 0;
        if (i11 != 0) {
            i11 = 1;
        }
        int i12 = (i6 + i11) * 31;
        boolean z7 = this.hasBackgroundRemover;
        int i13 = z7 ? 1 : 0;
        if (i13 != 0) {
            i13 = 1;
        }
        int i14 = (i12 + i13) * 31;
        boolean z10 = this.hasMarketplace;
        int i15 = z10 ? 1 : 0;
        if (i15 != 0) {
            i15 = 1;
        }
        int i16 = (i14 + i15) * 31;
        boolean z11 = this.hasShutterstock;
        int i17 = z11 ? 1 : 0;
        if (i17 != 0) {
            i17 = 1;
        }
        int i18 = (i16 + i17) * 31;
        boolean z12 = this.allowsUpselling;
        // i10 starts at 1, so allowsUpselling adds 1 when true and 0 when false, like the flags
        // before it.
        if (!z12) {
            i10 = z12 ? 1 : 0;
        }
        return i18 + i10;
    }

    /**
     * Compares the same twelve fields that hashCode folds, so equal companies hash alike;
     * accessLevel and hasRoles take no part in either.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Company)) {
            return false;
        }
        Company company = (Company) other;
        if (this.id != company.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, company.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.domain, company.domain)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logoUrl, company.logoUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.accentColor, company.accentColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.defaultTheme, company.defaultTheme)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.plan, company.plan)) {
            return false;
        }
        if (this.hasAnimation != company.hasAnimation) {
            return false;
        }
        if (this.hasBackgroundRemover != company.hasBackgroundRemover) {
            return false;
        }
        if (this.hasMarketplace != company.hasMarketplace) {
            return false;
        }
        if (this.hasShutterstock != company.hasShutterstock) {
            return false;
        }
        return this.allowsUpselling == company.allowsUpselling;
    }

    /**
     * Prints the twelve compared fields in declaration order, ending in a closing parenthesis.
     */
    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder("Company(id=");
        sb2.append(this.id);
        sb2.append(", name=");
        sb2.append(this.name);
        sb2.append(", domain=");
        sb2.append(this.domain);
        sb2.append(", logoUrl=");
        sb2.append(this.logoUrl);
        sb2.append(", accentColor=");
        sb2.append(this.accentColor);
        sb2.append(", defaultTheme=");
        sb2.append(this.defaultTheme);
        sb2.append(", plan=");
        sb2.append(this.plan);
        sb2.append(", hasAnimation=");
        sb2.append(this.hasAnimation);
        sb2.append(", hasBackgroundRemover=");
        sb2.append(this.hasBackgroundRemover);
        sb2.append(", hasMarketplace=");
        sb2.append(this.hasMarketplace);
        sb2.append(", hasShutterstock=");
        sb2.append(this.hasShutterstock);
        sb2.append(", allowsUpselling=");
        return sb2.append(this.allowsUpselling).append(')').toString();
    }
}
