/*
 * Shows the carb-count top menu, where each of its two buttons starts a sub-screen with request
 * code 1, and passes result codes 1 to 3 from that sub-screen up to its own caller before closing.
 * On create it picks the scrolling layout or the plain one by SDK level, and then CreateInit wires
 * the buttons and opens the menu database. When the database holds no categories, DbLoader runs on
 * a background thread. It unpacks the first entry of a bundled zip into the app files directory
 * and runs each non-empty line as SQL. On success it posts to initHandler, so CreateInit runs
 * again on the UI thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MenuDatabase;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Top carb-count menu that opens either the category list or key input. From API 9 (GINGERBREAD)
 * it uses the scrolling layout. The menu DB is seeded from an asset when it holds no categories.
 */
public class MenuTopActivity extends BottomNavResumeSubActivity {
    /**
     * Assigned from the base layout only when the scrolling layout is used, and stays null
     * otherwise.
     */
    private LinearLayout menuLayout = null;
    /**
     * Non-null only in the scrolling layout, and dereferenced without a null check in
     * onWindowFocusChanged.
     */
    private BounceScrollView scrollView = null; // スクロール
    /**
     * Read by DbLoader on its worker thread for every statement. CreateInit replaces it with a new
     * instance each time it runs.
     */
    private MenuDatabase menuDb;

    private View.OnClickListener listCtgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openListCtg(v);
        }
    };

    private View.OnClickListener keyInputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openKeyInput(v);
        }
    };

    /**
     * Request code 1 sends this sub-screen's result to the forwarding branch in onActivityResult.
     */
    private void openKeyInput(View v) {
        Intent intent = new Intent(this, MenuKeyInputActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * ZIPフォルダインジェクション対策
     * @param filePath 展開先ファイル
     * @param savePath 保存先ディレクトリ
     * @throws Exception 保存先ディレクトリ外を指している場合
     */
    private void checkZipEntryPath(File filePath, String savePath) throws Exception {

        // 無害化されたパス
        String canonical = new File(savePath).getCanonicalPath();

        // The separator is appended so that a sibling directory sharing the prefix does not pass.
        // For example, with a save dir of /data/files, /data/files2/x fails and /data/files/x
        // passes. The directory itself also fails. Both sides are canonical, so ".." segments and
        // symlinks are resolved before the comparison.
        if (!filePath.getCanonicalPath().startsWith(canonical + File.separator)) {
            // The exception makes DbLoader print it and return before any file is opened.
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", filePath.getCanonicalPath()));
        }
    }

    private void openListCtg(View v) {
        Intent intent = new Intent(this, MenuListCtgActivity.class);
        startActivityForResult(intent, 1);
    }

    /* 「戻る」ボタン押下 */
    public void BtnBack_Click(View v) {
        finish();
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        // Both layouts must contain these ids. findViewById returns null for a missing view, and
        // the setOnClickListener call would then throw.
        LinearLayout listCtgLayout = (LinearLayout) findViewById(ViewIds.btnListCategory);
        listCtgLayout.setOnClickListener(listCtgClickListener);

        LinearLayout keyInputLayout = (LinearLayout) findViewById(ViewIds.btnKeyInput);
        keyInputLayout.setOnClickListener(keyInputClickListener);

        // 糖質管理DBオブジェクトの生成
        this.menuDb = new MenuDatabase(this);

        // Seeding is triggered only when the category count is zero. A table with any category is
        // left as it is.
        int count = this.menuDb.countCategories();
        if (count == 0) {
            // Copying the file and executing SQL line by line happen off the UI thread.
            new Thread(new DbLoader()).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only for request code 1. Result codes 1, 2 or 3 are passed up
        // through setResult and this screen closes, so a choice made deeper closes the whole
        // chain. Any other result code leaves this menu open.
        if (requestCode == 1) {
            if ((resultCode == 1) || (resultCode == 2) || (resultCode == 3)) {
                setResult(resultCode);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ライフサイクル

    /** This method is called at activity starting */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ガイド表示チェック
        boolean guide = AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD);
        // scrollView is assigned only in guide mode. onWindowFocusChanged uses it under the same
        // isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD) test, so both checks must stay identical.
        if (guide) {
            // The scrolling layout must provide the baseLayout and scrollView ids looked up next.
            setContentView(LayoutIds.menuTopScroll);

            menuLayout = (LinearLayout) findViewById(ViewIds.baseLayout);
            scrollView = (BounceScrollView) findViewById(ViewIds.scrollView); // スクロール

        } else {
            setContentView(LayoutIds.menuTop);
        }

        // Runs after setContentView because CreateInit looks up the buttons in the inflated
        // layout.
        CreateInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return early, so currentScreenCode and AdjustButton still run.
        if (!(AppState.appStarted)) {
            finish();
        }

        // Screen code 12 is written to shared state on every resume, even when finish was just
        // requested.
        AppState.currentScreenCode = 12;
        AdjustButton(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // ガイド表示チェック
        boolean guide = AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD);

        // Runs on every focus change, whether focus is gained or lost, so the bounce and
        // over-scroll settings are applied again each time.
        if (guide) {
            // スクロールのバウンス設定
            scrollView.setLuckyMode(false);

            // オーバースクロールモードを常に有効にします
            scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
    }

    /**
     * Seeds the menu database from the first entry of menu_db.zip only. Any later entries are not
     * read.
     */
    private class DbLoader implements Runnable {
        @Override
        public void run() {
            // assetsに格納したdb.zipファイルを読み込むためのInputStream
            try (InputStream is = getResources().getAssets().open("menu_db.zip", AssetManager.ACCESS_STREAMING);
                 ZipInputStream zis = new ZipInputStream(is)) {

                // ZipEntryの取得
                ZipEntry ze = zis.getNextEntry();
                // An empty zip gives null here. Nothing is then written or executed, but the
                // message to initHandler is still sent.
                if (ze != null) {
                    // サブディレクトリを含むファイル名から、Fileオブジェクトを生成して保存先のファイル作成
                    File newFile = new File(getFilesDir().toString(), ze.getName());
                    // Zipフォルダインジェクション対策ここから
                    try {
                        // The destination is checked before the output file is created. On failure
                        // the loader returns without notifying initHandler.
                        checkZipEntryPath(newFile, getFilesDir().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Zipフォルダインジェクション対策ここまで

                    // Sqlファイルを生成するためのFileOutputStream
                    FileOutputStream fos = new FileOutputStream(newFile.getCanonicalPath(), false);
                    // Sqlファイルを1024バイトずつ読み込むためのバッファを生成
                    byte[] buf = new byte[1024];
                    // zis.read returns -1 at the end of the current entry, not the whole archive,
                    // which ends the copy loop.
                    int count = 0;

                    // ZipEntryのデータを終端まで1024バイトずつ読み込んでSqlファイルに書き出し
                    while ((count = zis.read(buf, 0, buf.length)) > -1) {
                        // Only count bytes are written because the last chunk is usually short.
                        // For example, a 2500-byte entry gives writes of 1024, 1024 and 452.
                        fos.write(buf, 0, count);
                    }

                    // 書き込みストリームを閉じる
                    fos.close();

                    // Zipのエントリを閉じる
                    zis.closeEntry();

                    // The extracted file is read back as text in the platform default charset.
                    // Each line must be one complete SQL statement.
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(newFile.getCanonicalPath())))) {

                        String sql;
                        while ((sql = reader.readLine()) != null) {
                            // Blank lines are skipped, and every other line goes to menuDb.execute
                            // unchanged.
                            if (!sql.equals("")) {
                                menuDb.execute(sql);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // The stack trace is the only report. The screen receives no message and stays as
                // it is.
                e.printStackTrace();
                return;
            }
            // Sent only when loading did not throw. The handler belongs to the thread that
            // built the activity, so CreateInit runs on the UI thread.
            initHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Any message, whatever its what value, triggers CreateInit. That rewires the buttons and
     * checks the category count again.
     */
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CreateInit();
        }
    };
}
