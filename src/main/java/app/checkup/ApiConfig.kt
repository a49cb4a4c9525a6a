/*
 * Holds shared settings used elsewhere: server base URLs and their staging twins, path and query
 * fragments, client IDs and a list of preset numbers. Every entry sits in the companion object as
 * a var, so any caller can reassign it at run time, and later readers see the new value. Nothing
 * here joins the fragments; callers build URLs from them.
 */
package app.checkup

class ApiConfig {
    companion object {
        /**
         * Eighteen ascending values from 0.1 to 10000. The reference is val, but the array's
         * elements can still be overwritten.
         */
        val presetValues = floatArrayOf(
            0.1f, 0.2f,
            0.5f, 1f, 2f, 5f, 10f, 20f, 25f,
            50f, 100f, 200f, 250f,
            500f, 1000f, 2000f, 5000f, 10000f
        )
        var baseUrl = "https://portal.example/"
        var pageUrl = "https://portal.example/support/page"
        var integrityQuery = "?action=integrityapi"
        var integrityFParam = "&f=<F_PARAM>"
        var accessorParam = "&accessor=<ACCESSOR>"
        var tokenKey = "token"
        /**
         * Same strings as integrityQuery and integrityFParam, but held separately, so changing one
         * pair leaves the other unchanged.
         */
        var integrityAction = "?action=integrityapi"
        var integrityFSuffix = "&f=<F_PARAM>"
        /**
         * These fragments begin with "&", so they follow a query that already starts with "?".
         */
        var paramSeparator = "&"
        var requestDataParam = "&requestdata="
        var medicalCheckupResult = "medicalcheckupresult"
        var reportIdParam = "&reportid="

        var healthApiUrl = "https://health-api.example/api/ck/1.0"
        var healthApiStagingUrl = "https://test.health-api.example/api/ck/1.0"
        var tokenPathAppId1 = "/token?appid=1"
        var tokenPathAppId2 = "/token?appid=2"
        var shotInfoPath = "/shotinfo"

        // ＜Google/Appleログイン用URL＞
        var recordsAuthUrl = "https://auth.records.example"
        var recordsStagingUrl = "https://records-staging.example"
        var webClientIdParam = "/web?clientId="
        var clientUserIdParam = "&clientUserId="
        var terminalTypeParam = "&terminalType=android"
        var googleAuthorizePath = "/web/api/google/authorize"
        var appleAuthorizePath = "/web/api/apple/authorize"
        var lineAccessUrl = "https://access.line.me/"

        // ＜ヘルスケアデータ・健康診断結果連携＞
        var cooperationsUrl = "https://records.example/cooperations/v1"
        var stagingCooperationsUrl = "https://records.example/stg/cooperations/v1"
        var appUuid1 = "<CLIENT_ID_1>"
        var appUuid2 = "<CLIENT_ID_2>"
        var appUuid3 = "<CLIENT_ID_3>"
        var appUuid4 = "<CLIENT_ID_4>"
        /**
         * Written out in full rather than built from cooperationsUrl, so changing that base does
         * not update this URL or its staging twin.
         */
        var checkupsDataUrl = "https://records.example/cooperations/v1/data/checkups"
        var checkupsStagingDataUrl = "https://records.example/stg/cooperations/v1/data/checkups"
        var imagesPath = "/data/images"
    }
}
