/*
 * Extends NestedScrollView so that content released past the top or bottom edge eases back to the
 * edge over a few scroll steps instead of stopping abruptly, and in lucky mode swaps the
 * background depending on which half of the range is showing. onTouchEvent records whether a
 * finger is down, and overScrollBy reads that flag on every scroll step. overScrollBy uses it to
 * pick a threshold, decide whether a return toward the edge has started, and rewrite the deltaY,
 * scrollY and maxOverScrollY values it passes to the base class. Each crossing a little past an
 * edge advances a counter in the default SharedPreferences, cycling 1 to 10, and a count of 10
 * shows a randomly chosen lucky image. setOverScrollMode resets the background and the per-half
 * records, which forces the next in-range step to repaint.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;

/**
 * NestedScrollView 拡張クラス
 * ・バウンススクロール
 * ・イースターエッグ
 */
public class BounceScrollView extends NestedScrollView {
    /**
     * Set only outside the layout editor's edit mode, so it stays null in previews, and every
     * method that reads it assumes a running app.
     */
    private Context context;
    // イースターエッグモード
    private boolean luckyMode;
    // スクロールの有効/無効（無効のときはタッチでスクロールしない）
    private boolean scrollEnabled = true;
    // イースターエッグの抽選回数の最大値
    private final int luckyCountMax = 10;
    /**
     * Lucky count for which the upper-half background was last painted; -1 means none, so the next
     * upper-half step repaints.
     */
    private int upperBgLuckyCount;
    /**
     * Same record for the lower half; each half clears the other's record so that switching halves
     * always repaints.
     */
    private int lowerBgLuckyCount;
    private SharedPreferences prefs;

    // 画面の高さとビューの高さ
    private int viewportHeight;
    private int viewHeight;

    // バウンスの倍率（発動する閾値）
    private final double overscrollRatio = 0.10F;
    // ダンピングの倍率
    private final double dampingRatio = 0.40F;

    // バウンスの閾値
    private int bounceThreshold;

    // バウンスのフラグ
    private boolean touching;
    /**
     * True while content is easing back from past the top or bottom edge after the finger lifts; a
     * touch down or move clears both flags.
     */
    private boolean topOverscrolling;
    private boolean bottomOverscrolling;
    /**
     * False once a step lands outside 0..scrollRangeY; the return-start checks below rely on it.
     */
    private boolean withinRange;

    // オーバースクロール開始位置、直前の位置、戻りのステップ数
    private int bounceStartY;
    /**
     * Position seen on the previous step; a return starts only when the new position has moved
     * back toward the edge compared with this value.
     */
    private int lastScrollY;
    /**
     * Steps since the return started: steps 1 to 3 interpolate, step 4 pins to the edge, and later
     * steps swallow the scroll.
     */
    private int bounceStep;

    // 上端、下端の到達フラグ
    private boolean topPending;
    /**
     * These flags are re-armed on every in-range step and cleared when an edge crossing is
     * counted, so one excursion past an edge counts once.
     */
    private boolean bottomPending;

    /**
     * コンストラクタ
     */
    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode the context is not stored and no state is initialised, which keeps
        // preferences and display metrics out of previews.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initState();
    }

    /**
     * 抽選回数をインクリメントする
     */
    private void incrementLuckyCount() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt("PrefLogoLuckyCnt", 1);
        // Wraps back to 1 once the count passes the maximum, for example 3 becomes 4 and 10
        // becomes 11, then 1.
        if (++count > luckyCountMax) {
            count = 1;
        }
        editor.putInt("PrefLogoLuckyCnt", count);
        // commit writes synchronously on the calling thread, which here is the UI thread during
        // scrolling.
        editor.commit();
    }

    /**
     * 抽選回数の取得
     */
    private int getLuckyCount() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Returns 1 when nothing has been stored yet, so stored and returned counts stay within
        // 1..10.
        return prefs.getInt("PrefLogoLuckyCnt", 1);
    }

    /**
     * 乱数（mi 以上 ma 以下）
     *
     * @param ma 最大値
     * @param mi 最小値
     */
    private int randomInRange(int ma, int mi) {
        // Math.random is in [0,1), so the floored product ranges from 0 to ma-mi; for (3, 1) that
        // is 0..2, plus 1 gives 1..3 inclusive.
        return (int) Math.floor(Math.random() * (ma - mi + 1)) + mi;
    }

    /**
     * 状態初期化
     */
    private void initState() {
        // バウンススクロールを常に有効とする
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        // 画面の高さを取得する
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Full display height, not the view's height; every threshold is a fraction of it, for
        // example 2000 px gives 200 at 10% and 800 at 40%.
        viewportHeight = metrics.heightPixels;
        // 画面の高さをもとに、バウンスの閾値を手動で計算する
        bounceThreshold = (int) (viewportHeight * overscrollRatio);
        // 画面の上端と下端の到達フラグ
        topPending = true;
        bottomPending = true;
        withinRange = true;
        touching = false;
        topOverscrolling = false;
        bottomOverscrolling = false;
        // イースターエッグの状態初期化
        upperBgLuckyCount = -1;
        // -1 never equals a stored count, which is always at least 1, so the first in-range step
        // always paints a background.
        lowerBgLuckyCount = -1;
    }

    /**
     * スクロールのフリックイベント
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // 未消費のフリックを自身でスクロールさせる
        if (getOverScrollMode() == OVER_SCROLL_ALWAYS && !consumed) {
            // A fling that a nested-scrolling parent left unconsumed is run by this view itself
            // and reported as handled, so content can carry past an edge into the bounce.
            fling((int) velocityY);
            return true;
        }
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * スクロールが到達した場合に呼び出されるフック
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * バウンススクロールをするかどうかの判定に使う
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling disabled the event is not handled at all, so neither the base class nor
        // the touching flag sees it.
        if (!scrollEnabled) {
            return false;
        }
        // getAction is not masked, so secondary-pointer down and up events carry index bits, match
        // no case and only reach the base class.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any return in progress, and the finger takes over from the
                // easing.
                touching = true;
                topOverscrolling = false;
                bottomOverscrolling = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the finger is up, later overScrollBy steps may start a return toward the
                // edge.
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                topOverscrolling = false;
                bottomOverscrolling = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * スクロールした場合に呼び出されるフック
     * ・到達フラグ
     * ・閾値
     * ・バウンスの実装
     * ・イースターエッグ制御
     */
    @Override
    protected boolean overScrollBy(int deltaX,
                                   int deltaY,
                                   int scrollX,
                                   int scrollY,
                                   int scrollRangeX,
                                   int scrollRangeY,
                                   int maxOverScrollX,
                                   int maxOverScrollY,
                                   boolean isTouchEvent) {

        // When AppState.isStagingPackage is true, all bounce and background handling is skipped
        // and the base behaviour is used unchanged.
        if (AppState.isStagingPackage(context)) {
            return super.overScrollBy(deltaX,
                    deltaY,
                    scrollX,
                    scrollY,
                    scrollRangeX,
                    scrollRangeY,
                    maxOverScrollX,
                    maxOverScrollY,
                    isTouchEvent);
        }
        ////////////////////////////////////////////////////
        //   オーバースクロールが無効の場合
        ////////////////////////////////////////////////////
        if (getOverScrollMode() == OVER_SCROLL_NEVER) {
            return super.overScrollBy(deltaX,
                    deltaY,
                    scrollX,
                    scrollY,
                    scrollRangeX,
                    scrollRangeY,
                    maxOverScrollX,
                    maxOverScrollY,
                    isTouchEvent);
        }
        // Content that fits the viewport (range 0) moving by a positive delta gets plain base
        // handling; a negative delta at range 0 still runs the logic below.
        if (scrollRangeY == 0 && 0 < deltaY) {
            return super.overScrollBy(deltaX,
                    deltaY,
                    scrollX,
                    scrollY,
                    scrollRangeX,
                    scrollRangeY,
                    maxOverScrollX,
                    maxOverScrollY,
                    isTouchEvent);
        }
        ////////////////////////////////////////////////////
        //   スクロールの上端、下端に到達したか・否かの判定
        ////////////////////////////////////////////////////
        // 閾値を設定する
        bounceThreshold = (int) ((!touching)
                ? (scrollY < 0 && (Math.abs(scrollY) > viewportHeight * overscrollRatio)) ? viewportHeight * dampingRatio
                : (scrollY > scrollRangeY && (Math.abs(scrollY - scrollRangeY) > viewportHeight * overscrollRatio)) ? viewportHeight * dampingRatio
                : viewportHeight * overscrollRatio
                : viewportHeight * dampingRatio);
        // The threshold computed just above is 40% of the display height while touching, or after
        // release more than 10% past an edge, and 10% otherwise. For a 2000 px display that is 800
        // or 200. The rest of this block runs only while the position is inside the scroll range.
        if (0 <= scrollY && scrollY <= scrollRangeY) {
            // 範囲内の場合
            topPending = true;
            bottomPending = true;
            withinRange = true;
            // ビューの高さ
            viewHeight = getHeight();
            // イースターエッグ
            // スクロール位置が半分より下か否か
            if (scrollY >= scrollRangeY / 2 && 0 != scrollRangeY) {
                // Lower half means scrollY is at least half the range, using integer division
                // (range 1001 gives 500); a range of 0 always takes the upper branch.
                upperBgLuckyCount = -1;
                if (luckyMode) {
                    // Repaints only when the count has changed since this half was last painted,
                    // so the random lucky pick stays fixed across frames until the next edge
                    // crossing.
                    if (lowerBgLuckyCount != getLuckyCount()) {
                        int bg;
                        // Only a count of 10 selects a lucky image; the next counted crossing
                        // wraps the count to 1 and brings back the normal image.
                        if (getLuckyCount() >= luckyCountMax) {
                            // 抽選回数が最大値に達した場合、所定のいずれかの背景をランダムに表示する
                            switch (randomInRange(3, 1)) {
                                case 1:
                                    bg = DrawableIds.lowerBackgroundLucky1;
                                    break;
                                case 2:
                                    bg = DrawableIds.lowerBackgroundLucky2;
                                    break;
                                case 3:
                                    bg = DrawableIds.lowerBackgroundLucky3;
                                    break;
                                default:
                                    bg = DrawableIds.lowerBackgroundLucky1;
                                    break;
                            }
                        } else {
                            PackageChecker.isInstalledAppPackage(context);
                            bg = DrawableIds.lowerBackgroundNormal;
                        }
                        setBackgroundResource(bg);
                        // Remembers which count was painted so the check above skips repainting on
                        // later steps.
                        lowerBgLuckyCount = getLuckyCount();
                    }
                } else {
                    // ラッキー処理とはみなさない場合
                    setBackgroundResource(DrawableIds.defaultBackground);
                }
            } else {
                // Mirror of the lower-half branch for the upper half, with upper images and the
                // upper record.
                lowerBgLuckyCount = -1;
                if (luckyMode) {
                    if (upperBgLuckyCount != getLuckyCount()) {
                        int bg;
                        if (getLuckyCount() >= luckyCountMax) {
                            // 抽選回数が最大値に達した場合、所定のいずれかの背景をランダムに表示する
                            switch (randomInRange(3, 1)) {
                                case 1:
                                    bg = DrawableIds.upperBackgroundLucky1;
                                    break;
                                case 2:
                                    bg = DrawableIds.upperBackgroundLucky2;
                                    break;
                                case 3:
                                    bg = DrawableIds.upperBackgroundLucky3;
                                    break;
                                default:
                                    bg = DrawableIds.upperBackgroundLucky1;
                                    break;
                            }
                        } else {
                            PackageChecker.isInstalledAppPackage(context);
                            bg = DrawableIds.upperBackgroundNormal;
                        }
                        setBackgroundResource(bg);
                        upperBgLuckyCount = getLuckyCount();
                    }
                } else {
                    // ラッキー処理とはみなさない場合
                    setBackgroundResource(DrawableIds.defaultBackground);
                }
            }
        } else {
            // 範囲外の場合
            withinRange = false;
        }
        // Counts a crossing once content is more than a tenth of the threshold above the top; with
        // threshold 200 that means scrollY below -20, and never while a return is in progress.
        if (topPending && !topOverscrolling && scrollY < bounceThreshold * -1 * 0.1F) {
            topPending = false;
            // 到達
            incrementLuckyCount();
        }
        // Bottom counterpart: with threshold 200 this fires once scrollY is more than 20 past
        // scrollRangeY.
        if (bottomPending && !bottomOverscrolling && scrollY - bounceThreshold * 0.1F > scrollRangeY) {
            bottomPending = false;
            // 到達
            incrementLuckyCount();
        }
        ////////////////////////////////////////////////////
        //   オーバースクロールの開始処理
        ////////////////////////////////////////////////////
        if (!withinRange && scrollY < 0) {
            // 画面上部を超えて、指（onTouchEvent）が触れていない場合、オーバースクロール中とみなす。
            if (!touching) {
                if (!topOverscrolling) {
                    // After release past the top, a return starts on the first step that moves
                    // back toward 0, for example from -180 to -170; the start position is recorded
                    // and the step count is reset.
                    if (scrollY > lastScrollY) {
                        lastScrollY = scrollY;
                        topOverscrolling = true;
                        bounceStartY = scrollY;
                        bounceStep = 0;
                    }
                }
            }
        }
        if (!withinRange && scrollY > scrollRangeY) {
            // 画面下部を超えて、指（onTouchEvent）が触れていない場合、オーバースクロール中とみなす。
            if (!touching) {
                if (!bottomOverscrolling) {
                    // Bottom counterpart: a return starts when the position past scrollRangeY
                    // decreases after release.
                    if (scrollY < lastScrollY) {
                        lastScrollY = scrollY;
                        bottomOverscrolling = true;
                        bounceStartY = scrollY;
                        bounceStep = 0;
                    }
                }
            }
        }
        ////////////////////////////////////////////////////
        //   オーバースクロール実行中の処理
        ////////////////////////////////////////////////////
        if (topOverscrolling) {
            // 上部のオーバースクロール中
            if (Math.abs(deltaY) < 10 && Math.abs(scrollY) < 10) {
                // The return ends once both the delta and the distance from the top are under 10
                // px, but this step is still processed below.
                topOverscrolling = false;
            }
            lastScrollY = scrollY;
            bounceStep++;
            // When the delta equals the distance to the top, the step is pinned straight to 0.
            // Otherwise the step count drives easing from the start: with bounceStartY -200, steps
            // 1 to 3 give -150, -100 and -50, using integer division (-200*1/4 = -50). Step 4
            // gives 0.
            if (Math.abs(deltaY) != Math.abs(scrollY)) {
                if (bounceStep == 1 || bounceStep == 2 || bounceStep == 3) {
                    if (Math.abs(bounceStartY) < 10) {
                        // 開始位置が上端付近の場合、上部固定状態とみる。
                        bounceStep = 5;
                        deltaY = 0;
                        scrollY = 0;
                    } else {
                        // それ以外の場合、上部への戻り途中とみる
                        deltaY = 0;
                        scrollY = bounceStartY + Math.abs(bounceStartY * bounceStep / 4);
                    }
                    // The base class adds deltaY to scrollY, so a zero delta places content
                    // exactly at the rewritten position, allowing overscroll up to the threshold.
                    maxOverScrollY = bounceThreshold;
                } else if (bounceStep == 4) {
                    // 上部停止中とみる
                    deltaY = 0;
                    scrollY = 0;
                    maxOverScrollY = bounceThreshold;
                } else {
                    // Returning without calling the base class means onOverScrolled does not run,
                    // so the position stays where the previous step left it.
                    return true;
                }
            } else {
                deltaY = 0;
                scrollY = 0;
                maxOverScrollY = bounceThreshold;
            }
        } else if (bottomOverscrolling) {
            // 下部のオーバースクロール中
            if (Math.abs(deltaY) < 10 && Math.abs(scrollY - scrollRangeY) < 10) {
                bottomOverscrolling = false;
            }
            lastScrollY = scrollY;
            bounceStep++;
            if (Math.abs(deltaY) != Math.abs(scrollY - scrollRangeY)) {
                if (bounceStep == 1 || bounceStep == 2 || bounceStep == 3) {
                    // Bottom easing mirrors the top: with bounceStartY = range+200, steps 1 to 3
                    // give range+150, range+100 and range+50, and step 4 gives range.
                    if (Math.abs(bounceStartY - scrollRangeY) < 10) {
                        // 開始位置が下端付近の場合、下部固定状態とみる。
                        bounceStep = 5;
                        deltaY = 0;
                        scrollY = scrollRangeY;
                    } else {
                        // それ以外の場合、下部への戻り途中とみる
                        deltaY = 0;
                        scrollY = bounceStartY - Math.abs((bounceStartY - scrollRangeY) * bounceStep / 4);
                    }
                    maxOverScrollY = bounceThreshold;
                } else if (bounceStep == 4) {
                    // 下部停止中とみる
                    deltaY = 0;
                    scrollY = scrollRangeY;
                    maxOverScrollY = bounceThreshold;
                } else {
                    return true;
                }
            } else {
                deltaY = 0;
                scrollY = scrollRangeY;
                maxOverScrollY = bounceThreshold;
            }
        } else {
            // When no return is running and a finger drags more than 30% of the threshold above
            // the top, the drag is damped to 30%. With threshold 800 (touching, 2000 px), past
            // -240 a delta of -50 becomes -15, because the cast truncates toward zero.
            if (scrollY < 0 && bounceThreshold * 0.3 < Math.abs(scrollY) && touching) {
                deltaY = (int) (deltaY * 0.3);
                lastScrollY = scrollY;
                maxOverScrollY = bounceThreshold;
            } else {
                lastScrollY = scrollY;
                maxOverScrollY = bounceThreshold;
            }
        }
        // Passes the possibly rewritten delta, position and overscroll limit to the base class,
        // which clamps the result and calls onOverScrolled.
        return super.overScrollBy(deltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                maxOverScrollX,
                maxOverScrollY,
                isTouchEvent);
    }

    /**
     * オーバースクロールモードを設定する
     *
     * @param mode オーバースクロールモード
     */
    @Override
    public void setOverScrollMode(int mode) {
        // This override also runs when initState sets the mode, which sets the starting
        // background. It uses a plain colour when AppState.isStagingPackage is true, otherwise the
        // default drawable, and clears both half records so the next in-range step repaints.
        super.setOverScrollMode(mode);
        // プレビュー画面ではイースターエッグ処理をしない
        if (isInEditMode()) {
            return;
        }
        setBackgroundResource((AppState.isStagingPackage(context)) ? ColorIds.plainBackground : DrawableIds.defaultBackground);
        upperBgLuckyCount = -1;
        lowerBgLuckyCount = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, drags are never intercepted, so children keep receiving
        // touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enabled) {
        // Affects only touch handling through onTouchEvent and onInterceptTouchEvent; scroll logic
        // driven by flings is not checked against it.
        scrollEnabled = enabled;
    }

    /**
     * イースターエッグモードを設定
     *
     * @param flag 有効にする場合 true
     */
    public void setLuckyMode(boolean flag) {
        // Read on every in-range overScrollBy step, so a change shows on the next scroll step
        // rather than at once.
        this.luckyMode = flag;
    }
}
