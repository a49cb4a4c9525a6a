/*
 * Turns comma-separated QR text from the "QRData" intent extra into pages of documents, lets the
 * user switch each section on or off, and stores the chosen items as MedicineRecord rows. onCreate
 * starts an InsulinDbDownloadTask, then parseQrData fills records with one JahisDocument per page,
 * each holding RecordBlock sections, and CreateInit with showPage draws the first page. On
 * register, a worker thread runs resolveMedicineCodes and then saveRecords. Code lookups use
 * static fields as a handshake: fetchCodeDetails sets fetchState to 1 and polls until the static
 * setSourceData stores a result or an error and sets it back to 0.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.db.MedicineRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.glucose3.Dose2;
import app.glucose3.JahisDocument;
import app.glucose3.JahisParser;
import app.glucose3.Medicine;
import app.glucose3.MedicineItem;
import app.glucose3.MedicineSearchTask;
import app.glucose3.RecordBlock;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDBManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDbDownloadTask;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Screen built on SmbgMenuActivity; its view setup runs through the CreateInit override, which
 * onCreate calls only after parsing so that records is already filled.
 */
public class QRLoadResult extends SmbgMenuActivity {
    /**
     * Raw QR text from the intent; if the extra is missing, the StringReader in parseQrData
     * throws, the catch swallows it and records stays empty.
     */
    private String qrData;

    private TextView labelView;
    private TextView valueView;

    private LinearLayout container;

    private ToggleButton checkToggle;
    private ImageView iconView;
    private Context context;

    private LinearLayout extraRow;
    private TextView pageLabel;
    private Button nextButton;
    private Button prevButton;
    private ProgressDialog progressDialog;
    /**
     * Static result of the latest code lookup: setSourceData writes the first returned entry's yj,
     * pm and hot codes here, and fetchCodeDetails copies them into the request's yj code, pm code
     * and medicine code.
     */
    private static String headerName;
    private static String headerCode;
    private static String headerDate;
    /**
     * Last non-empty error message passed to setSourceData.
     */
    private static String errorMessage = "";
    /**
     * Shared failure flag: resolveMedicineCodes clears it before each lookup, fetchCodeDetails or
     * setSourceData set it on error, and BtnInput_Click reads it to choose between saving and the
     * error dialog.
     */
    private static boolean loadFailed;
    /**
     * 1 while a lookup is pending, 0 otherwise; volatile so the thread polling in fetchCodeDetails
     * sees the 0 written by setSourceData, along with the header fields written before it.
     */
    private static volatile int fetchState;
    /**
     * One MedicineRecord reused for every item: resolveMedicineCodes uses it as the lookup
     * request, and saveRecords refills its fields before each insert.
     */
    protected MedicineRecord codeRequest;
    /**
     * List from the previous setSourceData call; it is cleared when the next call arrives.
     */
    private static ArrayList<MedicineItem> cachedEntries;
    /**
     * Items whose codes were already looked up; a second register attempt after a failed lookup
     * skips them, so their notes, already replaced by resolved codes, are not sent again.
     */
    private ArrayList<Medicine> resolvedItems = new ArrayList<Medicine>();
    /**
     * Page total: counts the lines whose first field is 5, but a 911 trailer line replaces the
     * count with its third field.
     */
    private int recordCount = 0;
    /**
     * Set when a 911 line is seen; the second pass of parseQrData then keeps every 5 line after
     * the first in the same document.
     */
    private boolean hasTrailer = false;
    /**
     * Every QR line in read order; LineMarker indexes point into this list.
     */
    public ArrayList<String> lines = new ArrayList<String>();
    /**
     * One document per page, in QR order; showPage reads index currentPage - 1.
     */
    private ArrayList<JahisDocument> records = new ArrayList<JahisDocument>();
    /**
     * One-based number of the page shown, so page 1 is records index 0.
     */
    public int currentPage = 0;
    /**
     * Page number of the first document, used by showPage to hide the previous button.
     */
    public int firstPage   = 0;
    private boolean initialized = false;
    /**
     * Toggles of the current page in the order their sections are drawn; the list position is how
     * Click_Switch finds the matching section, so it is cleared whenever the page is rebuilt.
     */
    public ArrayList<ToggleButton> toggles = new ArrayList<ToggleButton>();

    /**
     * Removes the rows of the shown page; BtnPage_Click pairs it with toggles.clear() before
     * showPage adds the new rows.
     */
    private void clearContainer() {
        container.removeAllViews();
    }

    /**
     * Builds the summary under a section title: one "code unit+route" line per dose, then the text
     * after the first comma of each tag and name entry, without the final newline. With tags
     * ["2,after meals"] and nothing else the result is "after meals". An entry with no comma makes
     * split return one element, the [1] access throws, and the whole summary becomes "".
     */
    private String buildDetailText(RecordBlock block) {

        String text = "";

        try {

            if (block.getDoses().size() > 0) {

                for (Dose2 entry : block.getDoses()) {
                    text += entry.getCode() + " " + entry.getUnit() + entry.getRoute() + "\n";
                }

            }

            if (block.getTags().size() > 0) {

                for (String entry : block.getTags()) {
                    text += entry.split(",")[1] + "\n";
                }

            }

            if (block.getNames().size() > 0) {

                for (String entry : block.getNames()) {
                    text += entry.split(",")[1] + "\n";
                }

            }

            // Drops one trailing newline, so "a\nb\n" becomes "a\nb"; the length check keeps
            // substring from failing on "".
            if(text.length() >= 1 && text.substring(text.length()-1,text.length()).equals("\n"))
                text = text.substring(0, text.length()-1);

        } catch (Exception ex) {
            ex.getMessage();
            return "";
        }

        return text;
    }

    /**
     * Fills an inflated date row from the document name, which is the second field of its 5 line,
     * and hides the row's toggle. The value must end up as yyyyMMdd: "20160201" shows
     * AppState.formatDate(2016, 2, 1). If parsing fails, the stack trace is printed and the row is
     * returned with its value text unset.
     */
    private View bindDateHeader(View rowView, String str) {

        try {

            labelView = rowView.findViewById(ViewIds.titleText);
            labelView.setText(StringIds.dateTitle);

            valueView = rowView.findViewById(ViewIds.valueText);

            checkToggle = rowView.findViewById(ViewIds.switchToggle);
            checkToggle.setVisibility(View.GONE);

            // Seven-character era dates such as "H280201" become "20160201" before the
            // fixed-position parsing below.
            if(str.length()<8){
                str = convertShortDate(str);
            }
            int year = Integer.parseInt(str.substring(0, 4));
            int month = Integer.parseInt(str.substring(4, 6));
            int day = Integer.parseInt(str.substring(6, 8));
            valueView.setText(AppState.formatDate(year, month, day));

            return rowView;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rowView;

    }

    /**
     * Starts an InsulinDbDownloadTask that writes to the insulinMaster.db database path from
     * AppConstants.insulinGetUrl, but only when getActiveNetworkInfo reports a network; with none
     * it returns without downloading.
     */
    private void startMasterUpdate() {
        try {

            ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return;
            }

            File dbFile = this.getDatabasePath("insulinMaster.db");
            String filePath = dbFile.getPath();

            InsulinDbDownloadTask downloadTask = new InsulinDbDownloadTask(filePath);

            URL url = new URL(AppConstants.insulinGetUrl);

            downloadTask.execute(url);

            try {
                // Pauses the calling thread for one second after the task starts; onCreate calls
                // this, so the pause comes before the QR data is parsed.
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.getMessage();
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();

        }
    }

    /**
     * Decides whether a section starts switched on. It collects the notes of items whose index
     * equals seq and counts the empty ones; when kbn is "9", "10" or "" and every collected note
     * is empty, the answer is false. With no matching items, count and size are both 0, so those
     * kinds also give false. For kbn "9", seq 1 and notes ["", ""], count 2 equals size 2 and the
     * result is false; any other kbn gives true, and a null item gives false.
     */
    private boolean hasValidItems(RecordBlock item, String kbn, int seq) {

        if (item == null) {
            return false;
        }

        List<Medicine> itemArray = item.getItems();
        List<String> listArray = new ArrayList<String>();
        for(Medicine entry : itemArray){
            if(entry.getIndex() == seq) listArray.add(entry.getNote());
        };
        int count = 0;

        for (int i = 0; i < listArray.size(); i++) {
            if (listArray.get(i).equals("")) {
                count++;
            }
        }

        if (kbn.equals("9") && count == listArray.size()) {
            return false;
        }

        if (kbn.equals("10") && count == listArray.size()) {
            return false;
        }

        if (kbn.equals("") && count == listArray.size()) {
            return false;
        }

        return true;
    }

    /**
     * Makes two passes over the QR text. The first stores each line in lines and places
     * LineMarkers where a new section must begin. The second walks lines again, closes the current
     * RecordBlock at every marked line and routes each numbered line into the current document or
     * section. Any exception ends parsing in the catch, keeping only the documents added so far.
     */
    private void parseQrData() {

        try {

            JahisDocument document = new JahisDocument();
            RecordBlock section = new RecordBlock();

            StringReader stringReader = new StringReader(qrData);

            BufferedReader bufferedReader = new BufferedReader(stringReader);

            int medication = 0;
            String line;
            List<LineMarker> grLines = new ArrayList<LineMarker>();
            LineMarker m = new LineMarker();

            while (true) {

                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                Log.d("", line);

                lines.add(line);

                String[] values = line.split(",");

                if (isSectionStart(values[0])){

                    // A group is keyed by the second field of a section-start line, and a
                    // non-numeric value there throws and ends parsing. For "201,1,…", "301,1,…",
                    // "201,2,…", markers land on the first and third lines, so the 301 line stays
                    // in its 201 line's section.
                    if(medication!=0 && medication!= Integer.parseInt(values[1])){

                        m = new LineMarker();
                        m.setLineIndex(lines.size()-1);
                        m.setKind(MARKER_END);
                        grLines.add(m);

                        medication = Integer.parseInt(values[1]);

                    }
                    else if(medication==0){

                        medication = Integer.parseInt(values[1]);

                        m = new LineMarker();
                        m.setLineIndex(lines.size()-1);
                        m.setKind(MARKER_START);
                        grLines.add(m);

                    }

                }
                else if(medication!=0){

                    // Any other line while a group is open is marked too, so the second pass
                    // closes the group's section before that line.
                    m = new LineMarker();
                    m.setLineIndex(lines.size()-1);
                    m.setKind(MARKER_MIDDLE);
                    grLines.add(m);

                }

                // Record and trailer lines restart the section grouping
                if (values[0].equals(String.valueOf(5))) {
                    recordCount++;
                    medication = 0;
                } else if (values[0].equals(String.valueOf(911))) {
                    hasTrailer = true;
                    // The trailer's third field overrides the counted 5 lines as the page total.
                    recordCount = Integer.parseInt(values[2]);
                    medication = 0;
                }

            }

            // Number of 5 lines met so far in the second pass; the first one names the document
            // already in progress.
            int count = 0;

            for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {

                String[] values = lines.get(lineIndex).split(",");

                // Only a marker's line index is used here: at a marked line, the block collected
                // so far is added to the document and a new one is started. Lines before the first
                // marker form the first block added, even when it is empty.
                for (int markerIndex = 0; markerIndex < grLines.size(); markerIndex++) {
                    if (lineIndex == grLines.get(markerIndex).getLineIndex()) {
                        document.addSection(section);
                        section = new RecordBlock();
                    }
                }

                if (JahisParser.isNumeric(values[0])) {

                    switch (Integer.parseInt(values[0])) {

                        case 911:
                            // A trailer makes the current document page 1 of 1: version serves as
                            // the page total and count as the page number.
                            document.setVersion(1);
                            document.setCount(1);
                            break;

                        case 5:

                            count++;

                            // The first 5 line names the document already in progress, so a
                            // JAHISTC header read before it stays on that document.
                            if (count == 1) {

                                document.setName(values[1]);
                                document.setVersion(recordCount);
                                document.setCount(count);

                            } else if (hasTrailer == false && count <= recordCount) {

                                // Later 5 lines close the current document and open a new one that
                                // copies the header. When a trailer was seen or count exceeds
                                // recordCount, nothing changes and the following lines join the
                                // current document.
                                String header = document.getHeader();

                                records.add(document);

                                document = new JahisDocument();
                                section = new RecordBlock();

                                document.setHeader(header);
                                document.setName(values[1]);
                                document.setVersion(recordCount);
                                document.setCount(count);

                            }

                            break;

                        case 401:
                            document.setKind(values[1]);
                            break;

                        case 501:
                            document.setDate(values[1]);
                            break;

                        // A 281 text is tied to the latest 201 item of the section by storing that
                        // item's index in counts at the same position as the text in codes; before
                        // any item the index is -1, which matches no item. showPage and
                        // saveRecords read these pairs back by position.
                        case 281:
                            section.addCode(values[1] + "," + values[2]);
                            section.addCount(section.getItems().size() - 1);
                            break;

                        case 391:
                            section.addName(values[1] + "," + values[2]);
                            break;

                        case 311:
                            section.addTag(values[1] + "," + values[2]);
                            break;

                        case 301:
                            // The 301 line's sixth field and group number set the section's
                            // starting visibility through hasValidItems, using the 201 items read
                            // so far.
                            section.addDose(values);
                            section.setVisible(hasValidItems(section, values[5], Integer.parseInt(values[1])));
                            break;

                        case 201:
                            // The whole field array is handed to the section as one item.
                            section.addItem(values);
                            break;

                        case 291:
                            // Same position pairing as for 281, using the texts and numbers lists.
                            section.addText(values[1] + "," + values[2]);
                            section.addNumber(section.getItems().size() - 1);
                            break;

                        default:
                            break;

                    }

                } else if (values[0].substring(0, 7).equals("JAHISTC") == false) {

                    // A non-numeric first field must begin with "JAHISTC"; other text stops the
                    // second pass, though the document in progress is still added below. A
                    // non-numeric field shorter than seven characters throws in substring, so the
                    // catch ends parsing without adding that document.
                    Log.i("[ERR]", "JAHISTC以外の英語が先頭になったのでエラー");

                    break;

                } else {
                    // The header is the text after the seven-character "JAHISTC" prefix.
                    document.setHeader(values[0].substring(7));
                }

            }

            // The last open block and document are only added here, after the loop.
            document.addSection(section);
            records.add(document);

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Marker kinds set by the first pass of parseQrData.
     */
    private static final int MARKER_START = 1;
    private static final int MARKER_MIDDLE = 3;
    private static final int MARKER_END = 2;

    /**
     * Position in lines at which the second pass of parseQrData starts a new RecordBlock.
     */
    class LineMarker {

        int lineIndex;
        int kind;

        public int getLineIndex() {
            return lineIndex;
        }
        public void setLineIndex(int lineIndex) {
            this.lineIndex = lineIndex;
        }
        public void setKind(int kind) {
            this.kind = kind;
        }

    }

    /**
     * Hides and flags every block holding any item that InsulinDBManager.hasItem reports for its
     * note and type. Nothing here clears the flag, and since showPage runs this on each display, a
     * flagged block is set to not visible again every time its page is drawn.
     */
    private void applyConflictFlags() {

        InsulinDBManager mgr = new InsulinDBManager(this);

        for (JahisDocument document : records) {

            List<RecordBlock> blocks = document.getSections();

            for (RecordBlock section : blocks) {

                List<Medicine> items = section.getItems();

                Iterator<Medicine> iterator = items.iterator();

                while(iterator.hasNext()) {

                    Medicine item = iterator.next();

                    if (mgr.hasItem(item.getNote(),item.getType())) {
                        section.setVisible(false);
                        section.setFlagged(true);
                    }
                }

            }

        }
    }

    /**
     * Looks up codes for every item of every visible block, walking documents, blocks and items
     * from last to first. Each lookup fills codeRequest from the item and waits in
     * fetchCodeDetails; on success the item's extra, remark and note take the returned yj code, pm
     * code and medicine code. On the first failure it returns, leaving the remaining items
     * unchanged. It blocks while waiting, and BtnInput_Click runs it on a worker thread.
     */
    private void resolveMedicineCodes() {

        try {

            codeRequest = new MedicineRecord();

            for (int recordIdx = records.size() - 1; recordIdx >= 0; recordIdx--) {

                JahisDocument document = new JahisDocument();

                document = records.get(recordIdx);

                List<RecordBlock> blocks = document.getSections();

                for (int blockIdx = blocks.size() - 1; blockIdx >= 0; blockIdx--) {

                    RecordBlock section = new RecordBlock();

                    section = blocks.get(blockIdx);

                    if(section.isVisible()){

                        for (int medIdx = section.getItems().size() - 1; medIdx >= 0; medIdx--) {

                            // Items resolved in an earlier attempt are skipped, so their replaced
                            // note is not sent again.
                            if (resolvedItems.contains(section.getItems().get(medIdx))) {
                                continue;
                            }

                            // A non-numeric type throws, and the catch sets loadFailed.
                            codeRequest.setMedicineKbn(Integer.parseInt(section.getItems().get(medIdx).getType()));
                            codeRequest.setMedicineCode(section.getItems().get(medIdx).getNote());
                            codeRequest.setMedicineName(section.getItems().get(medIdx).getCode());

                            // Cleared per item so a failure left from an earlier item or attempt
                            // does not stop this one.
                            loadFailed = false;

                            fetchCodeDetails(codeRequest);

                            // Items resolved before the failure stay in resolvedItems, so the next
                            // attempt resumes at the failed item.
                            if(loadFailed == true){
                                return;
                            }

                            section.getItems().get(medIdx).setExtra(codeRequest.getYjCode());
                            section.getItems().get(medIdx).setRemark(codeRequest.getPmCode());
                            section.getItems().get(medIdx).setNote(codeRequest.getMedicineCode());
                            resolvedItems.add(section.getItems().get(medIdx));

                        }

                    }

                }

            }

        } catch (Exception ex) {
            ex.getMessage();
            loadFailed = true;
        }
    }

    /**
     * Inserts one MedicineRecord into AppState.mainDb for each item of each visible block, in the
     * same reverse order as resolveMedicineCodes, then posts a completion dialog whose OK closes
     * the screen. An exception, such as one from a block without doses or a non-numeric amount,
     * shows the error dialog instead.
     */
    private void saveRecords() {

        try {

            codeRequest = new MedicineRecord();

            for (int recordIdx = records.size() - 1; recordIdx >= 0; recordIdx--) {

                JahisDocument document = new JahisDocument();

                document = records.get(recordIdx);

                List<RecordBlock> blocks = document.getSections();

                for (int blockIdx = blocks.size() - 1; blockIdx >= 0; blockIdx--) {

                    RecordBlock block = new RecordBlock();

                    block = blocks.get(blockIdx);

                    if(block.isVisible()){

                        for (int itemIdx = block.getItems().size() - 1; itemIdx >= 0; itemIdx--) {

                            // Both sync timestamps get the same value, read once per item.
                            String input_datetime = AppState.currentTimestamp();
                            codeRequest.setLevel(0);
                            codeRequest.setClearFlg(0);
                            codeRequest.setStatus(0);
                            codeRequest.setSyncEntDatetime(input_datetime);
                            codeRequest.setSyncKeyDatetime(input_datetime);
                            codeRequest.setMedicineKbn(Integer.parseInt(block.getItems().get(itemIdx).getType()));
                            codeRequest.setMedicineCode(block.getItems().get(itemIdx).getNote());
                            codeRequest.setMedicineName(block.getItems().get(itemIdx).getCode());
                            codeRequest.setYjCode(block.getItems().get(itemIdx).getExtra());
                            codeRequest.setPmCode(block.getItems().get(itemIdx).getRemark());
                            codeRequest.setStartDate(-1);

                            // Only the block's first dose is read; a block without doses makes
                            // get(0) throw, ending the save in the error dialog.
                            List<Dose2> items = block.getDoses();

                            // For days values 1, 6 or 7, the dose unit is parsed as the dosing
                            // period and the item's name as the daily dose; any other value stores
                            // -1 for both.
                            if(items.get(0).getDays() == 1 || items.get(0).getDays() == 6 || items.get(0).getDays() == 7){
                                codeRequest.setDosingPeriod(Integer.parseInt(items.get(0).getUnit()));

                                codeRequest.setDailyDose(Double.parseDouble(block.getItems().get(itemIdx).getName()));

                            }
                            else{
                                codeRequest.setDosingPeriod(-1);
                                codeRequest.setDailyDose(-1.0);
                            }
                            codeRequest.setTaniId(10);
                            codeRequest.setTaniName(block.getItems().get(itemIdx).getCategory());
                            codeRequest.setDosingInterval(-1);

                            codeRequest.setUsage(items.get(0).getCode());

                            // Memo lines, each led by "・": the item's 281 and 291 texts whose
                            // group number equals the block's seq, then every tag and name of that
                            // group, then the document kind and date when set, with the final
                            // newline removed. For item 0, counts [0], codes ["1,Take with
                            // water"], seq 1 and nothing else, the memo is "・Take with water".
                            String mixedString = "";

                            for(int countIdx=0; countIdx < block.getCounts().size(); countIdx++){

                                // Matches by position: counts[j] holds the item index recorded
                                // when codes[j] was parsed.
                                if(itemIdx ==  block.getCounts().get(countIdx)){

                                    String code = block.getCodes().get(countIdx);

                                    String[] values = code.split(",");

                                    if(values[0].equals(String.valueOf(block.getSeq()))){
                                        mixedString += "・" + values[1] + "\n";
                                    }

                                }
                            }

                            for(int noteIdx=0; noteIdx < block.getNumbers().size(); noteIdx++){

                                if(itemIdx ==  block.getNumbers().get(noteIdx)){

                                    String code = block.getTexts().get(noteIdx);

                                    String[] values = code.split(",");

                                    if(values[0].equals(String.valueOf(block.getSeq()))){
                                        mixedString += "・" +values[1] + "\n";
                                    }

                                }

                            }

                            for(String entry : block.getTags()) {
                                String[] values = entry.split(",");
                                if(values[0].equals(String.valueOf(block.getSeq()))){
                                    mixedString += "・" +  values[1] + "\n";
                                }
                            }

                            for(String entry : block.getNames()) {
                                String[] values = entry.split(",");
                                if(values[0].equals(String.valueOf(block.getSeq()))){
                                    mixedString += "・" +  values[1] + "\n";
                                }
                            }

                            if(document.getKind() != null){
                                mixedString += "・" + document.getKind() + "\n";
                            }
                            if(document.getDate() != null){
                                mixedString += "・" + document.getDate() + "\n";
                            }

                            if(mixedString.length()>=1 && mixedString.substring(mixedString.length()-1,mixedString.length()).equals("\n"))
                                mixedString = mixedString.substring(0, mixedString.length()-1);

                            codeRequest.setMemo(mixedString);

                            // A false insert returns at once, so the remaining items are not saved
                            // and no dialog appears.
                            boolean ret = codeRequest.insert(AppState.mainDb);
                            if(!ret){
                                return;
                            }

                        }

                    }

                }

            }

            // Dialogs are posted to the main looper because this method also runs on the worker
            // thread started by BtnInput_Click.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                public void run() {

                    AlertDialog dialog1 = new AlertDialog.Builder(QRLoadResult.this)
                            .setTitle(StringIds.saveDoneTitle)
                            .setMessage(StringIds.saveDoneMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }, 200);
        }
        catch (Exception ex) {
            ex.getMessage();

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                public void run() {

                    AlertDialog dialog1 = new AlertDialog.Builder(QRLoadResult.this)
                            .setTitle(StringIds.errorTitle)
                            .setMessage(StringIds.saveErrorMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }, 200);
        }
    }

    // Converts an era-based date (H or R followed by yyMMdd) to yyyyMMdd
    private String convertShortDate(String dateStr){
        //ex) H280201
        String yearStr="";
        String monthStr="";
        String dayStr="";
        String tempStr="";
        // H years add 1988, so "H280201" gives 2016 plus "02" and "01"; R years add 2018, so
        // "R030401" gives "20210401".
        int addYear=1988;

        switch (dateStr.substring(0,1)){
            case "h":case "H":
                tempStr=String.valueOf(addYear+Integer.parseInt(dateStr.substring(1,3)));
                yearStr=tempStr;
                monthStr=dateStr.substring(3,5);
                dayStr=dateStr.substring(5,7);
                break;
            case "r":case "R":
                tempStr=String.valueOf(2018+Integer.parseInt(dateStr.substring(1,3)));
                yearStr=tempStr;
                monthStr=dateStr.substring(3,5);
                dayStr=dateStr.substring(5,7);
                break;
            // Any other first letter returns "", and the substring calls in bindDateHeader then
            // throw inside its catch.
            default:
                yearStr="";
                break;

        }

        return yearStr+monthStr+dayStr;

    }

    /**
     * Asks for confirmation, then shows a non-cancelable progress dialog and runs
     * resolveMedicineCodes on a new thread, since each lookup blocks while polling. If every
     * lookup succeeded it saves. Otherwise it posts a dialog whose OK does nothing and whose other
     * button saves anyway, with unresolved items keeping their current codes.
     */
    public void BtnInput_Click(View view) {

        try {

            AlertDialog dia = null;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(0)
                    .setTitle(StringIds.registerTitle)
                    .setMessage(StringIds.registerConfirmMessage)
                    .setPositiveButton(
                            StringIds.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    progressDialog = new ProgressDialog(QRLoadResult.this);
                                    progressDialog.setMessage(getString(StringIds.progressMessage));
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                resolveMedicineCodes();

                                                // Dismissed before saving, since saveRecords shows
                                                // its own dialogs.
                                                progressDialog.dismiss();

                                                if(loadFailed == false){
                                                    saveRecords();
                                                }
                                                else{

                                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                                    mainHandler.postDelayed(new Runnable() {
                                                        public void run() {

                                                            AlertDialog dialog1 = new AlertDialog.Builder(QRLoadResult.this)
                                                                    .setTitle(StringIds.errorTitle)
                                                                    .setMessage(StringIds.lookupErrorMessage)
                                                                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            return;
                                                                        }
                                                                    })
                                                                    .setNegativeButton(StringIds.saveAnyway, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            saveRecords();
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    }, 200);

                                                }

                                            } catch (Exception ex) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    thread.start();
                                }
                            })

                    .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                        }

                    });

            dia = builder.show();

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Moves one page and draws index currentPage - 1; with three pages, next from page 2 draws
     * index 2. The page total is the first document's version. Container and toggles are cleared
     * first, so toggle positions restart at 0 for the new page.
     */
    public void BtnPage_Click(View view) {

        try {

            if (view == nextButton) {

                if(currentPage <= records.get(0).getVersion()){

                    currentPage++;

                    clearContainer();
                    toggles.clear();

                    showPage(currentPage - 1);

                }

            }

            if (view == prevButton) {

                if(currentPage >= 1){

                    currentPage--;

                    clearContainer();
                    toggles.clear();

                    showPage(currentPage - 1);

                }

            }

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Opens the InsulinShuInput screen by class name in a new task; a launch failure is swallowed
     * by the catch.
     */
    public void Click_Insulin(View view) {

        try {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuInput");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * The pressed toggle's position in toggles is taken as the index among the current page's
     * blocks with items, which are the ones given a toggle. Flagged blocks keep their visibility
     * whatever the toggle shows.
     */
    public void Click_Switch(View view) {

        try {

            // findViewById also matches the view itself, so a click on the toggle finds that
            // toggle; the loop then compares object identity with the entries of toggles.
            ToggleButton toggle = (ToggleButton) view.findViewById(ViewIds.switchToggle);

            for (int i = 0; i < toggles.size(); i++) {

                if (toggle == (ToggleButton) toggles.get(i)) {

                    RecordBlock section = new RecordBlock();

                    int withItems = -1;
                    // Counting only blocks with items mirrors showPage, which adds a toggle only
                    // for those blocks, in the same order.
                    for (RecordBlock block : records.get(currentPage - 1).getSections()) {
                        if (block.getItems().size() > 0 && ++withItems == i) {
                            section = block;
                            break;
                        }
                    }

                    // If no block matched, section is a fresh RecordBlock and the change reaches
                    // no page data. The visibility set here decides whether resolveMedicineCodes
                    // and saveRecords include the block.
                    if (section.isFlagged() == false) {
                        section.setVisible(toggle.isChecked());
                    }
                }
            }

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Sets the starting page from the first document and draws it; onCreate calls this after
     * parseQrData. The page total is records.get(0).getVersion(): one page hides both buttons,
     * more pages show only next. With no documents, records.get(0) throws and the catch leaves the
     * screen empty.
     */
    @Override
    protected void CreateInit(){
        try {

            super.CreateInit();

            nextButton = (Button) findViewById(ViewIds.nextButton);

            prevButton = (Button) findViewById(ViewIds.prevButton);

            if (records == null || records.size() < 0) {
                return;
            }

            currentPage = records.get(0).getCount();
            firstPage = records.get(0).getCount();

            if(records.get(0).getVersion() <= 1){
                nextButton.setVisibility(Button.INVISIBLE);
                prevButton.setVisibility(Button.INVISIBLE);
            }else if(records.get(0).getVersion() > 1){
                nextButton.setVisibility(Button.VISIBLE);
                prevButton.setVisibility(Button.INVISIBLE);
            }

            showPage(currentPage - 1);

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Draws one document into the container: a page label "count/version" such as "2/3", button
     * state and the date row, then for each section a title with its seq, the buildDetailText
     * summary, one row per item and a toggle row, and finally the kind and date rows.
     */
    public void showPage(int index) {

        try {

            // Runs before drawing so flags and visibility are current when the toggles are set
            // from isVisible.
            applyConflictFlags();

            if (index > records.size()) {
                return;
            }

            if (index < 0) {
                return;
            }

            container = (LinearLayout) findViewById(ViewIds.resultContainer);
            pageLabel = (TextView) findViewById(ViewIds.pageText);

            JahisDocument document = new JahisDocument();

            pageLabel.setText(records.get(index).getCount() + "/" + records.get(index).getVersion());

            // Buttons follow currentPage: the last page shows only previous, firstPage shows only
            // next, any other page shows both, and a single-page set shows neither.
            if(records.get(0).getVersion() > 1){
                if(currentPage == records.get(0).getVersion()){
                    nextButton.setVisibility(Button.INVISIBLE);
                    prevButton.setVisibility(Button.VISIBLE);
                }else if(currentPage == firstPage){
                    nextButton.setVisibility(Button.VISIBLE);
                    prevButton.setVisibility(Button.INVISIBLE);
                }else{
                    nextButton.setVisibility(Button.VISIBLE);
                    prevButton.setVisibility(Button.VISIBLE);
                }
            }else{
                nextButton.setVisibility(Button.INVISIBLE);
                prevButton.setVisibility(Button.INVISIBLE);
            }

            View dateView = getLayoutInflater().inflate(LayoutIds.dateRow, null);

            // The date row is added only when the document got a name from its 5 line.
            if (records.get(index).getName() != null) {
                dateView = bindDateHeader(dateView, records.get(index).getName());
                container.addView(dateView);
            }

            View sectionView;

            if (index < records.size()) {
                for (RecordBlock section : records.get(index).getSections()) {
                    sectionView = getLayoutInflater().inflate(LayoutIds.titleRow, null);

                    labelView = sectionView.findViewById(ViewIds.titleText);
                    ((TextView) labelView).setText(getResources().getString(StringIds.sectionTitle) + " " + section.getSeq());

                    container.addView(sectionView);

                    sectionView = getLayoutInflater().inflate(LayoutIds.valueRow, null);

                    valueView = sectionView.findViewById(ViewIds.valueText);

                    String text = buildDetailText(section);

                    ((TextView) valueView).setText(text);

                    container.addView(sectionView);

                    // Blocks without items get no item rows and no toggle, which is the count
                    // Click_Switch relies on.
                    if (section.getItems().size() > 0) {

                        for (int i = 0; i < section.getItems().size(); i++) {

                            Medicine item = section.getItems().get(i);

                            sectionView = getLayoutInflater().inflate(LayoutIds.valueRow, null);

                            valueView = sectionView.findViewById(ViewIds.valueText);

                            // Item row: "● ", the item's code and a space, then name and category
                            // with no separator; each 281 or 291 text tied to this item index with
                            // a matching group number follows after a blank line.
                            text =  "● " +  item.getCode() + " " + item.getName() + item.getCategory() + "\n";

                            for(int j = 0; j < section.getCounts().size(); j++){

                                if(i ==  section.getCounts().get(j)){

                                    String code = section.getCodes().get(j);

                                    String[] values = code.split(",");

                                    if(values[0].equals(String.valueOf(section.getSeq()))){
                                        text += "\n" + values[1] + "\n";
                                    }

                                }

                            }

                            for (int j = 0; j < section.getNumbers().size(); j++) {

                                if (i == section.getNumbers().get(j)) {

                                    String code = section.getTexts().get(j);

                                    String[] values = code.split(",");

                                    if (values[0].equals(String.valueOf(section.getSeq()))) {
                                        text += "\n" + values[1] + "\n";
                                    }

                                }

                            }

                            if(text.length()>=1 && text.substring(text.length()-1,text.length()).equals("\n"))
                                text = text.substring(0, text.length()-1);

                            ((TextView) valueView).setText(text);

                            if (i > section.getItems().size() - 1) {

                                extraRow = (LinearLayout) sectionView.findViewById(ViewIds.bottomLayout);
                                extraRow.setVisibility(View.GONE);

                            }

                            container.addView(sectionView);

                        }

                        // A flagged block uses the registered layout with an HTML notice; its
                        // toggle still reflects isVisible, which applyConflictFlags has just set
                        // false.
                        if (section.isFlagged()) {

                            sectionView = getLayoutInflater().inflate(LayoutIds.registeredSwitchRow, null);

                            iconView = (ImageView) sectionView.findViewById(ViewIds.iconImage);

                            checkToggle = sectionView.findViewById(ViewIds.switchToggle);

                            TextView noticeView = (TextView) sectionView.findViewById(ViewIds.valueText);

                            noticeView.setText(Html.fromHtml(getString(StringIds.registeredNotice)));

                            checkToggle.setChecked(section.isVisible());

                            // Added in drawing order, so list positions match Click_Switch's count
                            // of blocks with items.
                            toggles.add(checkToggle);

                        } else {

                            sectionView = getLayoutInflater().inflate(LayoutIds.switchRow, null);

                            checkToggle = sectionView.findViewById(ViewIds.switchToggle);

                            checkToggle.setChecked(section.isVisible());

                            toggles.add(checkToggle);

                        }

                        container.addView(sectionView);

                    }
                }

                // The kind and date rows show "-" when the document had no 401 or 501 line.
                sectionView = getLayoutInflater().inflate(LayoutIds.titleRow, null);
                labelView = sectionView.findViewById(ViewIds.titleText);
                ((TextView) labelView).setText(StringIds.kindTitle);
                container.addView(sectionView);

                sectionView = getLayoutInflater().inflate(LayoutIds.valueRow, null);
                valueView = sectionView.findViewById(ViewIds.valueText);
                if (records.get(index).getKind() != null) {
                    ((TextView) valueView).setText(records.get(index).getKind());
                } else {
                    ((TextView) valueView).setText("-");
                }
                extraRow = (LinearLayout) sectionView.findViewById(ViewIds.bottomLayout);
                extraRow.setVisibility(View.GONE);
                container.addView(sectionView);

                sectionView = getLayoutInflater().inflate(LayoutIds.titleRow, null);
                labelView = sectionView.findViewById(ViewIds.titleText);
                ((TextView) labelView).setText(StringIds.dateInfoTitle);
                container.addView(sectionView);

                sectionView = getLayoutInflater().inflate(LayoutIds.valueRow, null);
                valueView = sectionView.findViewById(ViewIds.valueText);
                if (records.get(index).getDate() != null) {
                    ((TextView) valueView).setText(records.get(index).getDate());
                } else {
                    ((TextView) valueView).setText("-");
                }
                extraRow = (LinearLayout) sectionView.findViewById(ViewIds.bottomLayout);
                extraRow.setVisibility(View.GONE);
                container.addView(sectionView);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Looks up one medicine by name and code and writes the result back into data. The kind picks
     * the code parameter: 2 rececode, 3 pmcode, 4 yjcode, 6 hotcode, 7 genecode, so kind 4 with
     * code "123" gives "&yjcode=123". Any other kind clears the yj and pm codes and returns
     * without a lookup, keeping the medicine code. Failures set loadFailed and reset fetchState.
     */
    public void fetchCodeDetails(MedicineRecord data) {

        try {

            // Encoding in UTF-8 keeps spaces and non-ASCII names intact in the query.
            String url = "?keyword=" + URLEncoder.encode(data.getMedicineName(), "UTF-8");

            int medicineKbn = data.getMedicineKbn();
            String medicineCode = data.getMedicineCode();
            String codeParam;

            switch (medicineKbn) {
                case 2:
                    codeParam = "&rececode=" + medicineCode;
                    break;
                case 3:
                    codeParam = "&pmcode=" + medicineCode;
                    break;
                case 4:
                    codeParam = "&yjcode=" + medicineCode;
                    break;
                case 6:
                    codeParam = "&hotcode=" + medicineCode;
                    break;
                case 7:
                    codeParam = "&genecode=" + medicineCode;
                    break;
                default:
                    data.setYjCode("");
                    data.setPmCode("");

                    return;
            }

            // Set before the task starts, so a result arriving quickly still ends the wait below.
            fetchState = 1;

            Uri fetchUri = Uri.parse(AppConstants.medicineGetUrl + url + codeParam);
            // new URL throws MalformedURLException if the joined string is not a valid URL, which
            // the catch treats as a failed lookup.
            URL fetchUrl = new URL(fetchUri.toString());

            MedicineSearchTask task = new MedicineSearchTask(this, data.getMedicineName(), codeParam);
            task.execute();

            // Wait until setSourceData reports the search result
            while (fetchState == 1) {
                Thread.sleep(1000);
            }

            // When setSourceData reported an error, these fields still hold an earlier result, but
            // loadFailed is set, so resolveMedicineCodes returns before copying them into the
            // item.
            data.setYjCode(headerName);
            data.setPmCode(headerCode);
            data.setMedicineCode(headerDate);

        } catch (Exception ex) {
            fetchState = 0;
            loadFailed = true;
        }

    }

    /**
     * parseQrData must fill records before CreateInit reads records.get(0). Any exception is
     * swallowed, leaving the screen as far as it got.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            context = this;

            setContentView(LayoutIds.qrLoadResult);

            Intent intent = getIntent();

            qrData = intent.getStringExtra("QRData");

            startMasterUpdate();
            parseQrData();

            CreateInit();

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static callback that ends a lookup. A non-empty message marks a failure; otherwise the first
     * entry of list supplies the yj, pm and hot codes that fetchCodeDetails copies. An empty or
     * null list, or a null message, throws and becomes a failure. In both paths fetchState is set
     * to 0 last, releasing the waiting thread only after the result fields are written.
     */
    public static void setSourceData(ArrayList<MedicineItem> list, String message) {

        try {

            // Empties the list kept from the previous call, which is the same object passed in
            // then.
            if(cachedEntries != null)
                cachedEntries.clear();

            if (!message.equals("") && message.length() > 0) {
                loadFailed = true;
                errorMessage = message;
            } else {

                cachedEntries = list;

                MedicineItem record = new MedicineItem();

                record = cachedEntries.get(0);

                headerName = record.getYjCode();
                headerCode = record.getPmCode();
                headerDate = record.getHotCode();

            }

            fetchState = 0;

        } catch (Exception ex) {
            ex.getMessage();
            loadFailed = true;
            fetchState = 0;
        }
    }

    /**
     * True only for the numeric codes 201, 281, 291, 301, 311 and 391, the line types that
     * parseQrData stores into sections; a non-numeric string gives false.
     */
    public boolean isSectionStart(String str){

        boolean result = false;

        if(JahisParser.isNumeric(str) == false){
            return result;
        }

        switch (Integer.parseInt(str)) {
            case 201:
            case 281:
            case 291:
            case 301:
            case 311:
            case 391:

                result = true;

                break;
        }

        return result;
    }
}
