/*
 * Turns an endpoint key into a URL string for the server family of the running build. Four of the
 * static flags, each read once when the class is initialized, and then a package-name comparison
 * pick one of eight enum tables in a fixed order. getDefaultDomain, getServerUrl and
 * getBaseServerUrl all follow that same order. The key text comes from AppState.prefixBaseName, is
 * matched to a constant with Enum.valueOf, and is passed through the resolver for that table.
 * getServerUrl can also swap a built-in domain for a demo URL stored in the default shared
 * preferences, and withDemoServer does the same for a full address. Apart from withDemoServer,
 * every failure inside these lookups is caught and the method returns an empty string.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.modes.AppVariantChecker;
import FeatureGateOne.ConnectivityChecker;
import device.FeatureFlags;
import app.integrity.PackageChecker;

public class UrlConfig {

    /**
     * Each flag gets its value once, when the class is first initialized, by calling its checker.
     * Later changes in what a checker reports never reach the field. The fields are public and not
     * final, so other code can overwrite them, and every later call of the methods below then
     * follows the new value. Reading them is cheap, so the lookup methods test them again on each
     * call.
     */
    public static boolean useLocalFlag                  = AppState.isReleaseBuild();
    /**
     * Second in the order that all three lookup methods share. It only matters when useSmbgServer
     * is false, so with both flags true the UrlName table wins and this flag has no effect. When
     * it is the first true flag, getServerUrl and getBaseServerUrl read the table that
     * resolveWecheckUrl takes.
     */
    public static boolean enabled                       = ConnectivityChecker.isEnabled();
    /**
     * First in the shared order. When it is true, none of the other flags and neither package-name
     * test is reached, and every key is looked up in UrlName. A key that UrlName lacks then fails,
     * even if another table holds it.
     */
    public static boolean useSmbgServer                 = PackageChecker.isTrustedBuild();
    /**
     * Fourth in the shared order. It decides only when the three flags before it are all false.
     * The package name then picks ServiceUrl, read through getValue, or ServerUrl, read through
     * getUrl, so one flag covers two tables.
     */
    public static boolean useSaludiServer               = FeatureFlags.isEnabled();
    /**
     * Third in the shared order. With the first two flags false and this one true, an exact
     * package-name match picks ServerUrl2, and any other package name picks UrlType.
     */
    public static boolean useSmartOneHealthServer       = AppVariantChecker.isOfficialBuild();
    public static boolean useStagingFlag                = AppState.isStagingBuild();
    /**
     * Key under which getServerUrl and withDemoServer read the demo URL from the default
     * SharedPreferences. An absent key reads as the default "", and both methods treat "" as no
     * demo, so they leave the built-in text as it is. Because the field is public and not final,
     * code that reassigns it changes which preference both methods read.
     */
    public static String DEMO_URL_PREF_KEY              = "PrefDemoUrl";
    public static String DEMO_API_URL_PREF_KEY          = "PrefDemoApiUrl";



    /**
     * Reports the server domain corresponding to environment
     *
     * @return  server domain
     */
    public static String getDefaultDomain() {
        // Several steps inside can throw, most plainly the packageName.equals calls when
        // AppConstants.packageName is null. Those calls run only if the earlier flags are false.
        // Any exception skips the rest of the body and goes to the catch, and the method then
        // returns "".
        try {
            // default
            String defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-a.example/smart/";

            // The four flags are tested in a fixed order and the first true one wins. In every
            // branch AppConstants.initialized then picks one of the two strings written there.
            // Trace: with useSmbgServer false, enabled true and initialized false, the result is
            // the second string of the next branch, whatever the later flags hold.
            if (useSmbgServer) {
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-a.example/smart/";
            } else if(enabled) {
                // Reached only when useSmbgServer is false. Its initialized-true string is the
                // same as the first branch's, so with initialized true the two branches give one
                // domain. They differ only when initialized is false.
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-b.example/smart/";
            } else if (useSmartOneHealthServer) {
                // The outer test is an exact package-name comparison and the inner one reads
                // initialized. On the non-matching side both inner strings are the same, so
                // initialized makes no difference there. On the matching side it chooses between
                // two different strings.
                defaultDomain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? ((AppConstants.initialized) ? "test.portal-c.example/smart/" : "portal-c.example/smart/") : ((AppConstants.initialized) ? "test.portal-c.example/smart/" : "test.portal-c.example/smart/");
            } else if (useSaludiServer) {
                // Same shape as the branch above: the package name first, then initialized. Here
                // both sides of the package test give the same string when initialized is true.
                // They differ only when it is false, when the package name picks one of two
                // strings.
                defaultDomain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? ((AppConstants.initialized) ? "portal-d.example/smart/" : "portal-c.example/smart/") : ((AppConstants.initialized) ? "portal-d.example/smart/" : "test.portal-c.example/smart/");
            } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                // Reached only when all four flags are false and the package name matches this
                // exact text. Both sides of the initialized test hold the same string, so this
                // branch gives one value whatever initialized is.
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "test-a.portal.example/smart/";
            }

            // If no branch matched, the value set before the chain stays. A build with no true
            // flag and no matching package name gets the default pair, chosen by initialized
            // alone.
            return defaultDomain;
        } catch (Exception e) {
            // The message is read and thrown away, and nothing is rethrown. Control falls through
            // to the return below, so a caller sees "" and never the exception.
            e.getMessage();
        }

        // Reached only after a caught exception, because every normal path returns inside the try.
        return "";
    }

    /**
     * Reports the server URL, with the built-in domain replaced by the demo URL from the preferences when one is set
     *
     * @return  server URL
     */
    public static String getServerUrl(String scheme, boolean protocol) {
        // defaultDomain
        String defaultDomain = "";

        // One try covers the whole body. A key missing from the chosen table, a null package name
        // or a failing preference read all end at the catch, and the method then returns the "" it
        // started with.
        try {
            // context
            Context context = AppState.appContext;

            // If no application context has been stored yet, the whole body is skipped and the
            // method returns "" without reading any flag or table. getBaseServerUrl has no such
            // check, because it does not read preferences.
            if (context != null) {
                // settings
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                // demoUrl
                String demoUrl = settings.getString(DEMO_URL_PREF_KEY, "");

                // url
                String url = AppState.prefixBaseName(scheme, protocol);
                // Assigned in exactly one branch below. defaultDomain then gets either this text
                // as it is, or this text with the branch's built-in domain replaced by the demo
                // URL.
                String domain;
                // Release and debug keys use different built-in domains as the replacement target
                if (url.indexOf("DEBUG") == -1) {
                    // The DEBUG test above is a case-sensitive substring search anywhere in the
                    // key. For example, "BASE_SUPPORT_URL" has no "DEBUG" and takes this first
                    // chain, while "DEBUG_BASE_SUPPORT_URL" goes to the second chain further down.
                    // Both chains look up the key text unchanged, so the chosen table must hold a
                    // constant with exactly that name.
                    if (useSmbgServer) {
                        // An exception from resolving the key, from valueOf or from identity skips
                        // the assignment below. The method then returns "".
                        domain = resolveSmbgUrl(UrlName.valueOf(url));

                        // String.replace swaps every literal occurrence of the target for demoUrl
                        // and returns the text unchanged when the target is absent. Trace: a value
                        // "H/smart/Page.aspx" with target "H/smart/" and demo "D/" becomes
                        // "D/Page.aspx". An entry whose text holds a different host comes back as
                        // stored even when a demo URL is set.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-a.example/smart/", demoUrl);
                    } else if(enabled) {
                        // Reached when useSmbgServer is false and enabled is true. valueOf throws
                        // IllegalArgumentException for a name the table lacks, and a null name
                        // throws NullPointerException. Either way control goes to the catch and
                        // the method returns "".
                        domain = resolveWecheckUrl(WecheckServer.valueOf(url));

                        // Follows the same replacement rule as the branch above, with this
                        // branch's own target string. Only text that holds that exact target is
                        // rewritten.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-b.example/smart/", demoUrl);
                    } else if (useSmartOneHealthServer) {
                        // Only the chosen side of the conditional runs, so each call attempts a
                        // single valueOf. A key that exists in the other table but not in the
                        // chosen one still ends in the catch.
                        domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));

                        // The replacement target is chosen by the same package test that chose the
                        // table, so each of the two tables is matched against its own domain
                        // string.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace((AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? "portal-c.example/smart/" : "test.portal-c.example/smart/", demoUrl);
                    } else if (useSaludiServer) {
                        // Reached only when the three flags before this one are false. The package
                        // name picks ServiceUrl, read through getValue, or ServerUrl, read through
                        // getUrl. Apart from that accessor, the two resolvers work the same way.
                        domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));

                        // As in the branch above, the target follows the package test, so the demo
                        // URL replaces the domain string of whichever table was read.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace((AppConstants.packageName.equals("jp.co.sawai.saludi")) ? "portal-c.example/smart/" : "test.portal-c.example/smart/", demoUrl);
                    } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                        // The staging package is recognised by exact equality of
                        // AppConstants.packageName in the test that guards this branch. If that
                        // name is null the test throws, and the method returns "".
                        domain = resolveStagingUrl(BaseUrlType.valueOf(url));

                        // For a staging build the demo URL replaces the staging table's domain, so
                        // a demo setting redirects matching keys here as it does for the other
                        // builds.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                    } else {
                        // The fallback for any build that matched no flag and no package. BaseUrl
                        // holds both BASE_ and DEBUG_ keys, like the other tables.
                        domain = resolveDefaultUrl(BaseUrl.valueOf(url));

                        // Uses the same target as the first branch of this chain. BaseUrl values
                        // that contain it are rewritten, and the rest come back as stored.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-a.example/smart/", demoUrl);
                    }
                } else if (useSmbgServer) {
                    domain = resolveSmbgUrl(UrlName.valueOf(url));

                    // In this chain the first branch swaps the same target as the staging
                    // branches, not the target that the first chain uses for keys of this same
                    // table.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else if(enabled) {
                    domain = resolveWecheckUrl(WecheckServer.valueOf(url));

                    // Uses the same target as the branch above, so for debug keys the first two
                    // tables are matched against one domain string.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else if (useSmartOneHealthServer) {
                    domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));

                    // Unlike the first chain, the target here does not depend on the package name.
                    // Values from ServerUrl2 and from UrlType are both matched against this one
                    // string.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test.portal-c.example/smart/", demoUrl);
                } else if (useSaludiServer) {
                    domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));

                    // The target here is also fixed, and it is neither of the two targets the
                    // first chain uses for these tables.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-d.example/smart/", demoUrl);
                } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                    domain = resolveStagingUrl(BaseUrlType.valueOf(url));

                    // Identical to the staging line of the first chain, so a staging build uses
                    // one target for debug and non-debug keys alike.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else {
                    domain = resolveDefaultUrl(BaseUrl.valueOf(url));

                    // The fallback for debug keys swaps a target that differs from the fallback
                    // target in the first chain. The BaseUrl debug values that hold this text are
                    // the ones a demo URL redirects.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("staging.example/smart/", demoUrl);
                }
            }
        } catch (Exception e) {
            // Each branch assigns defaultDomain as its last step, and an expression that throws
            // never completes the assignment. A caught exception therefore always leaves
            // defaultDomain at "", and the method returns that.
            e.getMessage();
        }

        // defaultDomain
        return defaultDomain;
    }

    /**
     * An address that the code names in full (sign-up, login reminder) with the demo server URL in
     * place of its host and path when one is set, as getServerUrl does for the listed ones.
     */
    public static String withDemoServer(String url) {
        // Reads the demo URL on every call with no try and no null check on AppState.appContext. A
        // failing read goes to the caller as an exception instead of becoming "" as in
        // getServerUrl.
        String demoUrl = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(DEMO_URL_PREF_KEY, "");
        // Only the text after the last slash of url is kept, placed after the scheme from
        // AppState.getScheme() and the demo URL. Trace: for "a/b/page.aspx" and demo "D/" the
        // result is the scheme followed by "D/page.aspx". A url ending in a slash keeps nothing
        // and gives the scheme plus "D/". A url with no slash is kept whole, because lastIndexOf
        // returns -1.
        return demoUrl.equals("") ? url : AppState.getScheme() + demoUrl + url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Reports the server URL without the demo URL replacement.
     *
     * @return  server URL
     */
    public static String getBaseServerUrl(String scheme, boolean protocol) {
        // Follows the same table order as getServerUrl but has no split on "DEBUG" and reads no
        // preference. The key text, debug or not, is looked up as it is, and the stored text is
        // returned through the resolver.
        try {
            // url
            String url = AppState.prefixBaseName(scheme, protocol);
            // Assigned by exactly one branch. An exception before that assignment jumps to the
            // catch, so domain is never returned unset.
            String domain;
            // When useSmbgServer is true no other flag is read, which keeps this method in step
            // with getServerUrl and getDefaultDomain for the same build.
            if (useSmbgServer) {
                domain = resolveSmbgUrl(UrlName.valueOf(url));
            } else if(enabled) {
                domain = resolveWecheckUrl(WecheckServer.valueOf(url));
            } else if (useSmartOneHealthServer) {
                // Only the side chosen by the package test runs, so each call attempts one
                // valueOf. A key that only the other table holds fails here.
                domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));
            } else if (useSaludiServer) {
                // Each resolver reads the accessor its enum declares: getValue for ServiceUrl and
                // getUrl for ServerUrl.
                domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));
            } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                // Reached only when no flag is true. The staging check compares the whole package
                // name exactly.
                domain = resolveStagingUrl(BaseUrlType.valueOf(url));
            } else {
                // Any build not matched above reads BaseUrl. That table also holds the DEBUG_
                // keys, so a debug key resolves here without any DEBUG test.
                domain = resolveDefaultUrl(BaseUrl.valueOf(url));
            }

            // domain
            return domain;
        } catch (Exception e) {
            // The exception is dropped the same way getServerUrl drops it. A key that the chosen
            // table lacks is one way to get here, since valueOf throws IllegalArgumentException
            // for an unknown name.
            e.getMessage();
        }

        // Returned only after a caught exception.
        return "";
    }

    /**
     * Each resolver hands its key's URL text to AppState.identity. They differ only in the type of
     * key they take.
     */
    public static String resolveDefaultUrl(BaseUrl baseUrl) {
        // Public, so any code can resolve a BaseUrl constant directly. Doing so skips the flags
        // and gives this table's text whatever the build. A null argument throws
        // NullPointerException at getUrl, because nothing checks it first.
        return AppState.identity(baseUrl.getUrl());
    }

    /**
     * Takes the staging table's constant and reads it through getUrl, like most of the resolvers
     * here.
     */
    public static String resolveStagingUrl(BaseUrlType baseUrlType) {
        return AppState.identity(baseUrlType.getUrl());
    }

    /**
     * ServiceUrl exposes its text as getValue, not getUrl. If that accessor is renamed, this call
     * has to change with it.
     */
    public static String resolveSaludiUrl(ServiceUrl serviceUrl) {
        return AppState.identity(serviceUrl.getValue());
    }

    /**
     * Pairs with the resolver above. In the lookup methods the package test decides which of the
     * two runs.
     */
    public static String resolveSaludiDefaultUrl(ServerUrl serverUrl) {
        return AppState.identity(serverUrl.getUrl());
    }

    /**
     * ServerUrl2 also exposes getValue. Its partner below reads UrlType through getUrl.
     */
    public static String resolveSmartOneHealthReleaseUrl(ServerUrl2 serverUrl2) {
        return AppState.identity(serverUrl2.getValue());
    }

    /**
     * The table the lookup methods use for the third flag when the package name does not match.
     */
    public static String resolveSmartOneHealthUrl(UrlType urlType) {
        return AppState.identity(urlType.getUrl());
    }

    /**
     * The table for the first flag in the shared order, which is the highest-priority choice.
     */
    public static String resolveSmbgUrl(UrlName urlName) {
        return AppState.identity(urlName.getUrl());
    }

    /**
     * The table for the second flag, used when useSmbgServer is false and enabled is true.
     */
    public static String resolveWecheckUrl(WecheckServer wecheckServer) {
        return AppState.identity(wecheckServer.getUrl());
    }

    // BASE_* entries point at production hosts, DEBUG_BASE_* at the test hosts
    public enum BaseUrl {
        /**
         * Constant names double as lookup keys, because the callers pass the text from
         * AppState.prefixBaseName to valueOf. Renaming or removing a constant sends that key into
         * the callers' catch, which returns "". Values are stored exactly as written: some carry a
         * scheme and others only a host and path.
         */
        BASE_FAQ_URL("https://portal.example/app/faq/"),
        BASE_FAQ_URL_G("https://portal.example/app/faq/"),
        BASE_INQUIRY_URL("https://portal.example/app/faq/toiawase.html"),
        BASE_INQUIRY_URL_G("https://portal.example/app/faq/toiawase.html"),

        BASE_FACEBOOK_URL("http://m.facebook.com/vendorTools#!/vendorTools?v=feed"),

        /**
         * Uses the market: scheme instead of http. Android hands such a URI to an app store rather
         * than to a browser, but here it is resolved like any other entry.
         */
        BASE_WIDGET_WALK_URL("market://details?id=com.example.android.stepcounter"),
        /**
         * Here the _G twin differs only in the final file name. For the FAQ and inquiry pairs
         * above, the plain and _G strings are identical.
         */
        BASE_VERSION_INFO_URL("https://portal.example/app/versionup_ios_android/android/version_info.html"),
        BASE_VERSION_INFO_URL_G("https://portal.example/app/versionup_ios_android/android/version_info_g.html"),

        BASE_PRIVACY_POLICY_URL("http://www.maker.example/japanese/policy/index.html?ct=Japan"),
        BASE_PRIVACY_POLICY_URL_G("http://www.maker.example/english/policy/index.html?ct=english"),

        /**
         * Three forms of one page, keyed by suffix: the plain key, _EN and _IN. Six of the eight
         * tables hold an _IN key. ServiceUrl and ServerUrl do not, so under those builds an _IN
         * lookup fails valueOf.
         */
        BASE_WECHECK_INFO_URL("https://cloud.portal.example/smart_info/jp"),
        BASE_WECHECK_INFO_URL_EN("https://cloud.portal.example/smart_info"),
        BASE_WECHECK_INFO_URL_IN("https://info.example/redirect/in.html"),

        /**
         * This table spells the key BASE_TERMS_OF_SERVICE_G, without URL. ServerUrl2, UrlType,
         * ServiceUrl and ServerUrl spell it BASE_TERMS_OF_SERVICE_URL_G, so each spelling resolves
         * only in the tables that use it.
         */
        BASE_TERMS_OF_SERVICE_URL(""),
        BASE_TERMS_OF_SERVICE_G(""),

        /**
         * These constants hold empty text but still exist. valueOf therefore succeeds for their
         * keys, and the callers return the resolver's result for that text instead of taking the
         * catch path.
         */
        BASE_TANITA_SET_WEIGHT_URL(""),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        BASE_TANITA_DEL_URL(""),
        BASE_TANITA_UPDATE_URL(""),

        /**
         * The _G entry adds a language segment before the same path. Several _G keys in the other
         * tables follow this pattern.
         */
        BASE_CLINICAL_INSPECTION_GUIDE("https://cloud.portal.example/member/clinical/data/inspection_guide.html"),
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://cloud.portal.example/en/member/clinical/data/inspection_guide.html"),

        /**
         * This group exists in BaseUrl but not in BaseUrlType. The same keys resolve for the
         * default build and fail for the staging build.
         */
        BASE_AANDD_SET_WEIGHT_URL (""),
        BASE_AANDD_SET_BLOODPRESS_URL (""),
        BASE_AANDD_SET_TEMPERATURE_URL (""),
        BASE_AANDD_SET_GLUCOSE_URL (""),
        BASE_AANDD_DEL_URL (""),
        BASE_AANDD_UPDATE_URL (""),

        /**
         * Like the push and user-info keys just below, this key appears in every table except
         * BaseUrlType.
         */
        BASE_SPA_JWT_URL(""),

        BASE_PUSH_DEVICE_REGIST(""),
        BASE_PUSH_DEVICE_CONFIRM(""),
        BASE_API_USER_INFO(""),

        /**
         * The dalvaRen entry, activity and policy pages here hold full addresses with a scheme,
         * unlike the host-only dalvaRen data pages further down.
         */
        BASE_dalvaRen_ENTRY_URL ("https://cloud.portal.example/"),
        BASE_dalvaRen_SET_ACTIVITY_URL ("https://cloud.portal.example/smart_app/set_activity.aspx"),
        BASE_dalvaRen_SET_ETSURAN_URL ("https://cloud.portal.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL ("https://cloud.portal.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN ("https://cloud.portal.example/en/policy/kaiin.htm"),

        /**
         * The demo pair shares one folder address ending in a slash, while most neighbouring
         * entries name a page.
         */
        BASE_dalvaRen_DEMO_URL ("https://cloud.portal.example/Android/app_testData/"),
        BASE_dalvaRen_DEMO_WALK_URL ("https://cloud.portal.example/Android/app_testData/"),

        /**
         * From here the device-list entries hold a host and path only, with no scheme. The
         * numbered suffix and the _G form tell four lists apart.
         */
        BASE_HID_LIST_URL_1830("portal.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("portal.example/support/android/hid/list_g.aspx"),

        BASE_HID_LIST_URL_7510("portal.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("portal.example/support/android/hid/gt7510/list_g.aspx"),

        BASE_NFC_LIST_URL("portal.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("portal.example/support/android/nfc/list_g.aspx"),

        BASE_BLE_LIST_URL_1830("portal.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("portal.example/support/android/bt/list_g.aspx"),

        BASE_BLE_LIST_URL_7510("portal.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("portal.example/support/android/bt/gt7510/list_g.aspx"),

        /**
         * The trouble and movie entries are full addresses in this table. Most other tables leave
         * them empty, so what a key returns depends on the build.
         */
        BASE_BLE_TROUBLE_URL("https://cloud.portal.example/support/android/bt/"),
        BASE_BLE_TROUBLE_URL_G("https://cloud.portal.example/support/android_en/bt/"),

        BASE_BLE_MOVIE_URL("https://cloud.portal.example/lnk/youtube.html"),
        BASE_BLE_MOVIE_URL_G("https://cloud.portal.example/lnk/youtube.html"),

        BASE_dalvaRen_fno_COLLABO_URL ("https://cloud.portal.example/ext_barcode/"),
        /**
         * Points at a .db file rather than a page. The entry below it points at a page.
         */
        BASE_INSULIN_GET_URL ("https://cloud.portal.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL ( "https://cloud.portal.example/medicine/medicinenames.aspx"),

        BASE_dalvaRen_CHAT_NOTIFICATION_URL("https://cloud.portal.example/member/etsuran/chat/app_access.aspx"),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G("https://cloud.portal.example/en/member/etsuran/chat/app_access.aspx"),

        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL("https://cloud.portal.example/smart/GetCommentStatus.aspx"),

        /**
         * Support lists are stored as host and path without a scheme, as in every table.
         */
        BASE_SUPPORT_URL("portal.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("portal.example/smart/support/list_g.aspx"),

        /**
         * Data-exchange pages. Every table repeats these page names under its own host, so one key
         * names the same page in each build.
         */
        BASE_dalvaRen_NEWRECEIVE_URL2("portal.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("portal.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("portal.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("portal.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("portal.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("portal.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("portal.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("portal.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("portal.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("portal.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("portal.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("portal.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("portal.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("portal.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("portal.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        /**
         * The carbo-list pages follow the same per-table pattern as the dalvaRen pages above them.
         */
        BASE_CarboListDl_CHECK_IDPASS_URL("portal.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("portal.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("portal.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("portal.example/smart/CRB_Download.aspx"),

        /**
         * Domain-check entries hold full addresses with a scheme, unlike the host-only pages
         * around them.
         */
        BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),
        /**
         * The last BASE_ key. Every constant after it in this table begins with DEBUG_, the text
         * that getServerUrl's substring test looks for.
         */
        BASE_CLINICAL_INSPECTION_BASE_VALUE ("https://cloud.portal.example/member/clinical/data/inspection_base_value.json"),

        /**
         * The DEBUG_ block repeats the BASE_ page names on another host for most keys. A caller
         * reaches these values by passing a debug key, not through any flag.
         */
        DEBUG_BASE_SUPPORT_URL("staging.example/smart/support/list.aspx"),
        DEBUG_BASE_SUPPORT_URL_G("staging.example/smart/support/list_g.aspx"),

        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("staging.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("staging.example/smart/CreateDeviceID.aspx"),
        DEBUG_BASE_dalvaRen_NEWURL2("staging.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("staging.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("staging.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("staging.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("staging.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("staging.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("staging.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("staging.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("staging.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("staging.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("staging.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("staging.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("staging.example/smart/OishiKenkoLog.aspx"),
        /**
         * These three DEBUG_ entries hold the same text as their BASE_ twins, so a debug key and
         * its base key give one address in this table.
         */
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("staging.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("staging.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("staging.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("staging.example/smart/CRB_Download.aspx"),

        /**
         * The domain-check DEBUG_ entries also match their BASE_ twins exactly.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        /**
         * The log entries and the base-value entry after them also match their BASE_ twins, so
         * only part of the DEBUG_ block here points at another host.
         */
        DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE ("https://cloud.portal.example/member/clinical/data/inspection_base_value.json")
        ;

        /**
         * Public and final, so callers can read the text here or through getUrl. Each constant is
         * a single shared instance for the life of the process.
         */
        public final String url;

        /**
         * Runs once per constant when the enum is first initialized.
         */
        BaseUrl(String url) {
            this.url = url;
        }

        /**
         * The accessor that resolveDefaultUrl calls.
         */
        public String getUrl() {
            return url;
        }
    }

    // Webアドレス型
    public enum BaseUrlType {
        /**
         * The table the lookup methods read for the staging package. It lacks the device-upload,
         * JWT, push and user-info keys that BaseUrl holds, so for a staging build those keys end
         * in the callers' catch. Many values have a doubled slash after the host, and most DEBUG_
         * entries share their BASE_ twins' host; lookups return the text exactly as written.
         */
        BASE_FAQ_URL(
                "https://portal.example//app/faq/")
        , BASE_FAQ_URL_G(
                "https://portal.example//app/faq/")
        , BASE_INQUIRY_URL(
                "https://portal.example//app/faq/toiawase.html")
        , BASE_INQUIRY_URL_G(
                "https://portal.example//app/faq/toiawase.html")
        , BASE_FACEBOOK_URL(
                "http://m.facebook.com/sampleTools#!/sampleTools?v=feed")
        , BASE_WIDGET_WALK_URL(
                "market://details?id=jp.co.zendenor.android.diabeteswalkmeter")
        , BASE_VERSION_INFO_URL(
                "https://portal.example//app/versionup_ios_android/android/version_info.html")
        , BASE_VERSION_INFO_URL_G(
                "https://portal.example//app/versionup_ios_android/android/version_info_g.html")
        , BASE_PRIVACY_POLICY_URL( //プライバシーポリシー
                "http://www.vendor.example/japanese/policy/index.html?ct=Japan")
        , BASE_PRIVACY_POLICY_URL_G( //プライバシーポリシー（グローバル向け）
                "http://www.vendor.example/english/policy/index.html?ct=english") //英語のみ準備
        , BASE_WECHECK_INFO_URL(
                "https://cloud.portal.example//smart_info/jp")
        , BASE_WECHECK_INFO_URL_EN( // EN版
                "https://cloud.portal.example//smart_info")
        , BASE_WECHECK_INFO_URL_IN(
                "https://info.example/redirect/in.html")
        , BASE_TERMS_OF_SERVICE_URL( // 利用規約
                "")
        , BASE_TERMS_OF_SERVICE_G( //利用規約 GLOBAL
                "")
        ,BASE_TANITA_SET_WEIGHT_URL( // 体重
                "")
        ,BASE_TANITA_SET_BLOOD_PRESSURE_URL( // 血圧
                "")
        ,BASE_TANITA_DEL_URL(
                "")
        ,BASE_TANITA_UPDATE_URL(
                "")
        ,BASE_CLINICAL_INSPECTION_GUIDE( // 測定アップロードガイド(臨床試験用)
                "https://cloud.portal.example//member/clinical/data/inspection_guide.html")
        ,BASE_CLINICAL_INSPECTION_GUIDE_G( // 測定アップロードガイド(臨床試験用)EN版
                "https://cloud.portal.example//en/member/clinical/data/inspection_guide.html")
        ,BASE_dalvaRen_ENTRY_URL( // 会員登録等
                "https://cloud.portal.example//")
        ,BASE_dalvaRen_SET_ACTIVITY_URL( // アクティビティ情報
                "https://cloud.portal.example//smart_app/set_activity.aspx")
        ,BASE_dalvaRen_SET_ETSURAN_URL(
                "https://cloud.portal.example//smart_app/set_etsuran.aspx")
        ,BASE_dalvaRen_KAIIN_POLICY_URL( // 利用規約
                "https://cloud.portal.example//policy/kaiin.htm")
        ,BASE_dalvaRen_KAIIN_POLICY_URL_EN( // 利用規約 EN版
                "https://cloud.portal.example//en/policy/kaiin.htm")
        ////////////////////////////////////////////////////////////////////
        ,BASE_dalvaRen_DEMO_URL( // 画像サーバ デモURL
                "https://cloud.portal.example//Android/dalvaRen_testData/")
        ,BASE_dalvaRen_DEMO_WALK_URL( // 画像サーバ デモURL（歩数）
                "https://cloud.portal.example//Android/dalvaRen_testData/")

        ,BASE_HID_LIST_URL_1830("portal.example//support/android/hid/list.aspx") // HID対応端末一覧 URL：1830通信用
        ,BASE_HID_LIST_URL_1830_G("portal.example//android/hid/list_g.aspx") // HID対応端末一覧 URL：1830通信用 English Version
        ,BASE_HID_LIST_URL_7510("portal.example//android/hid/gt7510/list.aspx") // HID対応端末一覧 URL：7510通信用
        ,BASE_HID_LIST_URL_7510_G("portal.example//android/hid/gt7510/list_g.aspx") // HID対応端末一覧 URL：7510通信用 English Version
        ,BASE_NFC_LIST_URL("portal.example//android/nfc/list.aspx") // NFC対応端末一覧 URL
        ,BASE_NFC_LIST_URL_G("portal.example//android/nfc/list_g.aspx") // NFC対応端末一覧 URL English Version
        ,BASE_BLE_LIST_URL_1830("portal.example//android/bt/list.aspx")  // BLE対応端末一覧 URL：1830通信用
        ,BASE_BLE_LIST_URL_1830_G("portal.example//android/bt/list_g.aspx") // BLE対応端末一覧 URL：1830通信用 English Version
        ,BASE_BLE_LIST_URL_7510("portal.example//android/bt/gt7510/list.aspx")  // BLE対応端末一覧 URL：7510通信用
        ,BASE_BLE_LIST_URL_7510_G("portal.example//android/bt/gt7510/list_g.aspx") // BLE対応端末一覧 URL：7510通信用 English Version
        ,BASE_BLE_TROUBLE_URL("https://cloud.portal.example//support/android/bt/")
        ,BASE_BLE_TROUBLE_URL_G("https://cloud.portal.example//support/android_en/bt/") // English Version
        ,BASE_BLE_MOVIE_URL("https://cloud.portal.example//lnk/youtube.html") // 動画 URL
        ,BASE_BLE_MOVIE_URL_G("https://cloud.portal.example//lnk/youtube.html") // 動画 URL English Version
        ////////////////////////////////////////////////////////////////////////////////
        ,BASE_dalvaRen_fno_COLLABO_URL("https://cloud.portal.example//ext_barcode/")

        /////////////////// インシュリンDB URL /////////////////////////////
        ,BASE_INSULIN_GET_URL( // インシュリン対応DB URL
                "https://cloud.portal.example//medicine/master/insulinMaster.db")

        /////////////////// お薬手帳 URL /////////////////////////////
        ,BASE_Medicine_GET_URL( // お薬名取得 URL
                "https://cloud.portal.example//medicine/medicinenames.aspx")

        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL( // チャットお知らせ通信Webアドレス
                "https://cloud.portal.example//member/etsuran/chat/app_access.aspx")
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL_G( // チャットお知らせ通信Webアドレス
                "https://cloud.portal.example//en/member/etsuran/chat/app_access.aspx")
        ,BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL( // チャットコメント受信状況問い合わせWebアドレス
                "https://cloud.portal.example//smart/GetCommentStatus.aspx")


        // サポートボタン URL
        ,BASE_SUPPORT_URL(
                "portal.example/smart/support/list.aspx")
        ,BASE_SUPPORT_URL_G(
                "portal.example/smart/support/list_g.aspx")
        ,BASE_dalvaRen_NEWRECEIVE_URL2( // 画像サーバ_NEW受信URL2
                "portal.example/smart/SMT_DataReceive2.aspx")
        ,BASE_dalvaRen_GETDEVICEID_URL( // 画像サーバ_DEVICEID取得URL
                "portal.example/smart/CreateDeviceID.aspx")
        ,BASE_dalvaRen_NEWURL2( // 画像サーバ_NEW送信URL
                "portal.example/smart/SMT_DataSend3.aspx")
        ,BASE_dalvaRen_CHECK_IDPASS_URL( // 画像サーバ_IDPASS確認URL
                "portal.example/smart/CheckIDPass.aspx")
        ,BASE_dalvaRen_CHECK_IDPASS_URL2( // 画像サーバ_IDPASS確認URL2
                "portal.example/smart/CheckIDPass2.aspx")
        ,BASE_dalvaRen_GET_DATA_URL( // 画像サーバ_GET_DATA_URL
                "portal.example/smart/GetDataURL.aspx")
        ,BASE_dalvaRen_END_GET_DATA_URL( // 画像サーバ_GET_DATAの終了URL
                "portal.example/smart/EndGetData.aspx")
        ,BASE_dalvaRen_APPLOG_URL( // dalvaRen_APPLOG_URL
                "portal.example/smart/AppLog.aspx")
        ,BASE_dalvaRen_GET_INFO_IMG_URL( // dalvaRen_GET_INFO_IMG_URL
                "portal.example/smart/GetInfoImg.aspx")
        ,BASE_dalvaRen_GET_EMG_INFO_URL( // dalvaRen_GET_EMG_INFO_URL
                "portal.example/smart/GetEmgInfo.aspx")
        ,BASE_dalvaRen_EMG_CHK_LOG_URL( // dalvaRen_EMG_CHK_LOG_URL
                "portal.example/smart/EmgChkLog.aspx")
        ,BASE_dalvaRen_GET_ACTIVITY_SETTING_URL( // dalvaRen_GET_ACTIVITY_SETTING_URL
                 "portal.example/smart/GetActivitySetting.aspx")
        ,BASE_dalvaRen_SET_ACTIVITY_SETTING_URL( // dalvaRen_SET_ACTIVITY_SETTING_URL
                 "portal.example/smart/SetActivitySetting.aspx")
        ,BASE_dalvaRen_MEDICAL_FACILITIES_URL( // dalvaRen_MEDICAL_FACILITIES_URL
                "portal.example/smart/GetEtsuranData.aspx")
        ,BASE_dalvaRen_OISHI_KENKO_LOG_URL( // OISHI KENKO LOG
                "portal.example/smart/OishiKenkoLog.aspx")
        ,BASE_dalvaRen_EXT_APP_STATUS_URL( // ExtApp
                "portal.example/smart/ExtAppStatus.aspx")
        ,BASE_dalvaRen_SMART_APP_MENU_STATUS_URL( // SmartAppMenu
                "portal.example/smart/SmartAppMenuStatus.aspx")
        ,BASE_dalvaRen_VIDEO_CALL_STATUS_URL(// VideoCallStatus
                "portal.example/smart/VideoCallStatus.aspx")
        ,BASE_CarboListDl_CHECK_IDPASS_URL( // CarboListDL確認URL
                "portal.example/smart/CRB_CheckID.aspx")
        ,BASE_CarboListDl_UPDATE_PASS_URL( // CarboListDLパスワードアップデートURL
                "portal.example/smart/CRB_UpdatePass.aspx")
        ,BASE_CarboListDl_UPLOAD_URL( // CarboListDLアップロードURL
                "portal.example/smart/CRB_Upload.aspx")
        ,BASE_CarboListDl_DOWNLOAD_URL( // CarboListDLダウンロードURL
                "portal.example/smart/CRB_Download.aspx")
        
        ,BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx")
        ,BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx")
        ,BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx")

        /////////////////// 動作ログ URL /////////////////////////////

        ,BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx")
        ,BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx")
        ,BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx")


        // 臨床試験用
        ,BASE_CLINICAL_INSPECTION_BASE_VALUE(  // 測定後処理の基準値
               "https://cloud.portal.example//member/clinical/data/inspection_base_value.json")
        ,DEBUG_BASE_SUPPORT_URL("portal.example/smart/support/list.aspx") // サポートボタン
        ,DEBUG_BASE_SUPPORT_URL_G("portal.example/smart/support/list_g.aspx")
        ,DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("portal.example/smart/SMT_DataReceive2.aspx") // 画像サーバ_NEW受信URL2
        ,DEBUG_BASE_dalvaRen_GETDEVICEID_URL("portal.example/smart/CreateDeviceID.aspx") // 画像サーバ_DEVICEID取得URL
        ,DEBUG_BASE_dalvaRen_NEWURL2( // 画像サーバ_NEW送信URL
                "portal.example/smart/SMT_DataSend3.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL( // 画像サーバ_IDPASS確認URL
                "portal.example/smart/CheckIDPass.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2( // 画像サーバ_IDPASS確認URL2
                "portal.example/smart/CheckIDPass2.aspx")
        ,DEBUG_BASE_dalvaRen_GET_DATA_URL( // 画像サーバ_GET_DATA_URL
                "portal.example/smart/GetDataURL.aspx")
        ,DEBUG_BASE_dalvaRen_END_GET_DATA_URL( // 画像サーバ_GET_DATAの終了URL
                "portal.example/smart/EndGetData.aspx")
        ,DEBUG_BASE_dalvaRen_APPLOG_URL( // dalvaRen_APPLOG_URL
                "portal.example/smart/AppLog.aspx")
        ,DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL( // dalvaRen_GET_INFO_IMG_URL
                "portal.example/smart/GetInfoImg.aspx")
        ,DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL( ///  dalvaRen_GET_EMG_INFO_URL
                "portal.example/smart/GetEmgInfo.aspx")
        ,DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL( ///  dalvaRen_EMG_CHK_LOG_URL
                "portal.example/smart/EmgChkLog.aspx")
        ,DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL(/// dalvaRen_GET_ACTIVITY_SETTING_URL
                "portal.example/smart/GetActivitySetting.aspx")
        ,DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL(/// dalvaRen_SET_ACTIVITY_SETTING_URL
                "portal.example/smart/SetActivitySetting.aspx")
        ,DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL( ///  dalvaRen_MEDICAL_FACILITIES_URL
                "portal.example/smart/GetEtsuranData.aspx")
        ,DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL(
                "portal.example/smart/OishiKenkoLog.aspx") // OishiKenkoLog
        ,DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL(
                "portal.example//smart/ExtAppStatus.aspx") // ExtApp
        ,DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL(
                "portal.example//smart/SmartAppMenuStatus.aspx") // SmartAppMenuStatus
        ,DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL(
                "portal.example//smart/VideoCallStatus.aspx") // VideoCallStatus
        ,DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL( // CarboListDL確認URL
                "portal.example/smart/CRB_CheckID.aspx")
        ,DEBUG_BASE_CarboListDl_UPDATE_PASS_URL( // CarboListDLパスワードアップデートURL
                "portal.example/smart/CRB_UpdatePass.aspx")
        ,DEBUG_BASE_CarboListDl_UPLOAD_URL( // CarboListDLアップロードURL
                "portal.example/smart/CRB_Upload.aspx")
        ,DEBUG_BASE_CarboListDl_DOWNLOAD_URL( // CarboListDLダウンロードURL
                "portal.example/smart/CRB_Download.aspx")
        
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example//smart/CheckDomain.aspx") // Checkドメイン
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example//smart/CheckDomain.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example//smart/CheckOishiKenko.aspx")

        /////////////////// 動作ログ URL /////////////////////////////

        ,DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example//smart/HIDLog.aspx")
        ,DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example//smart/NFCLog.aspx")
        ,DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example//smart/BLELog.aspx")
        
        // 臨床試験用
        ,DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE(  // 測定後処理の基準値
               "https://cloud.portal.example//member/clinical/data/inspection_base_value.json");


       /**
        * Holds the text passed to the constructor. resolveStagingUrl reads it through getUrl.
        */
       public final String url;


        /**
         * Called once per constant. The comments scattered between constants do not change the
         * stored text.
         */
        BaseUrlType(String url) {
            this.url = url;
        }

        /**
         * Six of the eight tables name this accessor getUrl. ServerUrl2 and ServiceUrl call it
         * getValue, and their resolvers follow that name.
         */
        public String getUrl() {
            return this.url;
        }
    }

    /**
     * インターネットアドレス
     */
    public enum WecheckServer {
        /**
         * The second flag's table. Its FAQ and inquiry pairs hold identical text for the plain and
         * _G keys, so the language variant selects the same page.
         */
        BASE_FAQ_URL("https://tayori.com/faq/YOUR_FAQ_ID"),
        BASE_FAQ_URL_G("https://tayori.com/faq/YOUR_FAQ_ID"),
        BASE_INQUIRY_URL("https://tayori.com/form/YOUR_FORM_ID"),
        BASE_INQUIRY_URL_G("https://tayori.com/form/YOUR_FORM_ID"),
        BASE_FACEBOOK_URL("http://m.facebook.com/examplePage#!/examplePage?v=feed"),

        BASE_WIDGET_WALK_URL("market://details?id=jp.co.zendenor.android.diabeteswalkmeter"),

        /**
         * Host and path only, unlike the BaseUrl entries of the same names, which carry a scheme.
         * A caller gets back whichever form the chosen table stores.
         */
        BASE_VERSION_INFO_URL("service.example/support/android/version_info.html"),
        BASE_VERSION_INFO_URL_G("service.example/support/android/version_info_g.html"),

        BASE_PRIVACY_POLICY_URL("http://www.vendor.example/japanese/policy/index.html?ct=Japan"),
        BASE_PRIVACY_POLICY_URL_G("http://www.vendor.example/english/policy/index.html?ct=english"),

        BASE_WECHECK_INFO_URL("https://cloud.portal.example/smart_info/jp"),
        BASE_WECHECK_INFO_URL_EN("https://cloud.portal.example/smart_info"),
        BASE_WECHECK_INFO_URL_IN("https://service.example/redirect/in.html"),
        /**
         * Only this table holds this key. Under any other build its lookup throws in valueOf and
         * the callers return "".
         */
        BASE_WECHECK_POST_CHECK_CODE("https://service.example/web_api/smart/checkip"),
        BASE_TERMS_OF_SERVICE_URL(""),

        /**
         * Spelled without URL, as in BaseUrl, BaseUrlType and UrlName. Builds whose tables use the
         * _URL_G spelling cannot resolve this name.
         */
        BASE_TERMS_OF_SERVICE_G(""),

        /**
         * These are kept with empty text so that the keys still exist for valueOf, as in most
         * tables.
         */
        BASE_TANITA_SET_WEIGHT_URL(""),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        BASE_TANITA_DEL_URL(""),
        BASE_TANITA_UPDATE_URL(""),

        BASE_CLINICAL_INSPECTION_GUIDE(""),
        BASE_CLINICAL_INSPECTION_GUIDE_G(""),

        BASE_AANDD_SET_WEIGHT_URL(""),
        BASE_AANDD_SET_BLOODPRESS_URL(""),
        BASE_AANDD_SET_TEMPERATURE_URL(""),
        BASE_AANDD_SET_GLUCOSE_URL(""),
        BASE_AANDD_DEL_URL(""),
        BASE_AANDD_UPDATE_URL(""),

        BASE_SPA_JWT_URL(""),
        BASE_PUSH_DEVICE_REGIST(""),
        BASE_PUSH_DEVICE_CONFIRM(""),
        BASE_API_USER_INFO(""),
        /**
         * Full addresses for the entry and policy pages. Here the plain and _EN policy keys hold
         * the same text.
         */
        BASE_dalvaRen_ENTRY_URL("https://service.example/"),
        BASE_dalvaRen_SET_ACTIVITY_URL("https://service.example/smart_app/set_activity.aspx"),
        BASE_dalvaRen_SET_ETSURAN_URL("https://service.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL("https://service.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://service.example/policy/kaiin.htm"),
        /**
         * The demo pair again shares one folder address.
         */
        BASE_dalvaRen_DEMO_URL("https://cloud.portal.example/Android/testData/"),
        BASE_dalvaRen_DEMO_WALK_URL("https://cloud.portal.example/Android/testData/"),
        /**
         * Support lists without a scheme: the same page paths as BaseUrl, under this table's own
         * host.
         */
        BASE_HID_LIST_URL_1830("service.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("service.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("service.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("service.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("service.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("service.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("service.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("service.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("service.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("service.example/support/android/bt/gt7510/list_g.aspx"),

        /**
         * Empty here, while BaseUrl fills them, so the same key gives a full address in one build
         * and empty text in another.
         */
        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),

        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),

        BASE_dalvaRen_fno_COLLABO_URL(""),

        /**
         * Medicine downloads here point at the same host as BaseUrl's.
         */
        BASE_INSULIN_GET_URL("https://cloud.portal.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL("https://cloud.portal.example/medicine/medicinenames.aspx"),

        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        /**
         * Support and data pages from here on use this table's host, with the page names every
         * table repeats.
         */
        BASE_SUPPORT_URL("service.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("service.example/smart/support/list_g.aspx"),

        BASE_dalvaRen_NEWRECEIVE_URL2("service.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("service.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("service.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("service.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("service.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("service.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("service.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("service.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("service.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("service.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("service.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("service.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("service.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),

        BASE_CarboListDl_CHECK_IDPASS_URL("service.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("service.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("service.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("service.example/smart/CRB_Download.aspx"),

        /**
         * The two domain-check keys point at different hosts with different path prefixes.
         */
        BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/app/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://service.example/smart/CheckDomain.aspx"),

        /**
         * The third domain-check key keeps the host that BaseUrl uses.
         */
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),

        BASE_CLINICAL_INSPECTION_BASE_VALUE(""),

        /**
         * The DEBUG_ block starts here. Most entries move to a staging host and keep the same page
         * names.
         */
        DEBUG_BASE_SUPPORT_URL("staging.example/smart/support/list.aspx"),
        DEBUG_BASE_SUPPORT_URL_G("staging.example/smart/support/list_g.aspx"),

        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("staging.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("staging.example/smart/CreateDeviceID.aspx"),
        DEBUG_BASE_dalvaRen_NEWURL2("staging.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("staging.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("staging.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("staging.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("staging.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("staging.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("staging.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("staging.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("staging.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("staging.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("staging.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("staging.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("staging.example/smart/OishiKenkoLog.aspx"),
        /**
         * These three DEBUG_ entries use the host of BaseUrl's BASE_ entries, not this table's
         * debug host.
         */
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("staging.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("staging.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("staging.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("staging.example/smart/CRB_Download.aspx"),
        /**
         * The domain-check and log DEBUG_ entries match BaseUrl's DEBUG_ entries text for text.
         * The last entry, below, does not.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),
        DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),

        /**
         * The semicolon after the last constant closes the constant list before the field, so a
         * new constant has to go before it.
         */
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("");

        /**
         * Public and final, readable directly or through getUrl.
         */
        public final String url;

        /**
         * Runs once per constant when the enum is initialized.
         */
        WecheckServer(final String url) {
            this.url = url;
        }

        /**
         * The accessor that resolveWecheckUrl calls.
         */
        public String getUrl() {
            return this.url;
        }
    }

/**
 * URLの取得
 */
	public enum UrlName {
		/**
		 * よくある質問(Guest)
		 */
		BASE_FAQ_URL("https://tayori.com/faq/FAQ_ID_PLACEHOLDER"),
		/**
		 * よくある質問(Lite)
		 */
		BASE_FAQ_URL_G("https://tayori.com/faq/FAQ_ID_PLACEHOLDER"),

		/**
		 * お問い合わせ(Guest)
		 */
		BASE_INQUIRY_URL("https://tayori.com/form/FORM_ID_PLACEHOLDER"),
		/**
		 * お問い合わせ(Lite)
		 */
		BASE_INQUIRY_URL_G("https://tayori.com/form/FORM_ID_PLACEHOLDER"),
		/*** 公式フェイスブックアカウント */
		BASE_FACEBOOK_URL("http://m.facebook.com/exampleTools#!/exampleTools?v=feed"),
		/*** walkアプリのGooglePlay */
		BASE_WIDGET_WALK_URL("market://details?id=com.example.walkmeter"),
		/*** バージョン情報(Guest) */
		BASE_VERSION_INFO_URL("https://cloud.service.example/taratsek/support/android/version_info.html"),
		/*** バージョン情報(Lite) */
		BASE_VERSION_INFO_URL_G("https://cloud.service.example/taratsek/support/android/version_info_g.html"),
		/*** プライバシーポリシー */
		BASE_PRIVACY_POLICY_URL("http://www.corp.example/japanese/policy/index.html?ct=Japan"),
		/*** プライバシーポリシー(海外) */
		BASE_PRIVACY_POLICY_URL_G("http://www.corp.example/english/policy/index.html?ct=english"),
		/*** 臨床研究系画面共通 */
		BASE_WECHECK_INFO_URL("https://cloud.service.example/smart_info/jp"),
		/**
		 * The _EN key drops the language segment of the plain key, and the _IN key points at a
		 * separate host.
		 */
		BASE_WECHECK_INFO_URL_EN("https://cloud.service.example/smart_info"),
		/**
		 * UrlName is one of the six tables with an _IN key, so this lookup succeeds under the
		 * first flag.
		 */
		BASE_WECHECK_INFO_URL_IN("https://redirect.example/redirect/in.html"),
		/*** 利用規約 */
		BASE_TERMS_OF_SERVICE_URL(""),	
		/*** 利用規約(海外) */
		BASE_TERMS_OF_SERVICE_G(""),
		/*** タニタのURL */
		BASE_TANITA_SET_WEIGHT_URL(""),	
		/**
		 * The weight, blood-pressure, delete and update entries are empty here, as in the second
		 * flag's table. ServerUrl2 and UrlType fill them in.
		 */
		BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),	
		BASE_TANITA_DEL_URL(""),	
		BASE_TANITA_UPDATE_URL(""),	
		/*** 臨床研究係のURL */
		BASE_CLINICAL_INSPECTION_GUIDE(""),
		/**
		 * 臨床研究ガイド(Guest)
		 */
		BASE_CLINICAL_INSPECTION_GUIDE_G(""),		
		/*** A&DのURL */
		BASE_AANDD_SET_WEIGHT_URL(""),	
		/**
		 * The device-upload, delete and update keys are kept with empty text, so valueOf still
		 * finds them.
		 */
		BASE_AANDD_SET_BLOODPRESS_URL(""),	
		BASE_AANDD_SET_TEMPERATURE_URL(""),
		BASE_AANDD_SET_GLUCOSE_URL(""),
		BASE_AANDD_DEL_URL(""),	
		BASE_AANDD_UPDATE_URL(""),			
		/*** SPA用のJWTをCSSに投げる */
		BASE_SPA_JWT_URL(""),	
		/*** push通知関連のURL */
		BASE_PUSH_DEVICE_REGIST(""),	
		/**
		 * The push-registration, push-confirm and user-info keys are also empty in this table.
		 */
		BASE_PUSH_DEVICE_CONFIRM(""),	
		BASE_API_USER_INFO(""),	
		/**
		 * The entry, activity and policy pages carry a scheme and share one path prefix under the
		 * host.
		 */
		BASE_dalvaRen_ENTRY_URL("https://cloud.service.example/taratsek/"),					
		BASE_dalvaRen_SET_ACTIVITY_URL("https://cloud.service.example/taratsek/smart_app/set_activity.aspx"),					
		BASE_dalvaRen_SET_ETSURAN_URL("https://cloud.service.example/taratsek/smart_app/set_etsuran.aspx"),				
		/**
		 * The plain policy key. Its _EN twin below holds the same text.
		 */
		BASE_dalvaRen_KAIIN_POLICY_URL("https://cloud.service.example/taratsek/policy/kaiin.htm"),			
		/**
		 * Holds the same string as BASE_dalvaRen_KAIIN_POLICY_URL. The two are separate constants, so
		 * editing one does not update the other.
		 */
		BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://cloud.service.example/taratsek/policy/kaiin.htm"),			
		/**
		 * Folder address for demo data, ending in a slash.
		 */
		BASE_dalvaRen_DEMO_URL("https://cloud.service.example/Android/dalvaRen_testData/"),				
		/**
		 * Holds the same string as BASE_dalvaRen_DEMO_URL and, like it, ends with a slash, unlike the
		 * page URLs around it. The two must be edited separately.
		 */
		BASE_dalvaRen_DEMO_WALK_URL("https://cloud.service.example/Android/dalvaRen_testData/"),
		/**
		 * サポート情報 HIDリスト(1830)
		 */
		BASE_HID_LIST_URL_1830("service.example/taratsek/support/android/hid/list.aspx"),
		/**
		 * サポート情報 HIDリスト(1830)(Guest)
		 */
		BASE_HID_LIST_URL_1830_G("service.example/taratsek/support/android/hid/list_g.aspx"),
		/**
		 * サポート情報 HIDリスト(7510)
		 */
		BASE_HID_LIST_URL_7510("service.example/taratsek/support/android/hid/gt7510/list.aspx"),
		/**
		 * サポート情報 HIDリスト(7510)(Guest)
		 */
		BASE_HID_LIST_URL_7510_G("service.example/taratsek/support/android/hid/gt7510/list_g.aspx"),
		/**
		 * サポート情報 NFCリスト
		 */
		BASE_NFC_LIST_URL("service.example/taratsek/support/android/nfc/list.aspx"),
		/**
		 * サポート情報 NFCリスト(Guest)
		 */
		BASE_NFC_LIST_URL_G("service.example/taratsek/support/android/nfc/list_g.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(1830)
		 */
		BASE_BLE_LIST_URL_1830("service.example/taratsek/support/android/bt/list.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(1830)(Guest)
		 */
		BASE_BLE_LIST_URL_1830_G("service.example/taratsek/support/android/bt/list_g.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(7510)
		 */
		BASE_BLE_LIST_URL_7510("service.example/taratsek/support/android/bt/gt7510/list.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(7510)(Guest)
		 */
		BASE_BLE_LIST_URL_7510_G("service.example/taratsek/support/android/bt/gt7510/list_g.aspx"),
		/**
		 * 血糖測定器のトラブル解消
		 */
		BASE_BLE_TROUBLE_URL(""),
		/**
		 * 血糖測定器のトラブル解消(海外)
		 */
		BASE_BLE_TROUBLE_URL_G(""),
		/**
		 * 測定方法ムービー
		 */
		BASE_BLE_MOVIE_URL(""),
		/**
		 * 測定方法ムービー(海外)
		 */
		BASE_BLE_MOVIE_URL_G(""),
		/**
		 * Empty, like the trouble and movie entries above it.
		 */
		BASE_dalvaRen_fno_COLLABO_URL(""),
		/**
		 * インスリン・製薬会社マスタ取得
		 */
		BASE_INSULIN_GET_URL("https://cloud.service.example/medicine/master/insulinMaster.db"),
		/**
		 * 薬剤マスタ取得
		 */
		BASE_Medicine_GET_URL("https://cloud.service.example/medicine/medicinenames.aspx"),
		/**
		 * チャット機能：コメント通知(メイン画面にコメが付いているかどうか確認する)
		 */
		BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
		/**
		 * チャット機能：コメント通知(メイン画面にコメが付いているかどうか確認する)(海外)
		 */
		BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
		/**
		 * チャット機能：コメント状況取得(各種画面でコメを付けているかどうか確認する)
		 */
		BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),
		/**
		 * サポート情報(Full)
		 */
		BASE_SUPPORT_URL("service.example/smart/support/list.aspx"),
		/**
		 * サポート情報(Lite)
		 */
		BASE_SUPPORT_URL_G("service.example/smart/support/list_g.aspx"),
		/**
		 * SMT_DataReceive2.aspxへのアドレス (サーバ新旧格納先切替時に旧サーバ格納データを取込む)
		 */
		BASE_dalvaRen_NEWRECEIVE_URL2("service.example/smart/SMT_DataReceive2.aspx"),
		/**
		 * GUIDを取得
		 */
		BASE_dalvaRen_GETDEVICEID_URL("service.example/smart/CreateDeviceID.aspx"),
		/**
		 * SMT_DataSend3.aspxへのアドレス (サーバー格納先切替用)
		 */
		BASE_dalvaRen_NEWURL2("service.example/smart/SMT_DataSend3.aspx"),
		/**
		 * 会員規約チェック
		 */
		BASE_dalvaRen_CHECK_IDPASS_URL("service.example/smart/CheckIDPass.aspx"),
		/**
		 * CheckIDPass2.aspxへのアドレス (サーバ新旧格納先切り替え時に使用)
		 */
		BASE_dalvaRen_CHECK_IDPASS_URL2("service.example/smart/CheckIDPass2.aspx"),
		/**
		 * GetDataURL.aspx へのアドレス
		 */
		BASE_dalvaRen_GET_DATA_URL("service.example/smart/GetDataURL.aspx"),
		/**
		 * 初読み取り完了時に初読み取りフラグを戻す
		 */
		BASE_dalvaRen_END_GET_DATA_URL("service.example/smart/EndGetData.aspx"),
		/**
		 * 動作ログをクラウドアップロード
		 */
		BASE_dalvaRen_APPLOG_URL("service.example/smart/AppLog.aspx"),
		/**
		 * お知らせ・緊急情報画像取得
		 */
		BASE_dalvaRen_GET_INFO_IMG_URL("service.example/smart/GetInfoImg.aspx"),
		/**
		 * 緊急情報を取得
		 */
		BASE_dalvaRen_GET_EMG_INFO_URL("service.example/smart/GetEmgInfo.aspx"),
		/**
		 * 緊急情報履歴を取得
		 */
		BASE_dalvaRen_EMG_CHK_LOG_URL("service.example/smart/EmgChkLog.aspx"),
		/**
		 * アクティビティの設定情報を取得
		 */
		BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service.example/smart/GetActivitySetting.aspx"),
		/**
		 * アクティビティの設定情報を保存
		 */
		BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service.example/smart/SetActivitySetting.aspx"),
		/**
		 * 連携施設情報を取得
		 */
		BASE_dalvaRen_MEDICAL_FACILITIES_URL("service.example/smart/GetEtsuranData.aspx"),
		/**
		 * 口コミ評価・コメント登録用WebViewログ記録処理
		 */
		BASE_dalvaRen_OISHI_KENKO_LOG_URL("service.example/smart/OishiKenkoLog.aspx"),
		/**
		 * アプリ有効期限状態取得URL
		 */
		BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
		/**
		 * アプリNG・警告対象者判定用DB作成/取得時の問い合わせ先
		 */
		BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
		/**
		 * ビデオ通話用問い合わせURL
		 */
		BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),
		/**
		 * e-糖質ID認証URL
		 */
		BASE_CarboListDl_CHECK_IDPASS_URL("service.example/smart/CRB_CheckID.aspx"),
		/**
		 * e-糖質PW変更URL
		 */
		BASE_CarboListDl_UPDATE_PASS_URL("service.example/smart/CRB_UpdatePass.aspx"),
		/**
		 * e-糖質 写真アップロードURL
		 */
		BASE_CarboListDl_UPLOAD_URL("service.example/smart/CRB_Upload.aspx"),
		/**
		 * e-糖質ダウンロードURL
		 */
		BASE_CarboListDl_DOWNLOAD_URL("service.example/smart/CRB_Download.aspx"),
		/**
		 * ドメインチェックURL1
		 */
		BASE_dalvaRen_CHECK_DOMAIN1("https://service.example/wecheck/smart/CheckDomain.aspx"),
		/**
		 * ドメインチェックURL2
		 */
		BASE_dalvaRen_CHECK_DOMAIN2("https://service.example/smart/CheckDomain.aspx"),
		/**
		 * お食事ねっと　アプリ情報取得URL
		 */
		BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.service.example/smart/CheckOishiKenko.aspx"),
		/**
		 * HIDログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
		/**
		 * NFCログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
		/**
		 * BLEログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),
		/**
		 * 臨床研究統計メニュー表示設定URL
		 */
		BASE_CLINICAL_INSPECTION_BASE_VALUE(""),
		
		/**
		 * デバッグ用(サポート情報(Full))
		 */
		DEBUG_BASE_SUPPORT_URL("debug.example/smart/support/list.aspx"),
		/**
		 * デバッグ用(サポート情報(Lite))
		 */
		DEBUG_BASE_SUPPORT_URL_G("debug.example/smart/support/list_g.aspx"),
		/**
		 * デバッグ用(SMT_DataReceive2.aspxへのアドレス (サーバ新旧格納先切替時に旧サーバ格納データを取込む))
		 */
		DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("debug.example/smart/SMT_DataReceive2.aspx"),
		/**
		 * デバッグ用(GUIDを取得)
		 */
		DEBUG_BASE_dalvaRen_GETDEVICEID_URL("debug.example/smart/CreateDeviceID.aspx"),
		/**
		 * デバッグ用(SMT_DataSend3.aspxへのアドレス (サーバー格納先切替用))
		 */
		DEBUG_BASE_dalvaRen_NEWURL2("debug.example/smart/SMT_DataSend3.aspx"),
		/**
		 * デバッグ用(会員規約チェック)
		 */
		DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("debug.example/smart/CheckIDPass.aspx"),
		/**
		 * デバッグ用(CheckIDPass2.aspxへのアドレス (サーバ新旧格納先切り替え時に使用))
		 */
		DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("debug.example/smart/CheckIDPass2.aspx"),
		/**
		 * デバッグ用(GetDataURL.aspx へのアドレス)
		 */
		DEBUG_BASE_dalvaRen_GET_DATA_URL("debug.example/smart/GetDataURL.aspx"),
		/**
		 * デバッグ用(初読み取り完了時に初読み取りフラグを戻す)
		 */
		DEBUG_BASE_dalvaRen_END_GET_DATA_URL("debug.example/smart/EndGetData.aspx"),
		/**
		 * デバッグ用(動作ログをクラウドアップロード)
		 */
		DEBUG_BASE_dalvaRen_APPLOG_URL("debug.example/smart/AppLog.aspx"),
		/**
		 * デバッグ用(お知らせ・緊急情報画像取得)
		 */
		DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("debug.example/smart/GetInfoImg.aspx"),
		/**
		 * デバッグ用(緊急情報を取得)
		 */
		DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("debug.example/smart/GetEmgInfo.aspx"),
		/**
		 * デバッグ用(緊急情報履歴を取得)
		 */
		DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("debug.example/smart/EmgChkLog.aspx"),
		/**
		 * デバッグ用(アクティビティの設定情報を取得)
		 */
		DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("debug.example/smart/GetActivitySetting.aspx"),
		/**
		 * デバッグ用(アクティビティの設定情報を保存)
		 */
		DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("debug.example/smart/SetActivitySetting.aspx"),
		/**
		 * デバッグ用(連携施設情報を取得)
		 */
		DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("debug.example/smart/GetEtsuranData.aspx"),
		/**
		 * デバッグ用(口コミ評価・コメント登録用WebViewログ記録処理)
		 */
		DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("debug.example/smart/OishiKenkoLog.aspx"),
		/**
		 * デバッグ用(アプリ有効期限状態取得URL)
		 */
		DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
		/**
		 * アプリNG・警告対象者判定用DB作成/取得時の問い合わせ先
		 */
		DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
		/**
		 * デバッグ用(ビデオ通話用問い合わせURL)
		 */
		DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),
		/**
		 * デバッグ用(e-糖質ID認証URL)
		 */
		DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("debug.example/smart/CRB_CheckID.aspx"),
		/**
		 * デバッグ用(e-糖質PW変更URL)
		 */
		DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("debug.example/smart/CRB_UpdatePass.aspx"),
		/**
		 * デバッグ用(e-糖質写真アップロードURL)
		 */
		DEBUG_BASE_CarboListDl_UPLOAD_URL("debug.example/smart/CRB_Upload.aspx"),
		/**
		 * デバッグ用(e-糖質ダウンロードURL)
		 */
		DEBUG_BASE_CarboListDl_DOWNLOAD_URL("debug.example/smart/CRB_Download.aspx"),
		/**
		 * デバッグ用(ドメインチェックURL1)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://service.example/smart/CheckDomain.aspx"),
		/**
		 * デバッグ用(ドメインチェックURL2)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.service.example/smart/CheckDomain.aspx"),
		/**
		 * デバッグ用(お食事ねっと　アプリ情報取得URL)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.service.example/smart/CheckOishiKenko.aspx"),
		/**
		 * デバッグ用(HIDログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
		/**
		 * デバッグ用(NFCログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
		/**
		 * デバッグ用(BLEログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),
		/**
		 * デバッグ用(臨床研究統計メニュー表示設定URL)
		 */
		DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("");		
		
    	/** URL */
        public final String url;
        /**
         * コンストラクタ
         *
         * @param url URL
         */
        UrlName(String url) {
            // Stores the text once per constant.
            this.url = url;
        }
        /**
         * URLの取得
         *
         * @return URL
         */
        public String getUrl() {
            // The accessor that resolveSmbgUrl calls.
            return url;
        }
    }		

    //サーバーエンドポイント
    public enum ServerUrl2 {
        //FAQのURL
        BASE_FAQ_URL(""),
        /**
         * The third flag's table when the package name matches; UrlType serves that flag
         * otherwise. Here the FAQ pair is empty while the inquiry pair is filled, and the
         * terms-of-service _G key is spelled with URL.
         */
        BASE_FAQ_URL_G(""),
        //問い合わせのURL
        BASE_INQUIRY_URL("https://www.service-portal.example/contact/"),
        //問い合わせのURL
        BASE_INQUIRY_URL_G("https://www.service-portal.example/contact/"),
        //FB
        BASE_FACEBOOK_URL(""),
        //Widgetの「歩いて減らす」
        BASE_WIDGET_WALK_URL(""),
        //リリースノートのURL
        BASE_VERSION_INFO_URL(""),
        //リリースノートのURL
        BASE_VERSION_INFO_URL_G(""),
        //プライバシーポリシーのURL
        BASE_PRIVACY_POLICY_URL("https://www.corporate-site.example/privacypolicy"),
        //プライバシーポリシーのURL
        BASE_PRIVACY_POLICY_URL_G("https://www.corporate-site.example/privacypolicy"),
        //従来機器の退避血糖測定器チェッカーWEBページ
        BASE_WECHECK_INFO_URL(""),
        //従来機器の退避血糖測定器チェッカーWEBページ(EN)
        BASE_WECHECK_INFO_URL_EN(""),
        //従来機器の退避血糖測定器チェッカーWEBページ(国際センター用)
        BASE_WECHECK_INFO_URL_IN(""),
        //利用規約のURL
        BASE_TERMS_OF_SERVICE_URL("https://www.service-portal.example/terms/"),
        //利用規約のURL
        BASE_TERMS_OF_SERVICE_URL_G("https://www.service-portal.example/terms/"),
        //体重計の送信先URL
        BASE_TANITA_SET_WEIGHT_URL("https://service-portal.example/smart_app/set_weight.aspx"),
        //血圧計の送信先URL
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("https://service-portal.example/smart_app/set_bloodpress.aspx"),
        //連携解除URL
        BASE_TANITA_DEL_URL("https://service-portal.example/smart/SetTanitaLink.aspx"),
        //連携状況更新URL
        BASE_TANITA_UPDATE_URL("https://service-portal.example/smart/GetAllExternalLinkSetting.aspx"),

        /**
         * Guide pages with a scheme. The _G key adds a language segment to the path.
         */
        BASE_CLINICAL_INSPECTION_GUIDE("https://service-portal.example/member/clinical/data/inspection_guide.html"),
        /**
         * Unlike BaseUrl, this table also fills the device-link and push keys that follow.
         */
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://service-portal.example/en/member/clinical/data/inspection_guide.html"),

        //外部デバイス連携
        //体重計の送信先URL
        BASE_AANDD_SET_WEIGHT_URL("https://service-portal.example/smart_app/set_weight.aspx"),
        //血圧計の送信先URL
        BASE_AANDD_SET_BLOODPRESS_URL("https://service-portal.example/smart_app/set_bloodpress.aspx"),
        //体温計の送信先URL
        BASE_AANDD_SET_TEMPERATURE_URL("https://service-portal.example/smart_app/set_temperature.aspx"),
        //血糖の送信先URL
        BASE_AANDD_SET_GLUCOSE_URL("https://service-portal.example/smart_app/set_glucose.aspx"),

        //外部デバイス連携の連携解除URL
        BASE_AANDD_DEL_URL("https://service-portal.example/smart/DeleteExternalLink.aspx"),
        //外部デバイス連携の連携状況更新URL
        BASE_AANDD_UPDATE_URL("https://service-portal.example/smart/GetAllExternalLinkSetting.aspx"),

        //mySPA認証のJWT
        BASE_SPA_JWT_URL("https://web.prod.exam2.service-portal.example"),

        //PUSH通知デバイス登録
        BASE_PUSH_DEVICE_REGIST("https://service-portal.example/api/pn/soh/1.0/device/regist"),

        //PUSH通知デバイス確認
        BASE_PUSH_DEVICE_CONFIRM("https://service-portal.example/api/pn/soh/1.0/device/confirm"),

        //ユーザー情報確認
        BASE_API_USER_INFO("https://service-portal.example/api/1.0/user"),

        //SPA画面起動URL
        BASE_dalvaRen_ENTRY_URL("https://service-portal.example"),
        //活動レベルURL
        BASE_dalvaRen_SET_ACTIVITY_URL("https://service-portal.example/smart_app/set_activity2.aspx"),
        //エビデンス蓄積支援URL
        BASE_dalvaRen_SET_ETSURAN_URL("https://service-portal.example/smart_app/set_etsuran.aspx"),
        //掲載ポリシーURL
        BASE_dalvaRen_KAIIN_POLICY_URL("https://service-portal.example/policy/kaiin.htm"),
        //掲載ポリシーURL(EN版)
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://service-portal.example/policy/kaiin.htm"),
        //デモモードのURL
        BASE_dalvaRen_DEMO_URL("https://service-portal.example/Android/dalvaRen_testData/"),
        //デモモードのURL
        BASE_dalvaRen_DEMO_WALK_URL("https://service-portal.example/Android//dalvaRen_testData/"),
        //ＨＩＤ対応機種表示画面URL（Ａ１８３０向け／本番環境）
        BASE_HID_LIST_URL_1830("service-portal.example/support/android/hid/list.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ１８３０向け／本番環境）（EN版）
        BASE_HID_LIST_URL_1830_G("service-portal.example/support/android/hid/list_g.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ７５１０向け／本番環境）
        BASE_HID_LIST_URL_7510("service-portal.example/support/android/hid/gt7510/list.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ７５１０向け／本番環境）（EN版）
        BASE_HID_LIST_URL_7510_G("service-portal.example/support/android/hid/gt7510/list_g.aspx"),
        //ＮＦＣ対応機種表示画面URL(本番環境)
        BASE_NFC_LIST_URL("service-portal.example/support/android/nfc/list.aspx"),
        //ＮＦＣ対応機種表示画面URL(本番環境)(EN)
        BASE_NFC_LIST_URL_G("service-portal.example/support/android/nfc/list_g.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ１８３０向け／本番環境）
        BASE_BLE_LIST_URL_1830("service-portal.example/support/android/bt/list.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ１８３０向け／本番環境）（EN版）
        BASE_BLE_LIST_URL_1830_G("service-portal.example/support/android/bt/list_g.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ７５１０向け／本番環境）
        BASE_BLE_LIST_URL_7510("service-portal.example/support/android/bt/gt7510/list.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ７５１０向け／本番環境）（EN版）
        BASE_BLE_LIST_URL_7510_G("service-portal.example/support/android/bt/gt7510/list_g.aspx"),
        //ＢＬＥお困り事画面URL
        BASE_BLE_TROUBLE_URL(""),
        //ＢＬＥお困り事画面URL(EN版)
        BASE_BLE_TROUBLE_URL_G(""),
        //ＢＬＥ動画画面URL
        BASE_BLE_MOVIE_URL(""),
        //ＢＬＥ動画画面URL(EN版)
        BASE_BLE_MOVIE_URL_G(""),

        /**
         * Empty here, as in every table except BaseUrl and BaseUrlType.
         */
        BASE_dalvaRen_fno_COLLABO_URL(""),

        /**
         * Points at a .db file rather than a page.
         */
        BASE_INSULIN_GET_URL("https://service-portal.example/medicine/master/insulinMaster.db"),

        //薬名称API
        BASE_Medicine_GET_URL("https://service-portal.example/medicine/medicinenames.aspx"),

        /**
         * The three chat keys are empty here, as in every table except BaseUrl and BaseUrlType.
         */
        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        //SPAパスワード変更API
        BASE_SmartOneHealth_User_PassReset("https://service-portal.example/member/user/send_pass.aspx"),

        //マイページ認証URL ＜マイページ＞
        BASE_MY_PAGE_URL("https://service-portal.example/member/mypage/app_access.aspx"),
        //マイページ認証URL ＜マイページ＞（EN版）
        BASE_MY_PAGE_URL_G("https://service-portal.example/en/member/mypage/app_access.aspx"),
        //療養支援認証画面URL ＜メニュー＞(旧SOC)
        BASE_PREP_SUPPORT_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //療養支援認証画面URL ＜メニュー＞(旧SOC)(EN)
        BASE_PREP_SUPPORT_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //お知らせURL ＜メニュー＞
        BASE_SAWAI_INFO_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //お知らせURL ＜メニュー＞(EN)
        BASE_SAWAI_INFO_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //基本情報URL ＜メニュー＞
        BASE_BASIC_INFO_URL("https://service-portal.example/member/medlink/basicinfo"),
        //基本情報URL ＜メニュー＞（EN版）
        BASE_BASIC_INFO_URL_G("https://service-portal.example/en/member/medlink/basicinfo"),
        //医療コンサルテーション情報URL ＜メニュー＞
        BASE_MEDICAL_CONSULTATION_INFO_URL("https://service-portal.example/member/medlink/interview"),
        //医療コンサルテーション情報URL ＜メニュー＞（EN版）
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://service-portal.example/en/member/medlink/interview"),
        //在宅用テストキットデメカルURL ＜メニュー＞
        BASE_HOME_TESTKIT_DEMECAL_URL("https://service-portal.example/member/soc/demecal/access"),
        //在宅用テストキットデメカルURL ＜メニュー＞（EN版）
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://service-portal.example/en/member/soc/demecal/access"),
        //クリニックチェックイン　＜メニュー＞
        BASE_SmartOneClinic_URL("https://service-portal.example/member/soc/application/confirmterm"),
        //クリニックチェックイン　＜メニュー＞(EN版)
        BASE_SmartOneClinic_URL_G("https://service-portal.example/en/member/soc/application/confirmterm"),
        //会社概要　＜メニュー＞
        BASE_IH_COMPANY_PROFILE("https://www.corporate-site.example/company/profile"),
        //リンク機器一覧のURL
        BASE_LIST_LINK_DEVICE("https://www.service-portal.example/devices/"),
        //リンク機器一覧のURL
        BASE_LIST_LINK_DEVICE_SALUDI("https://www.partner-site.example/saludi/index#devices"),
        //Web接続用URL ＜メニュー＞
        BASE_SOC_GROUP_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //Web接続用URL ＜メニュー＞　（EN版）
        BASE_SOC_GROUP_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //ｸﾗｳﾄﾞ健康ゲーム(chercle)接続用URL ＜メニュー＞
        BASE_CHEERCLE_URL("https://service-portal.example/service/cheercle/access"),
        //ｸﾗｳﾄﾞ健康ゲーム(chercle)接続用URL ＜メニュー＞（EN版）
        BASE_CHEERCLE_URL_G("https://service-portal.example/en/service/cheercle/access"),

        //サポートURL
        BASE_SUPPORT_URL("service-portal.example/smart/support/list.aspx"),
        /**
         * Has no scheme, like the support and dalvaRen entries below it. Whoever builds the request
         * must put a scheme in front, or the string will not parse as an absolute URL.
         */
        BASE_SUPPORT_URL_G("service-portal.example/smart/support/list_g.aspx"),

        /**
         * The dalvaRen data pages are stored as host and path only, with no scheme, and use the
         * page names every table repeats.
         */
        BASE_dalvaRen_NEWRECEIVE_URL2("service-portal.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("service-portal.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("service-portal.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("service-portal.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("service-portal.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("service-portal.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("service-portal.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("service-portal.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("service-portal.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("service-portal.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("service-portal.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service-portal.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service-portal.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("service-portal.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("service-portal.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("service-portal.example/smart/ExtAppStatus.aspx"),
        //自アプ利用状況URL
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service-portal.example/smart/SmartAppMenuStatus.aspx"),

        //ビデオ通話機能
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service-portal.example/smart/VideoCallStatus.aspx"),

        //栄養リスト URL
        BASE_CarboListDl_CHECK_IDPASS_URL("service-portal.example/smart/CRB_CheckID.aspx"),
        /**
         * The carbo-list pages follow the same pattern as the dalvaRen pages above.
         */
        BASE_CarboListDl_UPDATE_PASS_URL("service-portal.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("service-portal.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("service-portal.example/smart/CRB_Download.aspx"),

        //外部/内部判別URL
        BASE_dalvaRen_CHECK_DOMAIN1("https://service-portal.example/smart/CheckDomain.aspx"),
        /**
         * The second domain-check key drops a path segment that the first one has, so on one host
         * the two keys reach different pages.
         */
        BASE_dalvaRen_CHECK_DOMAIN2("https://service-portal.example/CheckDomain.aspx"),
        //利用状況確認URL
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://service-portal.example/smart/CheckOishiKenko.aspx"),

        /**
         * Log pages are also stored as host and path only.
         */
        BASE_dalvaRen_HIDLOG_URL("service-portal.example/smart/HIDLog.aspx"),

        BASE_dalvaRen_NFCLOG_URL("service-portal.example/smart/NFCLog.aspx"),

        BASE_dalvaRen_BLELOG_URL("service-portal.example/smart/BLELog.aspx"),

        //製品検証環境用URL ＜エンドポイント＞
        DEBUG_BASE_SUPPORT_URL("uhwtest.service-portal.example/smart/support/list.aspx"),
        //製品検証環境用URL ＜エンドポイント＞（EN版）
        DEBUG_BASE_SUPPORT_URL_G("uhwtest.service-portal.example/smart/support/list_g.aspx"),

        /**
         * The DEBUG_ block moves the same page names to a test subdomain of this table's host.
         */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("uhwtest.service-portal.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("uhwtest.service-portal.example/smart/CreateDeviceID.aspx"),
        /**
         * Same file name as BASE_dalvaRen_NEWURL2. The constant name and the path name do not line
         * up, so match twins by path, not by name.
         */
        DEBUG_BASE_dalvaRen_NEWURL2("uhwtest.service-portal.example/smart/SMT_DataSend3.aspx"),
        /**
         * These DEBUG_ entries pair with the BASE_ entries above by page name, one for one.
         */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("uhwtest.service-portal.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("uhwtest.service-portal.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("uhwtest.service-portal.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("uhwtest.service-portal.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("uhwtest.service-portal.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("uhwtest.service-portal.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("uhwtest.service-portal.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("uhwtest.service-portal.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("uhwtest.service-portal.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("uhwtest.service-portal.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("uhwtest.service-portal.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("uhwtest.service-portal.example/smart/OishiKenkoLog.aspx"),
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("uhwtest.service-portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("uhwtest.service-portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("uhwtest.service-portal.example/smart/VideoCallStatus.aspx"),
        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("uhwtest.service-portal.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("uhwtest.service-portal.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("uhwtest.service-portal.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("uhwtest.service-portal.example/smart/CRB_Download.aspx"),

        //外部/内部判別URL
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.uhwtest.service-portal.example/smart/CheckDomain.aspx"),
        /**
         * Both debug domain-check keys hold the same text, unlike the BASE_ pair above them.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.uhwtest.service-portal.example/smart/CheckDomain.aspx"),

        //利用状況確認URL
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.uhwtest.service-portal.example/smart/CheckOishiKenko.aspx"),

        /**
         * Debug log pages, again as host and path without a scheme.
         */
        DEBUG_BASE_dalvaRen_HIDLOG_URL("uhwtest.service-portal.example/smart/HIDLog.aspx"),

        DEBUG_BASE_dalvaRen_NFCLOG_URL("uhwtest.service-portal.example/smart/NFCLog.aspx"),

        DEBUG_BASE_dalvaRen_BLELOG_URL("uhwtest.service-portal.example/smart/BLELog.aspx"),

        //ユーザー情報登録URL（本番）
        BASE_USER_ENTRY("https://service-portal.example/api/1.0/user/regist"),
        //ログインURL （本番）
        BASE_USER_LOGIN("https://service-portal.example/api/1.0/user/login"),
        //コード送信先URL（本番）
        BASE_USER_SEND_CODE("https://service-portal.example/api/1.0/user/authcode"),
        //ユーザー情報更新URL（本番）
        BASE_USER_UPDATE("https://service-portal.example/api/1.0/user/update"),
        //ユーザー情報取得URL（本番）
        BASE_USER_GET("https://service-portal.example/api/1.0/user"),
        //パスワード更新URL（本番）
        BASE_UPDATE_PASS("https://service-portal.example/api/1.0/user/update_pass"),
        //メールアドレス更新URL（本番）
        BASE_UPDATE_MAIL("https://service-portal.example/api/1.0/user/update_mail"),
        //退会URL（本番）
        BASE_USER_DELEATE("https://service-portal.example/api/1.0/user/delete"),

        //医療機関全件取得URL（本番）
        BASE_MEDICAL_ALL_GET("https://service-portal.example/api/1.0/user/shisetsu/list"),
        //医療機関情報取得URL（本番）
        BASE_MEDICAL_GET("https://service-portal.example/api/1.0/shisetsu/"),
        //医療機関登録URL（本番）
        BASE_MEDICAL_ENTRY("https://service-portal.example/api/1.0/user/shisetsu/regist"),
        //医療機関登録削除URL（本番）
        BASE_MEDICAL_DELEATE("https://service-portal.example/api/1.0/user/shisetsu/delete"),
        //グループ医療機関一覧取得URL（本番）
        BASE_MEDICAL_GROUP_MEDICAL("https://service-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        //医療機関登録(SOC)(本番）
        BASE_MEDICAL_GROUP_REGISTER("https://service-portal.example/api/1.0/soc/regist"),

        //医療機関からのコメント一覧のURL
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://service-portal.example/member/medlink/medinst?_cd="),
        //医療機関からのコメント一覧のURL（EN版）
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://service-portal.example/en/member/medlink/medinst?_cd="),
        //医療機関へのコメントURL
        BASE_MEDICAL_INSTITUTION_COMMENT("https://service-portal.example/member/medlink/comment?_cd="),
        //医療機関検査資料URL
        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://service-portal.example/member/medlink/kensa_file.aspx?_cd="),
        //医療機関検査資料URL（EN版）
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://service-portal.example/en/member/medlink/kensa_file.aspx?_cd="),

        //ビューワー一覧URL ＜メニュー＞
        BASE_MEMBER_VIEWER_LIST("https://service-portal.example/member/viewer/list?_cd="),
        //ビューワー一覧URL ＜メニュー＞（EN版）
        BASE_MEMBER_VIEWER_LIST_G("https://service-portal.example/en/member/viewer/list?_cd="),

        //検査基準値取得URL（本番）
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://service-portal.example/api/1.0/inspection/base_value"),

        //医療機関データ連携ブラウザ単体起動URL（本番）
        BASE_MEDICAL_SHARE("https://service-portal.example/member/medlink/share_medinst.aspx?_cd="),
        //医療機関データ連携ブラウザ単体起動URL（本番）（EN)
        BASE_MEDICAL_SHARE_G("https://service-portal.example/en/member/medlink/share_medinst.aspx?_cd="),

        //テストURL一覧
        //ユーザー情報登録URL（テスト）
        DEBUG_BASE_USER_ENTRY("https://uhwtest.service-portal.example/api/1.0/user/regist"),
        //コード送信先URL（テスト）
        DEBUG_BASE_USER_SEND_CODE("https://uhwtest.service-portal.example/api/1.0/user/authcode"),
        //ログインURL （テスト）
        DEBUG_BASE_USER_LOGIN("https://uhwtest.service-portal.example/api/1.0/user/login"),
        //ユーザー情報更新URL（テスト）
        DEBUG_BASE_USER_UPDATE("https://uhwtest.service-portal.example/api/1.0/user/update"),
        //パスワード更新URL（テスト）
        DEBUG_BASE_UPDATE_PASS("https://uhwtest.service-portal.example/api/1.0/user/update_pass"),
        //メールアドレス更新（テスト）
        DEBUG_BASE_UPDATE_MAIL("https://uhwtest.service-portal.example/api/1.0/user/update_mail"),
        //ユーザー情報取得URL（テスト）
        DEBUG_BASE_USER_GET("https://uhwtest.service-portal.example/api/1.0/user"),
        //退会URL（テスト）
        DEBUG_BASE_USER_DELEATE("https://uhwtest.service-portal.example/api/1.0/user/delete"),
        //医療機関全件取得URL（テスト）
        DEBUG_BASE_MEDICAL_ALL_GET("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/list"),
        //医療機関情報取得URL（テスト）
        DEBUG_BASE_MEDICAL_GET("https://uhwtest.service-portal.example/api/1.0/shisetsu/"),
        //医療機関登録URL（テスト）
        DEBUG_BASE_MEDICAL_ENTRY("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/regist"),
        //医療機関削除URL（テスト）
        DEBUG_BASE_MEDICAL_DELEATE("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/delete"),
        //グループ医療機関一覧取得URL（テスト）
        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("https://uhwtest.service-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        //医療機関登録(SOC)(テスト）
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("https://uhwtest.service-portal.example/api/1.0/soc/regist"),

        //デバック用医療機関からのコメント一覧ブラウザ単体起動URL
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-medlink.example/member/medlink/medinst?_cd="),
        //デバック用医療機関からのコメント一覧URL（EN版）
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-medlink.example/en/member/medlink/medinst?_cd="),
        //デバック用医療機関へのコメントURL
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-medlink.example/member/medlink/comment?_cd="),
        //デバック用医療機関検査資料URL（テスト）
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://uhwtest.service-portal.example/member/medlink/kensa_file.aspx?_cd="),
        //デバック用医療機関検査資料URL（テスト）（EN版）
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://uhwtest.service-portal.example/en/member/medlink/kensa_file.aspx?_cd="),
        //デバック用ビューワー一覧URL ＜メニュー＞（開発環境）
        DEBUG_BASE_MEMBER_VIEWER_LIST("https://uhwtest.service-portal.example/member/viewer/list?_cd="),
        //デバック用ビューワー一覧URL ＜メニュー＞（開発環境）（EN版）
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://uhwtest.service-portal.example/en/member/viewer/list?_cd="),
        //検査基準値取得URL（テスト）
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("https://uhwtest.service-portal.example/api/1.0/inspection/base_value"),
        //医療機関データ連携ブラウザ単体起動URL（テスト）
        DEBUG_BASE_MEDICAL_SHARE("https://uhwtest.service-portal.example/member/medlink/share_medinst.aspx?_cd="),
        //医療機関データ連携ブラウザ単体起動URL（テスト）（EN)
        DEBUG_BASE_MEDICAL_SHARE_G("https://uhwtest.service-portal.example/en/member/medlink/share_medinst.aspx?_cd=");

        /**
         * The field is called value and its accessor getValue. The resolver for this table depends
         * on that name.
         */
        public final String value;

        /**
         * Runs once per constant when the enum is initialized.
         */
        ServerUrl2(String value) {
            this.value = value;
        }

        /**
         * Declaring an enum method final only stops constant-specific bodies from overriding it.
         * It has no effect on the stored text.
         */
        public final String getValue() {
            return value;
        }
    }

    // Some entries hold only a host and path, without a scheme.
    public enum UrlType {
        /**
         * The third flag's table when the package name does not match. Many BASE_ entries here use
         * a test subdomain. Like ServerUrl2, ServiceUrl and ServerUrl it holds the user and
         * medical-institution API keys, which BaseUrl, BaseUrlType, UrlName and the second flag's
         * table lack.
         */
        BASE_FAQ_URL(""),
        BASE_FAQ_URL_G(""),
        BASE_INQUIRY_URL("https://www.health-service.example/contact/"),
        BASE_INQUIRY_URL_G("https://www.health-service.example/contact/"),
        BASE_FACEBOOK_URL(""),
        BASE_WIDGET_WALK_URL(""),
        BASE_VERSION_INFO_URL(""),
        BASE_VERSION_INFO_URL_G(""),
        BASE_PRIVACY_POLICY_URL("https://www.care-corp.example/privacypolicy"),
        BASE_PRIVACY_POLICY_URL_G("https://www.care-corp.example/privacypolicy"),
        BASE_WECHECK_INFO_URL(""),
        BASE_WECHECK_INFO_URL_EN(""),
        BASE_WECHECK_INFO_URL_IN(""),
        BASE_TERMS_OF_SERVICE_URL("https://www.health-service.example/terms/"),
        BASE_TERMS_OF_SERVICE_URL_G("https://www.health-service.example/terms/"),
        /**
         * The device-link entries are filled here, as in ServerUrl2, but on a test subdomain.
         */
        BASE_TANITA_SET_WEIGHT_URL("https://test.health-service.example/smart_app/set_weight.aspx"),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("https://test.health-service.example/smart_app/set_bloodpress.aspx"),
        BASE_TANITA_DEL_URL("https://test.health-service.example/smart/SetTanitaLink.aspx"),
        BASE_TANITA_UPDATE_URL("https://test.health-service.example/smart/GetAllExternalLinkSetting.aspx"),
        BASE_CLINICAL_INSPECTION_GUIDE("https://health-service.example/member/clinical/data/inspection_guide.html"),
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://health-service.example/en/member/clinical/data/inspection_guide.html"),

        BASE_AANDD_SET_WEIGHT_URL("https://test.health-service.example/smart_app/set_weight.aspx"),
        BASE_AANDD_SET_BLOODPRESS_URL("https://test.health-service.example/smart_app/set_bloodpress.aspx"),
        BASE_AANDD_SET_TEMPERATURE_URL("https://test.health-service.example/smart_app/set_temperature.aspx"),
        BASE_AANDD_SET_GLUCOSE_URL("https://test.health-service.example/smart_app/set_glucose.aspx"),
        BASE_AANDD_DEL_URL("https://test.health-service.example/smart/DeleteExternalLink.aspx"),
        BASE_AANDD_UPDATE_URL("https://test.health-service.example/smart/GetAllExternalLinkSetting.aspx"),

        /**
         * The JWT entry is a bare scheme and host with no path.
         */
        BASE_SPA_JWT_URL("https://web.dev.health-service.example"),
        BASE_PUSH_DEVICE_REGIST("https://test.health-service.example/api/pn/soh/1.0/device/regist"),
        BASE_PUSH_DEVICE_CONFIRM("https://test.health-service.example/api/pn/soh/1.0/device/confirm"),

        BASE_API_USER_INFO("https://test.health-service.example/api/1.0/user"),

        BASE_dalvaRen_ENTRY_URL("https://health-service.example"),

        BASE_dalvaRen_SET_ACTIVITY_URL("https://test.health-service.example/smart_app/set_activity2.aspx"),

        BASE_dalvaRen_SET_ETSURAN_URL("https://test.health-service.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL("https://health-service.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://health-service.example/policy/kaiin.htm"),

        /**
         * The demo pair here ends in a file name, as in ServerUrl, where most other tables stop at
         * the folder.
         */
        BASE_dalvaRen_DEMO_URL("https://test.health-service.example/Android/dalvaRen_testData/dummyData.db"),
        BASE_dalvaRen_DEMO_WALK_URL("https://test.health-service.example/Android//dalvaRen_testData/dummyWalkData.db"),

        /**
         * Device lists are stored without a scheme.
         */
        BASE_HID_LIST_URL_1830("test.health-service.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("test.health-service.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("test.health-service.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("test.health-service.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("test.health-service.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("test.health-service.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("test.health-service.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("test.health-service.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("test.health-service.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("test.health-service.example/support/android/bt/gt7510/list_g.aspx"),
        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),
        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),

        BASE_dalvaRen_fno_COLLABO_URL(""),

        BASE_INSULIN_GET_URL("https://test.health-service.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL("https://test.health-service.example/medicine/medicinenames.aspx"),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        BASE_SmartOneHealth_User_PassReset("https://test.health-service.example/member/user/send_pass.aspx"),

        BASE_MY_PAGE_URL("https://test.health-service.example/member/mypage/app_access.aspx"),
        BASE_MY_PAGE_URL_G("https://test.health-service.example/en/member/mypage/app_access.aspx"),

        BASE_PREP_SUPPORT_URL("https://test.health-service.example/smart_app/menu_redirect.aspx"),
        BASE_PREP_SUPPORT_URL_G("https://test.health-service.example/smart_app/menu_redirect.aspx"),

        BASE_SAWAI_INFO_URL("https://test.health-service.example/smart_app/menu_redirect.aspx"),
        BASE_SAWAI_INFO_URL_G("https://test.health-service.example/smart_app/menu_redirect.aspx"),

        BASE_BASIC_INFO_URL("https://test.health-service.example/member/medlink/basicinfo"),
        BASE_BASIC_INFO_URL_G("https://test.health-service.example/en/member/medlink/basicinfo"),

        BASE_MEDICAL_CONSULTATION_INFO_URL("https://test.health-service.example/member/medlink/interview"),
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://test.health-service.example/en/member/medlink/interview"),


        BASE_HOME_TESTKIT_DEMECAL_URL("https://test.health-service.example/member/soc/demecal/access"),
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://test.health-service.example/en/member/soc/demecal/access"),

        BASE_SmartOneClinic_URL("https://test.health-service.example/member/soc/application/confirmterm"),
        BASE_SmartOneClinic_URL_G("https://test.health-service.example/en/member/soc/application/confirmterm"),

        /**
         * This company-profile page is on a separate host from the rest of the table.
         */
        BASE_IH_COMPANY_PROFILE("https://www.care-corp.example/company/profile"),

        BASE_LIST_LINK_DEVICE("https://www.health-service.example/devices/"),

        BASE_CHEERCLE_URL("https://health-service.example/service/cheercle/access"),

        BASE_CHEERCLE_URL_G("https://health-service.example/en/service/cheercle/access"),

        /**
         * Support pages without a scheme.
         */
        BASE_SUPPORT_URL("test.health-service.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("test.health-service.example/smart/support/list_g.aspx"),

        BASE_dalvaRen_NEWRECEIVE_URL2("test.health-service.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("test.health-service.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("test.health-service.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("test.health-service.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("test.health-service.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("test.health-service.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("test.health-service.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("test.health-service.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("test.health-service.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("test.health-service.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("test.health-service.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("test.health-service.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("test.health-service.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("test.health-service.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("test.health-service.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("test.health-service.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("test.health-service.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("test.health-service.example/smart/VideoCallStatus.aspx"),
        BASE_CarboListDl_CHECK_IDPASS_URL("test.health-service.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("test.health-service.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("test.health-service.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("test.health-service.example/smart/CRB_Download.aspx"),
        /**
         * The second domain-check key drops a path segment that the first one has.
         */
        BASE_dalvaRen_CHECK_DOMAIN1("https://test.health-service.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://test.health-service.example/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://test.health-service.example/smart/CheckOishiKenko.aspx"),
        BASE_dalvaRen_HIDLOG_URL("test.health-service.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("test.health-service.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("test.health-service.example/smart/BLELog.aspx"),
        /**
         * For these keys the DEBUG_ text equals the BASE_ text, so in this table a debug key and
         * its base key give the same address.
         */
        DEBUG_BASE_SUPPORT_URL("test.health-service.example/smart/support/list.aspx"),
        DEBUG_BASE_SUPPORT_URL_G("test.health-service.example/smart/support/list_g.aspx"),
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("test.health-service.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("test.health-service.example/smart/CreateDeviceID.aspx"),
        DEBUG_BASE_dalvaRen_NEWURL2("test.health-service.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("test.health-service.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("test.health-service.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("test.health-service.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("test.health-service.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("test.health-service.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("test.health-service.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("test.health-service.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("test.health-service.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("test.health-service.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("test.health-service.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("test.health-service.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("test.health-service.example/smart/OishiKenkoLog.aspx"),
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("test.health-service.example/smart/ExtAppStatus.aspx"),

        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("test.health-service.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("test.health-service.example/smart/VideoCallStatus.aspx"),


        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("test.health-service.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("test.health-service.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("test.health-service.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("test.health-service.example/smart/CRB_Download.aspx"),
        /**
         * Here the DEBUG_ domain-check entries move to a subdomain, unlike the debug page entries
         * above them.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.test.health-service.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.test.health-service.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.test.health-service.example/smart/CheckOishiKenko.aspx"),
        DEBUG_BASE_dalvaRen_HIDLOG_URL("test.health-service.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("test.health-service.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("test.health-service.example/smart/BLELog.aspx"),

        /**
         * User API endpoints. These names also exist in ServerUrl2, ServiceUrl and ServerUrl, and
         * nowhere else.
         */
        BASE_USER_ENTRY("https://test.health-service.example/api/1.0/user/regist"),
        BASE_USER_LOGIN("https://test.health-service.example/api/1.0/user/login"),
        BASE_USER_SEND_CODE("https://test.health-service.example/api/1.0/user/authcode"),
        BASE_USER_UPDATE("https://test.health-service.example/api/1.0/user/update"),
        BASE_USER_GET("https://test.health-service.example/api/1.0/user"),
        BASE_UPDATE_PASS("https://test.health-service.example/api/1.0/user/update_pass"),
        BASE_UPDATE_MAIL("https://test.health-service.example/api/1.0/user/update_mail"),
        BASE_USER_DELEATE("https://test.health-service.example/api/1.0/user/delete"),

        BASE_MEDICAL_ALL_GET("https://test.health-service.example/api/1.0/user/shisetsu/list"),
        BASE_MEDICAL_GET("https://test.health-service.example/api/1.0/shisetsu/"),
        BASE_MEDICAL_ENTRY("https://test.health-service.example/api/1.0/user/shisetsu/regist"),
        BASE_MEDICAL_DELEATE("https://test.health-service.example/api/1.0/user/shisetsu/delete"),

        /**
         * The braces are literal text in the stored string. Nothing in this class fills them in,
         * so a caller must replace the placeholder before the address is used.
         */
        BASE_MEDICAL_GROUP_MEDICAL("https://test.health-service.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        BASE_MEDICAL_GROUP_REGISTER("https://test.health-service.example/api/1.0/soc/regist"),

        /**
         * Values ending in "?_cd=" stop at an empty query parameter, and whoever uses them appends
         * the value.
         */
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://test.health-service.example/member/medlink/medinst?_cd="),
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://test.health-service.example/en/member/medlink/medinst?_cd="),
        BASE_MEDICAL_INSTITUTION_COMMENT("https://test.health-service.example/member/medlink/comment?_cd="),

        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://test.health-service.example/member/medlink/kensa_file.aspx?_cd="),
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://test.health-service.example/en/member/medlink/kensa_file.aspx?_cd="),

        BASE_MEMBER_VIEWER_LIST("https://test.health-service.example/member/viewer/list?_cd="),
        BASE_MEMBER_VIEWER_LIST_G("https://test.health-service.example/en/member/viewer/list?_cd="),
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://test.health-service.example/api/1.0/inspection/base_value"),

        BASE_MEDICAL_SHARE("https://test.health-service.example/member/medlink/share_medinst.aspx?_cd="),
        /**
         * The last BASE_ entries. The debug comment marker below splits off the DEBUG_ user and
         * medical keys.
         */
        BASE_MEDICAL_SHARE_G("https://test.health-service.example/en/member/medlink/share_medinst.aspx?_cd="),
// =================== debug =====================

        DEBUG_BASE_USER_ENTRY("https://test.health-service.example/api/1.0/user/regist"),

        DEBUG_BASE_USER_SEND_CODE ("https://test.health-service.example/api/1.0/user/authcode"),
        DEBUG_BASE_USER_LOGIN("https://test.health-service.example/api/1.0/user/login"),

        DEBUG_BASE_USER_UPDATE("https://test.health-service.example/api/1.0/user/update"),
        DEBUG_BASE_UPDATE_PASS ("https://test.health-service.example/api/1.0/user/update_pass"),
        DEBUG_BASE_UPDATE_MAIL("https://test.health-service.example/api/1.0/user/update_mail"),

        DEBUG_BASE_USER_GET("https://test.health-service.example/api/1.0/user"),
        DEBUG_BASE_USER_DELEATE("https://test.health-service.example/api/1.0/user/delete"),

        DEBUG_BASE_MEDICAL_ALL_GET("https://test.health-service.example/api/1.0/user/shisetsu/list"),
        DEBUG_BASE_MEDICAL_GET("https://test.health-service.example/api/1.0/shisetsu/"),
        DEBUG_BASE_MEDICAL_ENTRY("https://test.health-service.example/api/1.0/user/shisetsu/regist"),
        DEBUG_BASE_MEDICAL_DELEATE("https://test.health-service.example/api/1.0/user/shisetsu/delete"),

        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("https://test.health-service.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("https://test.health-service.example/api/1.0/soc/regist"),
        /**
         * These three debug comment pages use plain http on another host, while the other debug
         * entries stay on the test subdomain.
         */
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://portal.clinic-net.example/member/medlink/medinst?_cd="),
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://portal.clinic-net.example/en/member/medlink/medinst?_cd="),

        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://portal.clinic-net.example/member/medlink/comment?_cd="),

        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://test.health-service.example/member/medlink/kensa_file.aspx?_cd="),
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://test.health-service.example/en/member/medlink/kensa_file.aspx?_cd="),

        DEBUG_BASE_MEMBER_VIEWER_LIST("https://test.health-service.example/member/viewer/list?_cd="),
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://test.health-service.example/en/member/viewer/list?_cd="),
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("https://test.health-service.example/api/1.0/inspection/base_value"),


        DEBUG_BASE_MEDICAL_SHARE("https://test.health-service.example/member/medlink/share_medinst.aspx?_cd="),
        DEBUG_BASE_MEDICAL_SHARE_G("https://test.health-service.example/en/member/medlink/share_medinst.aspx?_cd=");

        /**
         * The field this constructor assigns is declared after it. For instance fields, Java
         * allows any order of declarations.
         */
        UrlType(String _url) {
            this.url = _url;
        }

        /**
         * The accessor that resolveSmartOneHealthUrl calls.
         */
        public final String getUrl() {
            return url;
        }

        /**
         * Public and final, readable directly or through getUrl.
         */
        public final String url;

    }

    /**
     * The fourth flag's table when the package name matches; ServerUrl serves that flag otherwise.
     * Its text is read through getValue.
     */
    public enum ServiceUrl {
        /**
         * サービスFAQ
         */
        BASE_FAQ_URL(""),
        /**
         * The FAQ pair is empty here.
         */
        BASE_FAQ_URL_G(""),
        /**
         * お問い合わせURL
         */
        BASE_INQUIRY_URL("https://www.pharma-partner.example/app/#contact"),
        /**
         * The inquiry value includes a fragment after #, which is stored and returned with the
         * rest of the text.
         */
        BASE_INQUIRY_URL_G("https://www.pharma-partner.example/app/#contact"),

        /** Facebookページ*/
        BASE_FACEBOOK_URL(""),
        /** 歩数貯金画面のURL*/
        BASE_WIDGET_WALK_URL(""),
        /**アプリアップデートURL*/
        BASE_VERSION_INFO_URL(""),
        /**
         * The version-info pair is empty in this table.
         */
        BASE_VERSION_INFO_URL_G(""),

        /**プライバシーポリシー*/
        BASE_PRIVACY_POLICY_URL("https://www.pharma-partner.example/app/privacy"),
        /**
         * The privacy pair holds identical text for the plain and _G keys.
         */
        BASE_PRIVACY_POLICY_URL_G("https://www.pharma-partner.example/app/privacy"),
        /**	WE CHECK 情報*/
        BASE_WECHECK_INFO_URL(""),
        /**
         * Only the plain and _EN keys exist here. An _IN key is not a constant in this table, so
         * its lookup throws in valueOf.
         */
        BASE_WECHECK_INFO_URL_EN(""),
        /**	利用規約*/
        BASE_TERMS_OF_SERVICE_URL("https://www.pharma-partner.example/app/terms"),
        /**
         * Spelled with URL before _G, unlike BaseUrl's BASE_TERMS_OF_SERVICE_G.
         */
        BASE_TERMS_OF_SERVICE_URL_G("https://www.pharma-partner.example/app/terms"),

        /**体重モニタ設定*/
        BASE_TANITA_SET_WEIGHT_URL(""),
        /**血圧モニタ設定*/
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        /**
         * The delete key is empty here, like the weight and blood-pressure keys above it.
         */
        BASE_TANITA_DEL_URL(""),

        /**
         * The update key is also empty.
         */
        BASE_TANITA_UPDATE_URL(""),

        /**検査の解説*/
        BASE_CLINICAL_INSPECTION_GUIDE("https://member-portal.example/member/clinical/data/inspection_guide.html"),
        /**
         * The guide _G key adds a language segment to the path.
         */
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://member-portal.example/en/member/clinical/data/inspection_guide.html"),

        /** STEP UPポイント体重への登録 */
        BASE_AANDD_SET_WEIGHT_URL("https://member-portal.example/smart_app/set_weight.aspx"),
        /** STEP UPポイント血圧への登録 */
        BASE_AANDD_SET_BLOODPRESS_URL("https://member-portal.example/smart_app/set_bloodpress.aspx"),
        /** STEP UPポイント体温への登録 */
        BASE_AANDD_SET_TEMPERATURE_URL("https://member-portal.example/smart_app/set_temperature.aspx"),
        /** STEP UPポイント血糖への登録 */
        BASE_AANDD_SET_GLUCOSE_URL("https://member-portal.example/smart_app/set_glucose.aspx"),
        /** STEP UPポイント設定削除 */
        BASE_AANDD_DEL_URL("https://member-portal.example/smart/DeleteExternalLink.aspx"),
        /** STEP UPポイント設定取得 */
        BASE_AANDD_UPDATE_URL("https://member-portal.example/smart/GetAllExternalLinkSetting.aspx"),
        /** SPAのJWT取得 */
        BASE_SPA_JWT_URL("https://web.prod.exam2.member-portal.example"),

        /** プッシュ通知 デバイス登録 */
        BASE_PUSH_DEVICE_REGIST("https://member-portal.example/api/pn/app/1.0/device/regist"),
        /** プッシュ通知 デバイス登録確認 */
        BASE_PUSH_DEVICE_CONFIRM("https://member-portal.example/api/pn/app/1.0/device/confirm"),
        /** ユーザー情報 取得 */
        BASE_API_USER_INFO("https://member-portal.example/api/1.0/user"),

        /** dalvaRen_エントリ*/
        BASE_dalvaRen_ENTRY_URL("https://member-portal.example"),
        /** dalvaRen_活動登録*/
        BASE_dalvaRen_SET_ACTIVITY_URL("https://member-portal.example/smart_app/set_activity2.aspx"),
        /** dalvaRen_ETSURAN*/
        BASE_dalvaRen_SET_ETSURAN_URL("https://member-portal.example//smart_app/set_etsuran.aspx"),
        /** dalvaRen_会員ポリシー*/
        BASE_dalvaRen_KAIIN_POLICY_URL("https://member-portal.example/policy/kaiin.htm"),
        /**
         * Here the plain and _EN policy keys hold the same text.
         */
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://member-portal.example/policy/kaiin.htm"),
        /** dalvaRen_デモ*/
        BASE_dalvaRen_DEMO_URL("https://member-portal.example/Android/dalvaRen_testData/"),
        /**
         * The walk demo address has a doubled slash that the other demo address lacks, and both
         * are returned as written.
         */
        BASE_dalvaRen_DEMO_WALK_URL("https://member-portal.example/Android//dalvaRen_testData/"),
        /**HID対応機器 一覧*/
        BASE_HID_LIST_URL_1830("member-portal.example/support/android/hid/list.aspx"),
        /**
         * Device lists without a scheme, under this table's host.
         */
        BASE_HID_LIST_URL_1830_G("member-portal.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("member-portal.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("member-portal.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("member-portal.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("member-portal.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("member-portal.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("member-portal.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("member-portal.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("member-portal.example/support/android/bt/gt7510/list_g.aspx"),
        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),
        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),
        /**
         * Empty here, as in every table except BaseUrl and BaseUrlType.
         */
        BASE_dalvaRen_fno_COLLABO_URL(""),

        /**インスリンマスタ取得のURL*/
        BASE_INSULIN_GET_URL("https://member-portal.example/medicine/master/insulinMaster.db"),

        /**薬品名取得のURL*/
        BASE_Medicine_GET_URL("https://member-portal.example/medicine/medicinenames.aspx"),

        /**チャット通知URL*/
        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        /**
         * The chat keys are empty here.
         */
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),

        /**チャットのコメントステータスの取得URL*/
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),


        /** ユーザーパスワードリセット*/
        BASE_SmartOneHealth_User_PassReset("https://member-portal.example/member/user/send_pass.aspx"),
        /**
         * The my-page pair: the _G key adds a language segment to the path.
         */
        BASE_MY_PAGE_URL("https://member-portal.example/member/mypage/app_access.aspx"),
        BASE_MY_PAGE_URL_G("https://member-portal.example/en/member/mypage/app_access.aspx"),
        BASE_PREP_SUPPORT_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_PREP_SUPPORT_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_SAWAI_INFO_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_SAWAI_INFO_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),

        // 基本情報
        BASE_BASIC_INFO_URL("https://member-portal.example/member/medlink/basicinfo"),
        BASE_BASIC_INFO_URL_G("https://member-portal.example/en/member/medlink/basicinfo"),
        
        // 医療機関連携
        BASE_MEDICAL_CONSULTATION_INFO_URL("https://member-portal.example/member/medlink/interview"),
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://member-portal.example/en/member/medlink/interview"),
        
        // 在宅検査キット
        BASE_HOME_TESTKIT_DEMECAL_URL("https://member-portal.example/member/soc/demecal/access"),
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://member-portal.example/en/member/soc/demecal/access"),
        
        BASE_SmartOneClinic_URL("https://member-portal.example/member/soc/application/confirmterm"),
        BASE_SmartOneClinic_URL_G("https://member-portal.example/en/member/soc/application/confirmterm"),
        /**
         * This company-profile page is on a separate host from the rest of the table.
         */
        BASE_IH_COMPANY_PROFILE("https://www.group-company.example/company/profile"),
        
        /**
         * The device-list page address ends in a fragment after #.
         */
        BASE_LIST_LINK_DEVICE("https://www.pharma-partner.example/app/index#devices"),
        BASE_SOC_GROUP_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_SOC_GROUP_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_CHEERCLE_URL("https://member-portal.example/service/cheercle/access"),
        BASE_CHEERCLE_URL_G("https://member-portal.example/en/service/cheercle/access"),

        /**サポート*/
        BASE_SUPPORT_URL("member-portal.example/smart/support/list.aspx"),
        /**
         * Support pages without a scheme.
         */
        BASE_SUPPORT_URL_G("member-portal.example/smart/support/list_g.aspx"),

        /**データ受信URL */
        BASE_dalvaRen_NEWRECEIVE_URL2("member-portal.example/smart/SMT_DataReceive2.aspx"),

        /**デバイスID取得 URL */
        BASE_dalvaRen_GETDEVICEID_URL("member-portal.example/smart/CreateDeviceID.aspx"),

        /**データ送信URL */
        BASE_dalvaRen_NEWURL2("member-portal.example/smart/SMT_DataSend3.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        BASE_dalvaRen_CHECK_IDPASS_URL("member-portal.example/smart/CheckIDPass.aspx"),
        /**
         * The second ID and password check page, stored without a scheme like the first.
         */
        BASE_dalvaRen_CHECK_IDPASS_URL2("member-portal.example/smart/CheckIDPass2.aspx"),

        /**データ取得URL*/
        BASE_dalvaRen_GET_DATA_URL("member-portal.example/smart/GetDataURL.aspx"),
        /**データ取り込み終了通知URL*/
        BASE_dalvaRen_END_GET_DATA_URL("member-portal.example/smart/EndGetData.aspx"),



        /**アプリログ収集URL*/
        BASE_dalvaRen_APPLOG_URL("member-portal.example/smart/AppLog.aspx"),

        /**お知らせ画像取得URL*/
        BASE_dalvaRen_GET_INFO_IMG_URL("member-portal.example/smart/GetInfoImg.aspx"),

        /**緊急時メッセージ取得URL*/
        BASE_dalvaRen_GET_EMG_INFO_URL("member-portal.example/smart/GetEmgInfo.aspx"),

        /**緊急時メッセージ確認通知URL*/
        BASE_dalvaRen_EMG_CHK_LOG_URL("member-portal.example/smart/EmgChkLog.aspx"),

        /**身体活動イベントデータ取得*/
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("member-portal.example/smart/GetActivitySetting.aspx"),

        /**身体活動イベントデータ登録*/
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("member-portal.example/smart/SetActivitySetting.aspx"),

        /**かかりつけ医療機関情報取得*/
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("member-portal.example/smart/GetEtsuranData.aspx"),

        /**いいね通知*/
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("member-portal.example/smart/OishiKenkoLog.aspx"),

        /**オンライン会員外部アプリ利用状況取得*/
        BASE_dalvaRen_EXT_APP_STATUS_URL("member-portal.example/smart/ExtAppStatus.aspx"),

        /**メニュー利用状況通知*/
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("member-portal.example/smart/SmartAppMenuStatus.aspx"),

        /**ビデオ通話利用状況通知 */
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("member-portal.example/smart/VideoCallStatus.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        BASE_CarboListDl_CHECK_IDPASS_URL("member-portal.example/smart/CRB_CheckID.aspx"),

        /**カーボ学習機能パスワード変更URL */
        BASE_CarboListDl_UPDATE_PASS_URL("member-portal.example/smart/CRB_UpdatePass.aspx"),

        /**カーボリスト履歴アップロードURL */
        BASE_CarboListDl_UPLOAD_URL("member-portal.example/smart/CRB_Upload.aspx"),

        /**カーボリストダウンロードURL */
        BASE_CarboListDl_DOWNLOAD_URL("member-portal.example/smart/CRB_Download.aspx"),

        /**ドメイン振り分け用URL*/
        BASE_dalvaRen_CHECK_DOMAIN1("https://member-portal.example/smart/CheckDomain.aspx"),
        /**
         * The second domain-check key drops a path segment that the first one has.
         */
        BASE_dalvaRen_CHECK_DOMAIN2("https://member-portal.example/CheckDomain.aspx"),
        /**対象ユーザ判定*/
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://member-portal.example/smart/CheckOishiKenko.aspx"),

        /** HID統計*/
        BASE_dalvaRen_HIDLOG_URL("member-portal.example/smart/HIDLog.aspx"),
        /** NFC統計*/
        BASE_dalvaRen_NFCLOG_URL("member-portal.example/smart/NFCLog.aspx"),
        /** BLE統計*/
        BASE_dalvaRen_BLELOG_URL("member-portal.example/smart/BLELog.aspx"),



        /**サポートテスト*/
        DEBUG_BASE_SUPPORT_URL("dev-portal.example/smart/support/list.aspx"),
        /**
         * The DEBUG_ block repeats the production dalvaRen and carbo-list paths on the dev-portal
         * host with the same page names. For example, BASE_dalvaRen_APPLOG_URL
         * "member-portal.example/smart/AppLog.aspx" pairs with
         * "dev-portal.example/smart/AppLog.aspx". Keep the two blocks in step when a path changes.
         */
        DEBUG_BASE_SUPPORT_URL_G("dev-portal.example/smart/support/list_g.aspx"),

        /**データ受信URL */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("dev-portal.example/smart/SMT_DataReceive2.aspx"),

        /**デバイスID取得 URL */
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("dev-portal.example/smart/CreateDeviceID.aspx"),

        /**データ送信URL */
        DEBUG_BASE_dalvaRen_NEWURL2("dev-portal.example/smart/SMT_DataSend3.aspx"),
        /**オンライン会員IDパスワードチェックURL */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("dev-portal.example/smart/CheckIDPass.aspx"),
        /**
         * The debug ID and password pages pair with their BASE_ twins by page name.
         */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("dev-portal.example/smart/CheckIDPass2.aspx"),


        /**データ取得URL*/
        DEBUG_BASE_dalvaRen_GET_DATA_URL("dev-portal.example/smart/GetDataURL.aspx"),
        /**データ取り込み終了通知URL*/
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("dev-portal.example/smart/EndGetData.aspx"),

        /**アプリログ収集URL*/
        DEBUG_BASE_dalvaRen_APPLOG_URL("dev-portal.example/smart/AppLog.aspx"),

        /**お知らせ画像取得URL*/
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("dev-portal.example/smart/GetInfoImg.aspx"),

        /**緊急時メッセージ取得URL*/
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("dev-portal.example/smart/GetEmgInfo.aspx"),

        /**緊急時メッセージ確認通知URL*/
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("dev-portal.example/smart/EmgChkLog.aspx"),

        /**身体活動イベントデータ取得*/
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("dev-portal.example/smart/GetActivitySetting.aspx"),

        /**身体活動イベントデータ登録*/
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("dev-portal.example/smart/SetActivitySetting.aspx"),

        /**かかりつけ医療機関情報取得*/
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("dev-portal.example/smart/GetEtsuranData.aspx"),

        /**いいね通知*/
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("dev-portal.example/smart/OishiKenkoLog.aspx"),

        /**オンライン会員外部アプリ利用状況取得*/
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("dev-portal.example/smart/ExtAppStatus.aspx"),

        /**メニュー利用状況通知 */
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("dev-portal.example/smart/SmartAppMenuStatus.aspx"),

        /**ビデオ通話利用状況通知 */
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("dev-portal.example/smart/VideoCallStatus.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("dev-portal.example/smart/CRB_CheckID.aspx"),

        /**カーボ学習機能パスワード変更URL */
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("dev-portal.example/smart/CRB_UpdatePass.aspx"),

        /**カーボリスト履歴アップロードURL */
        DEBUG_BASE_CarboListDl_UPLOAD_URL("dev-portal.example/smart/CRB_Upload.aspx"),

        /**カーボリストダウンロードURL */
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("dev-portal.example/smart/CRB_Download.aspx"),

        /**ドメイン振り分け用URL*/
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.dev-portal.example/smart/CheckDomain.aspx"),
        /**
         * Both debug domain-check keys hold the same text, unlike the BASE_ pair.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.dev-portal.example/smart/CheckDomain.aspx"),
        /**対象ユーザ判定*/
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.dev-portal.example/smart/CheckOishiKenko.aspx"),

        /** HID統計*/
        DEBUG_BASE_dalvaRen_HIDLOG_URL("dev-portal.example/smart/HIDLog.aspx"),

        /**
         * Debug log pages without a scheme.
         */
        DEBUG_BASE_dalvaRen_NFCLOG_URL("dev-portal.example/smart/NFCLog.aspx"),

        /**
         * The last debug page entry. The user and medical API keys follow.
         */
        DEBUG_BASE_dalvaRen_BLELOG_URL("dev-portal.example/smart/BLELog.aspx"),


// User
        /*User Entry*/
        BASE_USER_ENTRY("https://member-portal.example/api/1.0/user/regist"),
        /*User Login*/
        BASE_USER_LOGIN("https://member-portal.example/api/1.0/user/login"),
        /*User Send Code*/
        BASE_USER_SEND_CODE("https://member-portal.example/api/1.0/user/authcode"),
        /*User Update*/
        BASE_USER_UPDATE("https://member-portal.example/api/1.0/user/update"),
        /*User Get*/
        BASE_USER_GET("https://member-portal.example/api/1.0/user"),
        /*User Update Pass*/
        BASE_UPDATE_PASS("https://member-portal.example/api/1.0/user/update_pass"),
        /*User Update Mail*/
        BASE_UPDATE_MAIL("https://member-portal.example/api/1.0/user/update_mail"),
        /*User Deleate*/
        BASE_USER_DELEATE("https://member-portal.example/api/1.0/user/delete"),

        /*医療機関一括取得*/
        BASE_MEDICAL_ALL_GET("https://member-portal.example/api/1.0/user/shisetsu/list"),
        /*医療機関一件取得*/
        BASE_MEDICAL_GET("https://member-portal.example/api/1.0/shisetsu/"),
        /*Medical Entry*/
        BASE_MEDICAL_ENTRY("https://member-portal.example/api/1.0/user/shisetsu/regist"),
        /*Medical Deleate*/
        BASE_MEDICAL_DELEATE("https://member-portal.example/api/1.0/user/shisetsu/delete"),

        /*Medical Group*/
        BASE_MEDICAL_GROUP_MEDICAL("https://member-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        /*Medical Group Register*/
        BASE_MEDICAL_GROUP_REGISTER("https://member-portal.example/api/1.0/soc/regist"),


        // Mediw3 医療機関コメント一覧
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://member-portal.example/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント一覧(英語対応)
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://member-portal.example/en/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント詳細
        BASE_MEDICAL_INSTITUTION_COMMENT("https://member-portal.example/member/medlink/comment?_cd="),
        // Mediw3 検査書類
        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://member-portal.example/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 検査書類(英語対応)
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://member-portal.example/en/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 Members Viewer
        BASE_MEMBER_VIEWER_LIST("https://member-portal.example/member/viewer/list?_cd="),
        // Mediw3 Members Viewer(英語対応)
        BASE_MEMBER_VIEWER_LIST_G("https://member-portal.example/en/member/viewer/list?_cd="),
        /*Clinical Inspection base value*/
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://member-portal.example/api/1.0/inspection/base_value"),

        // Mediw3 医療機関共有
        BASE_MEDICAL_SHARE("https://member-portal.example/member/medlink/share_medinst.aspx?_cd="),
        // Mediw3 医療機関共有(英語対応)
        BASE_MEDICAL_SHARE_G("https://member-portal.example/en/member/medlink/share_medinst.aspx?_cd="),
        /*User Entry*/
        DEBUG_BASE_USER_ENTRY("http://dev-portal.example/api/1.0/user/regist"),
        /*認証コード送信*/
        DEBUG_BASE_USER_SEND_CODE("http://dev-portal.example/api/1.0/user/authcode"),
        /*User Login*/
        DEBUG_BASE_USER_LOGIN("http://dev-portal.example/api/1.0/user/login"),
        /*User Update*/
        DEBUG_BASE_USER_UPDATE("http://dev-portal.example/api/1.0/user/update"),
        /*User Update Pass*/
        DEBUG_BASE_UPDATE_PASS("http://dev-portal.example/api/1.0/user/update_pass"),
        /*User Update Mail*/
        DEBUG_BASE_UPDATE_MAIL("http://dev-portal.example/api/1.0/user/update_mail"),
        /*User Get*/
        DEBUG_BASE_USER_GET("http://dev-portal.example/api/1.0/user"),
        /*User Delete*/
        DEBUG_BASE_USER_DELEATE("http://dev-portal.example/api/1.0/user/delete"),

        /*Medical Get All*/
        DEBUG_BASE_MEDICAL_ALL_GET("http://dev-portal.example/api/1.0/user/shisetsu/list"),
        /*Medical Get*/
        DEBUG_BASE_MEDICAL_GET("http://dev-portal.example/api/1.0/shisetsu/"),
        /*Medical Entry*/
        DEBUG_BASE_MEDICAL_ENTRY("http://dev-portal.example/api/1.0/user/shisetsu/regist"),
        /*Medical Delete*/
        DEBUG_BASE_MEDICAL_DELEATE("http://dev-portal.example/api/1.0/user/shisetsu/delete"),

        /*Medical Group*/
        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("http://dev-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        /*Medical Group Register*/
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("http://dev-portal.example/api/1.0/soc/regist"),

        // Mediw3 医療機関コメント一覧
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-portal.example/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント一覧(英語対応)
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-portal.example/en/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント詳細
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-portal.example/member/medlink/comment?_cd="),
        // Mediw3 検査書類
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://uhwtest.member-portal.example/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 検査書類(英語対応)
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://uhwtest.member-portal.example/en/member/medlink/kensa_file.aspx?_cd="),

        // Mediw3 Member Viewer
        DEBUG_BASE_MEMBER_VIEWER_LIST("https://uhwtest.member-portal.example/member/viewer/list?_cd="),
        // Mediw3 Member Viewer(英語対応)
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://uhwtest.member-portal.example/en/member/viewer/list?_cd="),
        /*Clinical Inspection base value*/
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("http://dev-portal.example/api/1.0/inspection/base_value"),

        // Mediw3 医療機関共有
        DEBUG_BASE_MEDICAL_SHARE("https://uhwtest.member-portal.example/member/medlink/share_medinst.aspx?_cd="),
        // Mediw3 医療機関共有(英語対応)
        DEBUG_BASE_MEDICAL_SHARE_G("https://uhwtest.member-portal.example/en/member/medlink/share_medinst.aspx?_cd="),
        /**定期購入の解約方法 */
        BASE_CANCELLATION_OF_SUBSCRIPTION_URL("https://support.google.com/googleplay/answer/7018481?hl=ja&co=GENIE.Platform%3DAndroid"),
        /**
         * The subscription-cancellation pair exists only in this table and ServerUrl. The two
         * values differ only in a language query parameter.
         */
        BASE_CANCELLATION_OF_SUBSCRIPTION_URL_G("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid");

        /**
         * Named value, so resolveSaludiUrl reads it through getValue.
         */
        public final String value;

        /**
         * Declared private, though enum constructors are private in any case.
         */
        private ServiceUrl(String value){
            this.value = value;
        }

        /**
         * Returns the stored text.
         */
        public final String getValue() {
            return this.value;
        }
    }

    /**
     * サーバーのURL列挙クラス
     */
    public enum ServerUrl {

              /** ヘルプ（FAQ） */
        BASE_FAQ_URL("")
            ,/** ヘルプ（FAQ） */
        /**
         * Here constants are separated by a leading comma, and each constant's doc comment sits
         * after the comma that ends the previous one. Java ignores comments there, so when adding
         * an entry keep exactly one comma between constants.
         */
        BASE_FAQ_URL_G("")
            ,/** お問い合わせ */
        /**
         * The inquiry value ends in a fragment after #.
         */
        BASE_INQUIRY_URL("https://www.pharma-vendor.example/saludi/#contact")
            ,/** お問い合わせ */
        BASE_INQUIRY_URL_G("https://www.pharma-vendor.example/saludi/#contact")
            ,/** フェイスブック */
        BASE_FACEBOOK_URL("")
            ,/** ウィジェットウォーク */
        BASE_WIDGET_WALK_URL("")
            ,/** バージョン情報 */
        BASE_VERSION_INFO_URL("")
            ,/** バージョン情報 */
        BASE_VERSION_INFO_URL_G("")
            ,/** プライバシーポリシー */
        BASE_PRIVACY_POLICY_URL("https://www.pharma-vendor.example/saludi/privacy")
            ,/** プライバシーポリシー */
        BASE_PRIVACY_POLICY_URL_G("https://www.pharma-vendor.example/saludi/privacy")
            ,/** WeCheck情報 */
        /**
         * Only _EN follows. This table has no _IN key.
         */
        BASE_WECHECK_INFO_URL("")
            ,/** WeCheck情報（英語版） */
        BASE_WECHECK_INFO_URL_EN("")
            ,/** 利用規約 */
        /**
         * Spelled with URL before _G, like ServerUrl2, UrlType and ServiceUrl.
         */
        BASE_TERMS_OF_SERVICE_URL("https://www.pharma-vendor.example/saludi/terms")
            ,/** 利用規約 */
        BASE_TERMS_OF_SERVICE_URL_G("https://www.pharma-vendor.example/saludi/terms")
            ,/** 体重データ登録 */
        /**
         * The weight, blood-pressure, delete and update keys are empty in this table.
         */
        BASE_TANITA_SET_WEIGHT_URL("")
            ,/** 血圧データ登録 */
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("")
            ,/** 連携データ削除 */
        BASE_TANITA_DEL_URL("")
            ,/** データ更新情報取得 */
        BASE_TANITA_UPDATE_URL("")

            //検査ガイド
            ,/** 検査ガイド */
        /**
         * The guide _G key adds a language segment to the path.
         */
        BASE_CLINICAL_INSPECTION_GUIDE( "https://care-portal.example/member/clinical/data/inspection_guide.html" )
            ,/** 検査ガイド（英語版） */
        BASE_CLINICAL_INSPECTION_GUIDE_G( "https://care-portal.example/en/member/clinical/data/inspection_guide.html" )

            //A&D連携用
            /** 体重測定情報追加 */
        ,BASE_AANDD_SET_WEIGHT_URL("https://staging.care-portal.example/smart_app/set_weight.aspx")
            /** 血圧測定情報追加画面URL */
        ,BASE_AANDD_SET_BLOODPRESS_URL( "https://staging.care-portal.example/smart_app/set_bloodpress.aspx" )
            /** 体温測定情報追加画面URL */
        ,BASE_AANDD_SET_TEMPERATURE_URL( "https://staging.care-portal.example/smart_app/set_temperature.aspx" )
            /** 血糖値測定値追加URL */
        ,BASE_AANDD_SET_GLUCOSE_URL( "https://staging.care-portal.example/smart_app/set_glucose.aspx" )
            /** 連携削除URL */
        ,BASE_AANDD_DEL_URL( "https://staging.care-portal.example/smart/DeleteExternalLink.aspx" )
            /** データ更新情報URL */
            ,BASE_AANDD_UPDATE_URL( "https://staging.care-portal.example/smart/GetAllExternalLinkSetting.aspx")

            /** SPA_JWT */
        ,BASE_SPA_JWT_URL          ("https://web.dev.care-portal.example")

            // プッシュ通知
            /** デバイス登録URL */
            ,BASE_PUSH_DEVICE_REGIST ("https://staging.care-portal.example/api/pn/saludi/1.0/device/regist")

            /** デバイス確認URL */
        ,BASE_PUSH_DEVICE_CONFIRM ("https://staging.care-portal.example/api/pn/saludi/1.0/device/confirm")

            /**　ユーザー情報URL */
            ,BASE_API_USER_INFO ("https://staging.care-portal.example/api/1.0/user")
            ,/** dalvaRen 登録URL */
        /**
         * Only a scheme and host, with no path, unlike the other dalvaRen entries.
         */
        BASE_dalvaRen_ENTRY_URL ("https://care-portal.example")

        ,/** dalvaRen アクティビティ設定URL */
        /**
         * From here most entries use a staging subdomain of this table's host.
         */
        BASE_dalvaRen_SET_ACTIVITY_URL("https://staging.care-portal.example/smart_app/set_activity2.aspx")

        ,/** dalvaRen 閲覧設定URL */
        BASE_dalvaRen_SET_ETSURAN_URL("https://staging.care-portal.example/smart_app/set_etsuran.aspx")

        ,/** 会員規約のURL */
        /**
         * Here the separator changes to trailing commas for a few entries. Each pair of constants
         * still has one comma between them.
         */
        BASE_dalvaRen_KAIIN_POLICY_URL ("https://care-portal.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN ("https://care-portal.example/policy/kaiin.htm"),

        //デモ用URL
        /** dalvaRen デモデータURL */
        BASE_dalvaRen_DEMO_URL ("https://staging.care-portal.example/Android/dalvaRen_testData/dummyData.db")
            ,/** dalvaRen デモ歩行データURL */
        /**
         * The demo pair ends in file names, as in UrlType.
         */
        BASE_dalvaRen_DEMO_WALK_URL ("https://staging.care-portal.example/Android//dalvaRen_testData/dummyWalkData.db")

            /** ヘルプ 血糖値測定器サポートページ URL（1830） */
        ,BASE_HID_LIST_URL_1830 ("staging.care-portal.example/support/android/hid/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（1830_G） */
        ,BASE_HID_LIST_URL_1830_G("staging.care-portal.example/support/android/hid/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（7510） */
        ,BASE_HID_LIST_URL_7510 ("staging.care-portal.example/support/android/hid/gt7510/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（7510_G） */
        ,BASE_HID_LIST_URL_7510_G ("staging.care-portal.example/support/android/hid/gt7510/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ NFC用 */
        ,BASE_NFC_LIST_URL ("staging.care-portal.example/support/android/nfc/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ NFC用（_G） */
        ,BASE_NFC_LIST_URL_G ("staging.care-portal.example/support/android/nfc/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（1830） */
        ,BASE_BLE_LIST_URL_1830 ("staging.care-portal.example/support/android/bt/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（1830_G） */
        ,BASE_BLE_LIST_URL_1830_G ("staging.care-portal.example/support/android/bt/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（7510） */
        ,BASE_BLE_LIST_URL_7510 ("staging.care-portal.example/support/android/bt/gt7510/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（7510_G） */
        ,BASE_BLE_LIST_URL_7510_G ("staging.care-portal.example/support/android/bt/gt7510/list_g.aspx")

            /** ヘルプ 血糖値測定編　トラブル時 URL */
        , BASE_BLE_TROUBLE_URL ("")
            /** ヘルプ 血糖値測定編　トラブル時 URL（_G） */
        , BASE_BLE_TROUBLE_URL_G ("")

            /** ヘルプ 血糖値測定動画リスト URL */
            , BASE_BLE_MOVIE_URL ("")
            /** ヘルプ 血糖値測定動画リスト URL（_G） */
        , BASE_BLE_MOVIE_URL_G ("")

            /* コラボ設定用URL */
        ,BASE_dalvaRen_fno_COLLABO_URL ("")

            // インシュリン登録用URL
            /* インシュリンマスタ取得用URL */
        , BASE_INSULIN_GET_URL ("https://staging.care-portal.example/medicine/master/insulinMaster.db")

            /* 薬剤名取得用URL */
         ,BASE_Medicine_GET_URL ("https://staging.care-portal.example/medicine/medicinenames.aspx")

           // 対話機能関連URL
            /** 通知用URL */
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL("")

            /** 通知用URL（_G） */
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL_G("")

            /** コメント状態取得用URL */
        ,BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL("")

            /** パスワード再設定URL */
        ,BASE_SmartOneHealth_User_PassReset ( "https://staging.care-portal.example/member/user/send_pass.aspx")

        ,/** ヘルプMenu(ログイン)/My Page用リンク */
        /**
         * The my-page pair: the _G key adds a language segment to the path.
         */
        BASE_MY_PAGE_URL("https://staging.care-portal.example/member/mypage/app_access.aspx")
            ,/** ヘルプMenu(ログイン)/My Page用リンク(英語版) */
        BASE_MY_PAGE_URL_G("https://staging.care-portal.example/en/member/mypage/app_access.aspx")

            /* Prep Support */
        ,BASE_PREP_SUPPORT_URL("https://staging.care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_PREP_SUPPORT_URL_G("https://staging.care-portal.example/smart_app/menu_redirect.aspx")

            /* インフォメーション */
        ,BASE_SAWAI_INFO_URL("https://staging.care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_SAWAI_INFO_URL_G("https://staging.care-portal.example/smart_app/menu_redirect.aspx")

            /* 基本情報 */
            ,BASE_BASIC_INFO_URL("https://staging.care-portal.example/member/medlink/basicinfo")
            ,BASE_BASIC_INFO_URL_G("https://staging.care-portal.example/en/member/medlink/basicinfo")

            /* 医療相談情報 */
            ,BASE_MEDICAL_CONSULTATION_INFO_URL("https://staging.care-portal.example/member/medlink/interview")
            ,BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://staging.care-portal.example/en/member/medlink/interview")

            /* HomeTestKits*/
        ,BASE_HOME_TESTKIT_DEMECAL_URL("https://staging.care-portal.example/member/soc/demecal/access")
            ,BASE_HOME_TESTKIT_DEMECAL_URL_G("https://staging.care-portal.example/en/member/soc/demecal/access")

            /* SmartOneClinic */
        ,BASE_SmartOneClinic_URL("https://staging.care-portal.example/member/soc/application/confirmterm")
            ,BASE_SmartOneClinic_URL_G("https://staging.care-portal.example/en/member/soc/application/confirmterm")

            /* Information */
        ,BASE_IH_COMPANY_PROFILE ( "https://www.corporate-site.example/company/profile")
            ,BASE_LIST_LINK_DEVICE ( "https://www.pharma-vendor.example/saludi/index#devices")

            // Product/Service
            /* SOCグループ */
        ,BASE_SOC_GROUP_URL("https://care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_SOC_GROUP_URL_G("https://care-portal.example/smart_app/menu_redirect.aspx")

            /* Cheercle */
        ,BASE_CHEERCLE_URL("https://staging.care-portal.example/service/cheercle/access")
            ,BASE_CHEERCLE_URL_G("https://staging.care-portal.example/en/service/cheercle/access")

            /** サポート */
        ,BASE_SUPPORT_URL ( "staging.care-portal.example/smart/support/list.aspx")

            /** サポート */
        ,BASE_SUPPORT_URL_G ( "staging.care-portal.example/smart/support/list_g.aspx")

            /** dalvaRen データ受信URL */
        ,BASE_dalvaRen_NEWRECEIVE_URL2("staging.care-portal.example/smart/SMT_DataReceive2.aspx")

            /** dalvaRen デバイスID作成URL */
            ,BASE_dalvaRen_GETDEVICEID_URL( "staging.care-portal.example/smart/CreateDeviceID.aspx")

            /** dalvaRen データ送信URL */
        ,BASE_dalvaRen_NEWURL2("staging.care-portal.example/smart/SMT_DataSend3.aspx")

            /** dalvaRen ID/パスワード確認URL */
        ,BASE_dalvaRen_CHECK_IDPASS_URL("staging.care-portal.example/smart/CheckIDPass.aspx")

            /** dalvaRen ID/パスワード確認URL2 */
        ,BASE_dalvaRen_CHECK_IDPASS_URL2("staging.care-portal.example/smart/CheckIDPass2.aspx")
            /** dalvaRen データ取得URL */
        ,BASE_dalvaRen_GET_DATA_URL ( "staging.care-portal.example/smart/GetDataURL.aspx")

            /** dalvaRen データ取得終了URL */
            ,BASE_dalvaRen_END_GET_DATA_URL ( "staging.care-portal.example/smart/EndGetData.aspx")

            /**　dalvaRen ログ送信URL */
            ,BASE_dalvaRen_APPLOG_URL ( "staging.care-portal.example/smart/AppLog.aspx")

            /** dalvaRen 情報画像取得URL */
        ,BASE_dalvaRen_GET_INFO_IMG_URL ( "staging.care-portal.example/smart/GetInfoImg.aspx")

            /** dalvaRen 緊急安全情報取得URL */
        ,BASE_dalvaRen_GET_EMG_INFO_URL ( "staging.care-portal.example/smart/GetEmgInfo.aspx")

          /** dalvaRen 緊急安全情報取得確認ログURL */
            ,BASE_dalvaRen_EMG_CHK_LOG_URL ( "staging.care-portal.example/smart/EmgChkLog.aspx")

            /** dalvaRen アクティビティ設定取得URL */
          ,BASE_dalvaRen_GET_ACTIVITY_SETTING_URL ( "staging.care-portal.example/smart/GetActivitySetting.aspx")

            /** dalvaRen アクティビティ設定URL */
          ,BASE_dalvaRen_SET_ACTIVITY_SETTING_URL ( "staging.care-portal.example/smart/SetActivitySetting.aspx")

            /** dalvaRen 閲覧データ取得URL */
            ,BASE_dalvaRen_MEDICAL_FACILITIES_URL ( "staging.care-portal.example/smart/GetEtsuranData.aspx")

            /** dalvaRen おいしい健康ログURL */
            ,BASE_dalvaRen_OISHI_KENKO_LOG_URL ( "staging.care-portal.example/smart/OishiKenkoLog.aspx")

            /** dalvaRen 外部アプリ連携状況URL */
            ,BASE_dalvaRen_EXT_APP_STATUS_URL ( "staging.care-portal.example/smart/ExtAppStatus.aspx")

            /** スマートアプリメニュー状態URL */
            ,BASE_dalvaRen_SMART_APP_MENU_STATUS_URL ( "staging.care-portal.example/smart/SmartAppMenuStatus.aspx")

            /** dalvaRen ビデオ通話状態URL */
          ,BASE_dalvaRen_VIDEO_CALL_STATUS_URL ( "staging.care-portal.example/smart/VideoCallStatus.aspx")

            /** ID確認用URL */
          ,BASE_CarboListDl_CHECK_IDPASS_URL ( "staging.care-portal.example/smart/CRB_CheckID.aspx")

            /** パスワード変更用URL */
          ,BASE_CarboListDl_UPDATE_PASS_URL ( "staging.care-portal.example/smart/CRB_UpdatePass.aspx")

            /** アップロード用URL */
          ,BASE_CarboListDl_UPLOAD_URL ( "staging.care-portal.example/smart/CRB_Upload.aspx")

            /** ダウンロード用URL */
          ,BASE_CarboListDl_DOWNLOAD_URL ( "staging.care-portal.example/smart/CRB_Download.aspx")

            /** dalvaRen 正常に接続出来るドメインかどうかを調べるURL */
        ,BASE_dalvaRen_CHECK_DOMAIN1("https://staging.care-portal.example/smart/CheckDomain.aspx")
            /** dalvaRen 正常に接続出来るドメインかどうかを調べるURL2 */
        ,BASE_dalvaRen_CHECK_DOMAIN2("https://staging.care-portal.example/CheckDomain.aspx")

            /** dalvaRen おいしい健康 正常に接続出来るドメインかどうかを調べるURL */
        ,BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://staging.care-portal.example/smart/CheckOishiKenko.aspx")

            /** dalvaRen HIDログURL　*/
        ,BASE_dalvaRen_HIDLOG_URL("staging.care-portal.example/smart/HIDLog.aspx")

            /** dalvaRen NFCログURL　*/
            ,BASE_dalvaRen_NFCLOG_URL("staging.care-portal.example/smart/NFCLog.aspx")

            /** dalvaRen BLEログURL */
          ,BASE_dalvaRen_BLELOG_URL("staging.care-portal.example/smart/BLELog.aspx")


            //デバッグ用
            ,/** サポート */
        /**
         * DEBUG_ block: most page entries move to a development host and still have no scheme.
         */
        DEBUG_BASE_SUPPORT_URL ("dev-server.example/smart/support/list.aspx")
            ,/** サポート */
        DEBUG_BASE_SUPPORT_URL_G("dev-server.example/smart/support/list_g.aspx")
            ,/** dalvaRen データ受信URL */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("dev-server.example/smart/SMT_DataReceive2.aspx")
            ,DEBUG_BASE_dalvaRen_GETDEVICEID_URL("dev-server.example/smart/CreateDeviceID.aspx")/**dalvaRen データ送信URL */
        ,DEBUG_BASE_dalvaRen_NEWURL2("dev-server.example/smart/SMT_DataSend3.aspx")
            ,/**dalvaRen ID/パスワード確認URL */
        /**
         * Debug ID and password pages pair with their BASE_ twins by page name.
         */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("dev-server.example/smart/CheckIDPass.aspx")
            , /**dalvaRen ID/パスワード確認URL2 */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("dev-server.example/smart/CheckIDPass2.aspx")
            ,/**dalvaRen データ取得URL */
        DEBUG_BASE_dalvaRen_GET_DATA_URL ( "dev-server.example/smart/GetDataURL.aspx")
            /** dalvaRen データ取得終了URL */
            ,DEBUG_BASE_dalvaRen_END_GET_DATA_URL ( "dev-server.example/smart/EndGetData.aspx")
            /**　dalvaRen ログ送信URL */
            ,DEBUG_BASE_dalvaRen_APPLOG_URL ( "dev-server.example/smart/AppLog.aspx")
            ,/**　dalvaRen 情報画像取得URL */
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL ( "dev-server.example/smart/GetInfoImg.aspx")
            ,/**　dalvaRen 緊急安全情報取得URL */
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL ( "dev-server.example/smart/GetEmgInfo.aspx")
            /**　dalvaRen 緊急安全情報取得確認ログURL */
         ,DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL ( "dev-server.example/smart/EmgChkLog.aspx")
            /**　dalvaRen アクティビティ設定取得URL */
            ,DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL ( "dev-server.example/smart/GetActivitySetting.aspx")
            /**　dalvaRen アクティビティ設定セットURL */
          ,DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL ( "dev-server.example/smart/SetActivitySetting.aspx")
            /**　dalvaRen 閲覧データ取得URL */
            ,DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL ( "dev-server.example/smart/GetEtsuranData.aspx")
            /**　dalvaRen おいしい健康ログURL */
            ,DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL ( "dev-server.example/smart/OishiKenkoLog.aspx")
            /**　dalvaRen 外部アプリ連携状況URL */
            ,DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL ( "dev-server.example/smart/ExtAppStatus.aspx")
            /**　スマートアプリメニュー状態URL */
            ,DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL ( "dev-server.example/smart/SmartAppMenuStatus.aspx")
            /**　dalvaRen ビデオ通話状態URL */
            ,DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL ( "dev-server.example/smart/VideoCallStatus.aspx")
            /**　ID確認用URL */
          ,DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL ( "dev-server.example/smart/CRB_CheckID.aspx")
            /**　パスワード変更用URL */
            ,DEBUG_BASE_CarboListDl_UPDATE_PASS_URL ( "dev-server.example/smart/CRB_UpdatePass.aspx")
            /**　アップロード用URL */
          ,DEBUG_BASE_CarboListDl_UPLOAD_URL ( "dev-server.example/smart/CRB_Upload.aspx")
            /**　ダウンロード用URL */
            ,DEBUG_BASE_CarboListDl_DOWNLOAD_URL ( "dev-server.example/smart/CRB_Download.aspx")
            ,/** dalvaRen 正常に接続出来るドメインかどうかを調べるURL */
        /**
         * The debug domain-check entries use a subdomain of the development host.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.dev-server.example/smart/CheckDomain.aspx")
            ,/** dalvaRen 正常に接続出来るドメインかどうかを調べるURL2 */
        /**
         * Holds the same string as DEBUG_BASE_dalvaRen_CHECK_DOMAIN1, so a check against either
         * constant reaches a single endpoint. The BASE_ pair has two different paths.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.dev-server.example/smart/CheckDomain.aspx")
            /** dalvaRen おいしい健康 正常に接続出来るドメインかどうかを調べるURL */
            ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.dev-server.example/smart/CheckOishiKenko.aspx")
            ,/** dalvaRen HIDログURL */
        /**
         * Debug log pages without a scheme.
         */
        DEBUG_BASE_dalvaRen_HIDLOG_URL("dev-server.example/smart/HIDLog.aspx")
            /** dalvaRen NFCログURL */
            ,DEBUG_BASE_dalvaRen_NFCLOG_URL("dev-server.example/smart/NFCLog.aspx")
            /** dalvaRen BLEログURL */
            ,DEBUG_BASE_dalvaRen_BLELOG_URL("dev-server.example/smart/BLELog.aspx")

            /** アカウント作成URL */
        ,BASE_USER_ENTRY                    ("https://staging.care-portal.example/api/1.0/user/regist")
            ,BASE_USER_LOGIN                    ("https://staging.care-portal.example/api/1.0/user/login")
            /** メールアドレス認証コード送信URL*/
            ,BASE_USER_SEND_CODE                    ("https://staging.care-portal.example/api/1.0/user/authcode")
            /** 登録情報修正URL */
            ,BASE_USER_UPDATE                   ("https://staging.care-portal.example/api/1.0/user/update")
            /** ユーザー情報取得URL */
            ,BASE_USER_GET                      ("https://staging.care-portal.example/api/1.0/user")
            /** パスワード変更URL */
            ,BASE_UPDATE_PASS                   ("https://staging.care-portal.example/api/1.0/user/update_pass")
            /** メールアドレス変更URL */
            ,BASE_UPDATE_MAIL                   ("https://staging.care-portal.example/api/1.0/user/update_mail")

            /** 退会URL */
            ,BASE_USER_DELEATE                  ("https://staging.care-portal.example/api/1.0/user/delete")
            /** 受診医療機関情報取得URL */
            ,BASE_MEDICAL_ALL_GET               ("https://staging.care-portal.example/api/1.0/user/shisetsu/list")
            /** 受診医療機関情報個別取得URL */
            ,BASE_MEDICAL_GET                   ("https://staging.care-portal.example/api/1.0/shisetsu/")
            /** 受診医療機関登録URL */
            ,BASE_MEDICAL_ENTRY                 ("https://staging.care-portal.example/api/1.0/user/shisetsu/regist")
            /** 受診医療機関解除URL */
            ,BASE_MEDICAL_DELEATE               ("https://staging.care-portal.example/api/1.0/user/shisetsu/delete")
            /** グループメディカル登録_グループ医療機関一覧URL */
            ,BASE_MEDICAL_GROUP_MEDICAL         ("https://staging.care-portal.example/api/1.0/soc/{corpprate_code}/shisetsu")
            /** グループメディカル登録URL */
            ,BASE_MEDICAL_GROUP_REGISTER        ("https://staging.care-portal.example/api/1.0/soc/regist")
            /** 医療機関コメント一覧WebView URL */
            ,BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://staging.care-portal.example/member/medlink/medinst?_cd=")
            /** 医療機関コメント一覧WebView URL(英語版) */
            ,BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://staging.care-portal.example/en/member/medlink/medinst?_cd=")
            /** 医療機関コメントWebView URL */
            ,BASE_MEDICAL_INSTITUTION_COMMENT("https://staging.care-portal.example/member/medlink/comment?_cd=")
            ,BASE_MEDICAL_INSPECTION_DOCUMENTS("https://staging.care-portal.example/member/medlink/kensa_file.aspx?_cd=")
            ,BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://staging.care-portal.example/en/member/medlink/kensa_file.aspx?_cd=")
            /** 閲覧権限設定WebView URL */
            ,BASE_MEMBER_VIEWER_LIST ("https://staging.care-portal.example/member/viewer/list?_cd=")
            /** 閲覧権限設定WebView URL(英語版) */
            ,BASE_MEMBER_VIEWER_LIST_G ("https://staging.care-portal.example/en/member/viewer/list?_cd=")
            /** 検査データ基準値取得URL */
            ,BASE_CLINICAL_INSPECTION_BASE_VALUE                   ("https://staging.care-portal.example/api/1.0/inspection/base_value")
            /** 医療機関共有画面のURL*/
            ,BASE_MEDICAL_SHARE ("https://staging.care-portal.example/member/medlink/share_medinst.aspx?_cd=")
            /** 医療機関共有画面のURL*/
            ,BASE_MEDICAL_SHARE_G ("https://staging.care-portal.example/en/member/medlink/share_medinst.aspx?_cd=")


            /** 開発環境 アカウント作成URL */
            ,DEBUG_BASE_USER_ENTRY                    ("http://dev-server.example/api/1.0/user/regist")
            /** 開発環境 メールアドレス認証コード送信URL*/
            ,DEBUG_BASE_USER_SEND_CODE                    ("http://dev-server.example/api/1.0/user/authcode")
            ,DEBUG_BASE_USER_LOGIN                    ("http://dev-server.example/api/1.0/user/login")
            /** 開発環境 登録情報修正URL */
            ,DEBUG_BASE_USER_UPDATE                   ("http://dev-server.example/api/1.0/user/update")
            /** 開発環境 パスワード変更URL */
            ,DEBUG_BASE_UPDATE_PASS                   ("http://dev-server.example/api/1.0/user/update_pass")
            /** 開発環境 メールアドレス変更URL */
            ,DEBUG_BASE_UPDATE_MAIL                   ("http://dev-server.example/api/1.0/user/update_mail")
            /** 開発環境 ユーザー情報取得URL */
            ,DEBUG_BASE_USER_GET                      ("http://dev-server.example/api/1.0/user")
            /** 開発環境 退会URL */
            ,DEBUG_BASE_USER_DELEATE                  ("http://dev-server.example/api/1.0/user/delete")
            /** 開発環境 受診医療機関情報取得URL */
            ,DEBUG_BASE_MEDICAL_ALL_GET               ("http://dev-server.example/api/1.0/user/shisetsu/list")
            /** 開発環境 受診医療機関情報個別取得URL */
            ,DEBUG_BASE_MEDICAL_GET                   ("http://dev-server.example/api/1.0/shisetsu/")
            /** 開発環境 受診医療機関登録URL */
            ,DEBUG_BASE_MEDICAL_ENTRY                 ("http://dev-server.example/api/1.0/user/shisetsu/regist")
            /** 開発環境 受診医療機関解除URL */
            ,DEBUG_BASE_MEDICAL_DELEATE               ("http://dev-server.example/api/1.0/user/shisetsu/delete")
            /** 開発環境 グループメディカル登録_グループ医療機関一覧URL */
            ,DEBUG_BASE_MEDICAL_GROUP_MEDICAL         ("http://dev-server.example/api/1.0/soc/{corpprate_code}/shisetsu")
            /** 開発環境 グループメディカル登録URL */
            ,DEBUG_BASE_MEDICAL_GROUP_REGISTER        ("http://dev-server.example/api/1.0/soc/regist")
            /** 開発環境 医療機関コメント一覧WebView URL */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-server.example/member/medlink/medinst?_cd=")
            /** 開発環境 医療機関コメント一覧WebView URL(英語版) */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-server.example/en/member/medlink/medinst?_cd=")
            /** 開発環境 医療機関コメントWebView URL */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-server.example/member/medlink/comment?_cd=")
            ,DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://staging.care-portal.example/member/medlink/kensa_file.aspx?_cd=")
            ,DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://staging.care-portal.example/en/member/medlink/kensa_file.aspx?_cd=")
            /** 開発環境 閲覧権限設定WebView URL */
            ,DEBUG_BASE_MEMBER_VIEWER_LIST ("https://staging.care-portal.example/member/viewer/list?_cd=")
            /** 開発環境 閲覧権限設定WebView URL(英語版) */
            ,DEBUG_BASE_MEMBER_VIEWER_LIST_G ("https://staging.care-portal.example/en/member/viewer/list?_cd=")
            /** 開発環境 検査データ基準値取得URL */
            ,DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE ("http://dev-server.example/api/1.0/inspection/base_value")
            /** 開発環境 医療機関共有画面のURL*/
            ,DEBUG_BASE_MEDICAL_SHARE ("https://staging.care-portal.example/member/medlink/share_medinst.aspx?_cd=")
            /** 開発環境 医療機関共有画面のURL*/
            ,DEBUG_BASE_MEDICAL_SHARE_G ("https://staging.care-portal.example/en/member/medlink/share_medinst.aspx?_cd=")

            /** サブスクリプション解約方法URL */
        , BASE_CANCELLATION_OF_SUBSCRIPTION_URL("https://support.google.com/googleplay/answer/7018481?hl=ja&co=GENIE.Platform%3DAndroid")
            ,BASE_CANCELLATION_OF_SUBSCRIPTION_URL_G("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid")

        ;

        /**
         * Public and final, readable directly or through getUrl.
         */
        public final String url;
        /**
         * Runs once per constant when the enum is initialized.
         */
        private ServerUrl(String url)
        {
            // Stores the text exactly as written in the constant.
            this.url  = url;
        }
        /**
         * The accessor that resolveSaludiDefaultUrl calls.
         */
        public final String getUrl(){
            return url;
        }
    }
}
