package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    @Test
    public void baseEditionTakesCloudUrlsFromItsOwnTable() {
        AppState.appContext = RuntimeEnvironment.getApplication();

        // The package name alone decides the edition: this is the base app, so no edition gate holds.
        assertEquals("jp.co.zendenor.android.DiabetesSmartTool", AppConstants.packageName);
        assertFalse(FeatureGateOne.ConnectivityChecker.isConnected());
        assertFalse(app.integrity.PackageChecker.isTrustedBuild());
        assertFalse(app.modes.AppVariantChecker.isOfficialBuild());
        assertFalse(device.FeatureFlags.isEnabled());
        assertFalse(esmbp.ActivityChecker.isActive());

        // The cloud login check and the FAQ page come from the base table (BaseUrl), not from the
        // staging or another edition's table.
        assertEquals("portal.example/smart/CheckIDPass2.aspx", AppConstants.checkIdPassUrl2);
        assertEquals(UrlConfig.BaseUrl.BASE_FAQ_URL.getUrl(), AppConstants.faqUrl);
        assertEquals("", UrlConfig.getBaseServerUrl("NO_SUCH_URL", false));
    }
}
