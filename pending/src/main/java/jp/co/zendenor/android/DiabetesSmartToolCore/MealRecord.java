package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.modes.AppVariantChecker;
import connectivity.ConnectivityChecker;
import featureflags.FeatureFlags;
import app.integrity.PackageChecker;

/**
 * Chooses server addresses from build flags and the package name. All three getters check the same
 * order: smbg, enabled, SmartOneHealth, Saludi, the staging package, then the default. Keep that
 * order the same in all of them, or the domain and the URL could point at different servers.
 */
public class MealRecord {

    /**
     * These flags are read once, when the class is loaded. Later changes to the sources they come
     * from are not seen here.
     */
    public static boolean useLocalFlag                  = AppState.isLocalFlagEnabled();
    public static boolean enabled                       = ConnectivityChecker.isEnabled();
    public static boolean useSmbgServer                 = PackageChecker.isTrustedBuild();
    public static boolean useSaludiServer               = FeatureFlags.isEnabled();
    public static boolean useSmartOneHealthServer       = AppVariantChecker.isOfficialBuild();
    public static boolean useStagingFlag                = AppState.isStagingFlagEnabled();
    /**
     * getServerUrl reads this preference. A missing or empty value means no demo override.
     */
    public static String DEMO_URL_PREF_KEY              = "PrefDemoUrl";
    public static String DEMO_API_URL_PREF_KEY          = "PrefDemoApiUrl";



    /**
     * Reports the server domain corresponding to environment
     *
     * @return  server domain
     */
    public static String getDefaultDomain() {
        // In most branches AppConstants.initialized picks between the test host and the production
        // host.
        try {
            // default
            String defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-a.example/smart/";

            if (useSmbgServer) {
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-a.example/smart/";
            } else if(enabled) {
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "portal-b.example/smart/";
            } else if (useSmartOneHealthServer) {
                // equals is called on AppConstants.packageName, so a null package name throws
                // here. The catch below then turns that into "".
                defaultDomain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? ((AppConstants.initialized) ? "test.portal-c.example/smart/" : "portal-c.example/smart/") : ((AppConstants.initialized) ? "test.portal-c.example/smart/" : "test.portal-c.example/smart/");
            } else if (useSaludiServer) {
                defaultDomain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? ((AppConstants.initialized) ? "portal-d.example/smart/" : "portal-c.example/smart/") : ((AppConstants.initialized) ? "portal-d.example/smart/" : "test.portal-c.example/smart/");
            } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                defaultDomain = (AppConstants.initialized) ? "test-a.portal.example/smart/" : "test-a.portal.example/smart/";
            }

            return defaultDomain;
        } catch (Exception e) {
            e.getMessage();
        }

        // Reached only when an exception was thrown above.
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

        try {
            // context
            Context context = AppState.context;

            // With no context nothing is resolved, and the method returns "".
            if (context != null) {
                // settings
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                // demoUrl
                String demoUrl = settings.getString(DEMO_URL_PREF_KEY, "");

                // url
                String url = AppState.resolveUrlKey(scheme, protocol);
                String domain;
                // Release and debug keys use different built-in domains as the replacement target
                if (url.indexOf("DEBUG") == -1) {
                    if (useSmbgServer) {
                        // An exception from resolving the key, from valueOf or from buildUrl skips
                        // the assignment below. The method then returns "".
                        domain = resolveSmbgUrl(EndpointUrl2.valueOf(url));

                        // String.replace swaps every literal match. For example, a URL containing
                        // "portal-a.example/smart/" with the demo URL "demo.example/x/" gets
                        // "demo.example/x/" in its place. A URL without the target text comes back
                        // unchanged.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-a.example/smart/", demoUrl);
                    } else if(enabled) {
                        domain = resolveWecheckUrl(UrlEndpoint.valueOf(url));

                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-b.example/smart/", demoUrl);
                    } else if (useSmartOneHealthServer) {
                        domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));

                        // The text to replace depends on the package, just as the choice of
                        // resolver above does.
                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace((AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? "portal-c.example/smart/" : "test.portal-c.example/smart/", demoUrl);
                    } else if (useSaludiServer) {
                        domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));

                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace((AppConstants.packageName.equals("jp.co.sawai.saludi")) ? "portal-c.example/smart/" : "test.portal-c.example/smart/", demoUrl);
                    } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                        domain = resolveStagingUrl(EndpointUrl.valueOf(url));

                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                    } else {
                        domain = resolveDefaultUrl(BaseUrl.valueOf(url));

                        defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-a.example/smart/", demoUrl);
                    }
                } else if (useSmbgServer) {
                    domain = resolveSmbgUrl(EndpointUrl2.valueOf(url));

                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else if(enabled) {
                    domain = resolveWecheckUrl(UrlEndpoint.valueOf(url));

                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else if (useSmartOneHealthServer) {
                    domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));

                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test.portal-c.example/smart/", demoUrl);
                } else if (useSaludiServer) {
                    domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));

                    // In the DEBUG branch the Saludi text to replace is a different host from the
                    // one in the non-DEBUG branch.
                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("portal-d.example/smart/", demoUrl);
                } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                    domain = resolveStagingUrl(EndpointUrl.valueOf(url));

                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                } else {
                    domain = resolveDefaultUrl(BaseUrl.valueOf(url));

                    defaultDomain = (demoUrl.equals("")) ? domain : domain.replace("test-a.portal.example/smart/", demoUrl);
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed. defaultDomain is only set after the domain has been
            // resolved, so a failure returns "".
            e.getMessage();
        }

        // defaultDomain
        return defaultDomain;
    }

    /**
     * Reports the server URL without the demo URL replacement.
     *
     * @return  server URL
     */
    public static String getBaseServerUrl(String scheme, boolean protocol) {
        // Same server order as getServerUrl, but the demo URL preference is never applied.
        try {
            // url
            String url = AppState.resolveUrlKey(scheme, protocol);
            String domain;
            if (useSmbgServer) {
                domain = resolveSmbgUrl(EndpointUrl2.valueOf(url));
            } else if(enabled) {
                domain = resolveWecheckUrl(UrlEndpoint.valueOf(url));
            } else if (useSmartOneHealthServer) {
                domain = (AppConstants.packageName.equals("jp.co.integrityhealthcare.smartonehealth")) ? resolveSmartOneHealthReleaseUrl(ServerUrl2.valueOf(url)) : resolveSmartOneHealthUrl(UrlType.valueOf(url));
            } else if (useSaludiServer) {
                domain = (AppConstants.packageName.equals("jp.co.sawai.saludi")) ? resolveSaludiUrl(ServiceUrl.valueOf(url)) : resolveSaludiDefaultUrl(ServerUrl.valueOf(url));
            } else if (AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")) {
                domain = resolveStagingUrl(EndpointUrl.valueOf(url));
            } else {
                domain = resolveDefaultUrl(BaseUrl.valueOf(url));
            }

            // domain
            return domain;
        } catch (Exception e) {
            e.getMessage();
        }

        return "";
    }

    /**
     * Each resolver hands its key's URL text to AppState.buildUrl. They differ only in the type of
     * key they take.
     */
    public static String resolveDefaultUrl(BaseUrl baseUrl) {
        return AppState.buildUrl(baseUrl.getUrl());
    }

    public static String resolveStagingUrl(EndpointUrl endpointUrl) {
        return AppState.buildUrl(endpointUrl.getUrl());
    }

    public static String resolveSaludiUrl(ServiceUrl serviceUrl) {
        return AppState.buildUrl(serviceUrl.getUrl());
    }

    public static String resolveSaludiDefaultUrl(ServerUrl serverUrl) {
        return AppState.buildUrl(serverUrl.getUrl());
    }

    public static String resolveSmartOneHealthReleaseUrl(ServerUrl2 serverUrl2) {
        // This key type gives its text through getValue, not getUrl.
        return AppState.buildUrl(serverUrl2.getValue());
    }

    public static String resolveSmartOneHealthUrl(UrlType urlType) {
        return AppState.buildUrl(urlType.getUrl());
    }

    public static String resolveSmbgUrl(EndpointUrl2 endpointUrl2) {
        return AppState.buildUrl(endpointUrl2.getUrl());
    }

    public static String resolveWecheckUrl(UrlEndpoint urlEndpoint) {
        return AppState.buildUrl(urlEndpoint.getUrl());
    }
}
