/*
 * LinearLayout that acts as a radio group for RadioButtons at any depth below it, not only its
 * direct children. When a direct child is added, a recursive visitor walks that child's subtree:
 * addView adopts a button that is already checked as the selection, then the hierarchy listener
 * gives any button without an id one and attaches the shared check listener. That listener
 * unchecks the previous selection with callbacks suppressed, then records and reports the new id.
 * Only buttons present when their top-level child is attached are wired, because nested groups'
 * own additions are never visited.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 独自ラジオグループ
 * 子孫のラジオボタンまで再帰的にグループ化する
 */
public class DeepRadioGroup extends LinearLayout {
    /**
     * Id of the selected button, or View.NO_ID when nothing is selected.
     */
    private int checkedId = View.NO_ID;// ラジオグループ上の選択状態
    private CheckedChangeListener checkedIdListener;
    private CompoundButton.OnCheckedChangeListener buttonCheckListener;
    private HierarchyListener hierarchyListener;
    /**
     * True while the group itself unchecks the previous button, so the resulting onCheckedChanged
     * call neither clears checkedId nor notifies the listener.
     */
    private boolean suppressCallbacks = false;

    /**
     * 選択状態への変更イベントを処理するためのリスナー
     */
    public interface CheckedChangeListener {
        /**
         * 選択されたラジオボタンが変更されたことを示すためにコールされる
         *
         * @param group     変更されたラジオボタンのグループ
         * @param checkedId 選択されているラジオボタンの Id
         */
        public void onCheckedIdChanged(DeepRadioGroup group, int checkedId);
    }

    /**
     * コンストラクタ
     */
    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * デフォルトリスナーのセット
     */
    private void initListeners() {
        buttonCheckListener = new ButtonCheckListener();
        hierarchyListener = new HierarchyListener();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * 指定されたラジオボタンをトグル(true/false)する
     *
     * @param tid ラジオボタンの ID
     * @param b   チェック状態
     */
    private void setButtonChecked(int tid, boolean b) {
        // findViewById searches the whole subtree, so buttons nested at any depth are found; a
        // missing id or a view that is not a RadioButton is ignored.
        View tmpView = findViewById(tid);
        if (tmpView != null && tmpView instanceof RadioButton) {
            ((RadioButton) tmpView).setChecked(b);
        }
    }

    /**
     * ラジオグループとしての選択状態を変更し、リスナーに通知する
     *
     * @param i 選択されたラジオボタンの ID
     */
    private void setCheckedId(int i) {
        // Notifies on every call, even when the id is unchanged, as happens in onFinishInflate.
        checkedId = i;
        if (checkedIdListener != null) {
            checkedIdListener.onCheckedIdChanged(DeepRadioGroup.this, i);
        }
    }

    /**
     * ボタン選択イベントのリスナー
     */
    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressCallbacks) {
                return;
            }
            // An uncheck matters only if it is the current selection, in which case the group
            // reports NO_ID.
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    setCheckedId(View.NO_ID);
                }
                return;
            }
            // Example: with A checked, tapping B unchecks A quietly (its callback is ignored),
            // then records B and notifies once.
            suppressCallbacks = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            suppressCallbacks = false;
            int i = buttonView.getId();
            setCheckedId(i);
        }
    }

    /**
     * 見つかったラジオボタンごとに呼ばれるコールバック
     */
    private interface ButtonCallback {
        public void visitButton(RadioButton view);
    }

    /**
     * 再帰的にボタンを探すためのビジター
     */
    private class ButtonVisitor {
        ButtonCallback callback;

        public ButtonVisitor(ButtonCallback callback) {
            this.callback = callback;
        }

        public void visit(View tview) {
            // A RadioButton is handed to the callback; any other ViewGroup is walked child by
            // child, depth first; all other views are skipped.
            if (tview instanceof RadioButton) {
                callback.visitButton((RadioButton) tview);
            } else if (tview instanceof ViewGroup) {
                ViewGroup tmpView = (ViewGroup) tview;
                int tmpCnt = tmpView.getChildCount();
                for (int ti = 0; ti < tmpCnt; ti++) {
                    visit(tmpView.getChildAt(ti));
                }
            }
        }
    }

    /**
     * 子ビューの追加・削除を監視するリスナー
     */
    private class HierarchyListener implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct children of this group are walked; events from other parents go straight
            // to the delegate.
            if (parent == DeepRadioGroup.this) {
                ButtonVisitor visitor = new ButtonVisitor(new ButtonCallback() {
                    @Override
                    public void visitButton(RadioButton view) {
                        if (view.getId() == View.NO_ID) {
                            // リスナーのセットにのみIDが必要。
                            view.setId(view.hashCode());
                        }
                        view.setOnCheckedChangeListener(buttonCheckListener);
                    }
                });
                visitor.visit(child);
            }
            // 委譲先へ通知
            if (delegate != null) {
                // The caller's listener, if any, hears each event after the group's own wiring.
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == DeepRadioGroup.this) {
                ButtonVisitor visitor = new ButtonVisitor(new ButtonCallback() {
                    @Override
                    public void visitButton(RadioButton view) {
                        // Detaching the shared listener stops a removed button from changing the
                        // group's selection.
                        view.setOnCheckedChangeListener(null);
                    }
                });
                visitor.visit(child);
            }
            // 委譲先へ通知
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // チェック状態になっているものを検索する
        // 見つからなかった場合、トグル状態に何もしない
        ButtonVisitor visitor = new ButtonVisitor(new ButtonCallback() {

            @Override
            public void visitButton(RadioButton view) {
                if (view.isChecked()) {
                    suppressCallbacks = true;
                    if (checkedId != View.NO_ID) {
                        setButtonChecked(checkedId, false);
                    }
                    suppressCallbacks = false;
                    int i = view.getId();
                    setCheckedId(i);
                }
            }
        });
        // The scan runs before super.addView, and therefore before the hierarchy listener assigns
        // ids, so a checked button's id is read as it stands at this point.
        visitor.visit(child);
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only RadioLayoutParams count as valid; they are created by the two generate methods
        // below.
        return p instanceof RadioLayoutParams;
    }

    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams(RadioLayoutParams.WRAP_CONTENT,
                RadioLayoutParams.WRAP_CONTENT);
    }

    public static class RadioLayoutParams extends LinearLayout.LayoutParams {

        /**
         * コンストラクタ
         */
        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * コンストラクタ
         */
        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        @Override
        protected void setBaseAttributes(final TypedArray a, final int widthAttr, final int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of
            // failing on the absent attribute.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * 選択されたラジオボタンの ID を得る
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 選択状態が設定済みの場合、チェック状態を反映する
        if (checkedId != View.NO_ID) {
            suppressCallbacks = true;
            setButtonChecked(checkedId, true);
            suppressCallbacks = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * リスナのセット
     */
    public void setOnCheckedChangeListener(
            CheckedChangeListener listener) {
        checkedIdListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The internal listener stays installed on the view; the caller's listener is only stored
        // as its delegate.
        hierarchyListener.delegate = listener;
    }
}
