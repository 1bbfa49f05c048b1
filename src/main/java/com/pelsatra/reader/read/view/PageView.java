package com.pelsatra.reader.read.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.read.config.FlipMode;
import com.pelsatra.reader.read.page.NetPageLoader;
import com.pelsatra.reader.read.page.PageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页面
 * Shows the page PageLoader lays out and turns it. A swipe or a tap on either side flips to the
 * next or previous page with the animation of ReadSettings.flipMode (cover, slide, page curl or
 * none), a tap in the middle opens the menu, and a tap on the retry button of a failure page asks
 * for the chapter again. Volume keys flip, Back leaves through the activity.
 * <p>
 * Two bitmaps are kept: the page shown while idle, and the page a flip turns to. From the moment a
 * flip starts until its animation ends, the loader's current page is drawn into the second one.
 */
public class PageView extends View {

    private static final int ANIM_DURATION = 400;

    private enum Direction {
        NONE, NEXT, PREV
    }

    /**
     * What the reader screen does for taps the page itself does not handle.
     */
    public interface TouchListener {
        void onMenuOpened();

        void reloadChapter();
    }

    private ReadActivity activity;
    private TouchListener touchListener;
    private PageLoader pageLoader;

    private int viewWidth;
    private int viewHeight;
    private Bitmap curBitmap;
    private Bitmap nextBitmap;

    private FlipMode flipMode = ReadSettings.flipMode;
    private final Scroller scroller;
    private final int touchSlop;

    private float startX;
    private float startY;
    private float touchX;
    private float touchY;
    private float lastX;
    private boolean isMove;
    private boolean cancel;
    private boolean ignoreGesture;
    private Direction direction = Direction.NONE;
    private boolean flipping;
    private boolean animating;
    private boolean nextDrawn;
    private final List<Runnable> afterAnimation = new ArrayList<>();

    private BroadcastReceiver batteryReceiver;

    private final GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});
    private final int shadowWidth;

    // Page curl geometry
    private float cornerX;
    private float cornerY;
    private final PointF touch = new PointF();
    private final PointF bezierStart1 = new PointF();
    private final PointF bezierControl1 = new PointF();
    private final PointF bezierVertex1 = new PointF();
    private PointF bezierEnd1 = new PointF();
    private final PointF bezierStart2 = new PointF();
    private final PointF bezierControl2 = new PointF();
    private final PointF bezierVertex2 = new PointF();
    private PointF bezierEnd2 = new PointF();
    private float middleX;
    private float middleY;
    private final Path path0 = new Path();
    private final Path path1 = new Path();
    private final Matrix matrix = new Matrix();
    private final float[] matrixArray = {0, 0, 0, 0, 0, 0, 0, 0, 1.0F};
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadowWidth = (int) (getResources().getDisplayMetrics().density * 12);
        ColorMatrix backMatrix = new ColorMatrix(new float[]{
                0.55F, 0, 0, 0, 80.0F,
                0, 0.55F, 0, 0, 80.0F,
                0, 0, 0.55F, 0, 80.0F,
                0, 0, 0, 0.2F, 0});
        backPaint.setColorFilter(new ColorMatrixColorFilter(backMatrix));
    }

    public void attachActivity(ReadActivity activity) {
        this.activity = activity;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Created once and kept for the life of the view.
     */
    public PageLoader getPageLoader() {
        if (pageLoader == null) {
            pageLoader = new NetPageLoader(this);
        }
        return pageLoader;
    }

    public boolean isPrepared() {
        return curBitmap != null && nextBitmap != null;
    }

    /**
     * True from the start of a flip until its animation ends.
     */
    public boolean isRunning() {
        return flipping;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        viewWidth = w;
        viewHeight = h;
        stopFlip();
        if (curBitmap != null) {
            curBitmap.recycle();
        }
        if (nextBitmap != null) {
            nextBitmap.recycle();
        }
        curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        PageLoader loader = getPageLoader();
        loader.setSize(w, h);
        loader.refreshLayout();
        runPendingTasks();
    }

    /**
     * Draws the loader's current page into the bitmap it belongs to: the shown one while idle,
     * the flip target while flipping.
     */
    public void drawCurPage() {
        if (!isPrepared() || pageLoader == null) {
            return;
        }
        pageLoader.drawPage(flipping ? nextBitmap : curBitmap);
        invalidate();
    }

    /**
     * Called by the loader when it has moved to another page.
     */
    public void drawNextPage() {
        nextDrawn = true;
        drawCurPage();
    }

    /**
     * Redraws the current page, e.g. for a new clock, battery level or style.
     */
    public void refreshPage() {
        drawCurPage();
    }

    /**
     * Rebuilds the page turn for a changed ReadSettings.flipMode; a flip in progress is finished
     * first.
     */
    public void resetPageMode() {
        abortAnimation();
        flipMode = ReadSettings.flipMode;
        invalidate();
    }

    /**
     * Finishes a running page turn animation at once.
     */
    public void abortAnimation() {
        if (animating) {
            scroller.abortAnimation();
            finishFlip();
        }
    }

    /**
     * Runs the task when the current flip has ended, or now when no flip is in progress.
     */
    public void runAfterAnimation(Runnable runnable) {
        if (flipping) {
            afterAnimation.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Starts following the battery level, which the page footer shows.
     */
    public void resume() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    if (level >= 0 && scale > 0) {
                        ReadSettings.batteryLevel = level / (float) scale;
                        refreshPage();
                    }
                }
            };
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void pause() {
        if (batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * Frees the bitmaps and the loader; the view is not used afterwards.
     */
    public void release() {
        pause();
        scroller.forceFinished(true);
        animating = false;
        flipping = false;
        afterAnimation.clear();
        if (pageLoader != null) {
            pageLoader.destroy();
        }
        pageLoader = null;
        if (curBitmap != null) {
            curBitmap.recycle();
        }
        curBitmap = null;
        if (nextBitmap != null) {
            nextBitmap.recycle();
        }
        nextBitmap = null;
        activity = null;
        touchListener = null;
    }

    /**
     * Key down and key up of the reader screen. Volume down/up turn to the next/previous page,
     * Back leaves through the activity; other keys are not handled.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (activity == null) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    activity.onBackPressed();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!isPrepared() || pageLoader == null || isCovered()) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    flipByKey(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? Direction.NEXT : Direction.PREV);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A click on the page (a tap in its middle) opens the menu.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (touchListener != null) {
            touchListener.onMenuOpened();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPrepared() || pageLoader == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                abortAnimation();
                ignoreGesture = isCovered();
                startX = x;
                startY = y;
                touchX = x;
                touchY = y;
                lastX = x;
                isMove = false;
                cancel = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ignoreGesture) {
                    return true;
                }
                if (!isMove) {
                    isMove = Math.abs(x - startX) > touchSlop || Math.abs(y - startY) > touchSlop;
                }
                if (isMove) {
                    if (!flipping) {
                        if (Math.abs(x - startX) <= touchSlop) {
                            return true;
                        }
                        if (!startFlip(x < startX ? Direction.NEXT : Direction.PREV)) {
                            ignoreGesture = true;
                            return true;
                        }
                    }
                    if (x != lastX) {
                        cancel = direction == Direction.NEXT ? x > lastX : x < lastX;
                    }
                    lastX = x;
                    setTouchPoint(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (ignoreGesture) {
                    ignoreGesture = false;
                    return true;
                }
                if (!isMove) {
                    onTap(x, y);
                } else if (flipping) {
                    releaseFlip();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                ignoreGesture = false;
                if (flipping && !animating) {
                    cancel = true;
                    releaseFlip();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * True while the menu or the chapter-start ad page lies over the page: the page then takes no
     * input.
     */
    private boolean isCovered() {
        return activity != null && (activity.isSettingsMenuShowing() || activity.isChapterStartAdShowing());
    }

    private void onTap(float x, float y) {
        if (!pageLoader.buttonRect.isEmpty() && pageLoader.buttonRect.contains(x, y)) {
            if (touchListener != null) {
                touchListener.reloadChapter();
            }
            return;
        }
        if (x > viewWidth / 3.0F && x < viewWidth * 2 / 3.0F && y > viewHeight / 3.0F && y < viewHeight * 2 / 3.0F) {
            performClick();
            return;
        }
        Direction dir = x < viewWidth / 2.0F ? Direction.PREV : Direction.NEXT;
        if (startFlip(dir)) {
            cancel = false;
            setTouchPoint(x, y);
            startAnimation();
        }
    }

    private void flipByKey(Direction dir) {
        abortAnimation();
        startX = dir == Direction.NEXT ? viewWidth * 0.9F : viewWidth * 0.1F;
        startY = viewHeight * 0.9F;
        if (startFlip(dir)) {
            cancel = false;
            setTouchPoint(startX, startY);
            startAnimation();
        }
    }

    /**
     * Asks the loader for the next or previous page. Returns false when it drew none (first or
     * last page of the book, or no catalog yet); the loader then gives its own notice.
     */
    private boolean startFlip(Direction dir) {
        direction = dir;
        flipping = true;
        nextDrawn = false;
        boolean hasPage = dir == Direction.NEXT ? pageLoader.hasNextPage() : pageLoader.hasPrevPage();
        if (dir == Direction.NEXT) {
            pageLoader.nextPage();
        } else {
            pageLoader.prevPage();
        }
        if (!hasPage || !nextDrawn) {
            stopFlip();
            runPendingTasks();
            return false;
        }
        if (flipMode == FlipMode.SIMULATION) {
            // The curl always turns a right-hand corner; backwards it unrolls along the bottom.
            cornerX = viewWidth;
            cornerY = dir == Direction.PREV || startY > viewHeight / 2.0F ? viewHeight : 0;
        }
        return true;
    }

    private void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
        if (flipMode == FlipMode.SIMULATION) {
            // Started in the middle band, or backwards: a straight vertical turn.
            if ((startY > viewHeight / 3.0F && startY < viewHeight * 2 / 3.0F) || direction == Direction.PREV) {
                touchY = viewHeight;
            }
            if (startY > viewHeight / 3.0F && startY < viewHeight / 2.0F && direction == Direction.NEXT) {
                touchY = 1;
            }
        }
    }

    /**
     * The finger left the page during a flip: finish it, or take it back when the last move went
     * the other way.
     */
    private void releaseFlip() {
        if (cancel) {
            pageLoader.revertFlip();
        }
        startAnimation();
    }

    private void startAnimation() {
        if (flipMode == FlipMode.NONE || viewWidth <= 0) {
            finishFlip();
            return;
        }
        int dx;
        int dy = 0;
        if (flipMode == FlipMode.SIMULATION) {
            float targetX;
            if (direction == Direction.NEXT) {
                targetX = cancel ? cornerX - 1 : -viewWidth;
            } else {
                targetX = cancel ? -viewWidth : cornerX - 1;
            }
            float targetY = cornerY > 0 ? viewHeight - 1 : 1;
            dx = (int) (targetX - touchX);
            dy = (int) (targetY - touchY);
        } else {
            float targetX;
            if (direction == Direction.NEXT) {
                targetX = cancel ? startX : startX - viewWidth;
            } else {
                targetX = cancel ? startX : startX + viewWidth;
            }
            dx = (int) (targetX - touchX);
        }
        int duration = Math.max(100, ANIM_DURATION * Math.abs(dx) / viewWidth);
        animating = true;
        scroller.startScroll((int) touchX, (int) touchY, dx, dy, Math.min(duration, ANIM_DURATION));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!animating) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            touchX = scroller.getCurrX();
            touchY = scroller.getCurrY();
            invalidate();
        } else {
            finishFlip();
        }
    }

    /**
     * Ends the flip: a finished one shows its target page, a taken-back one keeps the old page.
     * Tasks waiting for the flip run afterwards.
     */
    private void finishFlip() {
        animating = false;
        if (flipping) {
            if (!cancel) {
                Bitmap shown = curBitmap;
                curBitmap = nextBitmap;
                nextBitmap = shown;
            }
            stopFlip();
            runPendingTasks();
        }
        invalidate();
    }

    private void stopFlip() {
        flipping = false;
        animating = false;
        direction = Direction.NONE;
        scroller.forceFinished(true);
    }

    private void runPendingTasks() {
        if (afterAnimation.isEmpty()) {
            return;
        }
        List<Runnable> tasks = new ArrayList<>(afterAnimation);
        afterAnimation.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isPrepared()) {
            canvas.drawColor(ReadSettings.background.getBackgroundColor());
            return;
        }
        if (!flipping || direction == Direction.NONE) {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            return;
        }
        switch (flipMode) {
            case SLIDE:
                drawSlide(canvas);
                break;
            case SIMULATION:
                drawSimulation(canvas);
                break;
            case NONE:
                canvas.drawBitmap(curBitmap, 0, 0, null);
                break;
            default:
                drawCover(canvas);
                break;
        }
    }

    private float getOffset() {
        float offset = touchX - startX;
        if (direction == Direction.NEXT) {
            return Math.max(-viewWidth, Math.min(0, offset));
        }
        return Math.max(0, Math.min(viewWidth, offset));
    }

    /**
     * The page on top moves away (forwards) or comes back over the current one (backwards).
     */
    private void drawCover(Canvas canvas) {
        float offset = getOffset();
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
            drawShadow(canvas, viewWidth + offset);
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, offset - viewWidth, 0, null);
            drawShadow(canvas, offset);
        }
    }

    private void drawShadow(Canvas canvas, float left) {
        if (left <= 0 || left >= viewWidth) {
            return;
        }
        shadowDrawable.setBounds((int) left, 0, (int) left + shadowWidth, viewHeight);
        shadowDrawable.draw(canvas);
    }

    /**
     * Both pages move side by side.
     */
    private void drawSlide(Canvas canvas) {
        float offset = getOffset();
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(curBitmap, offset, 0, null);
            canvas.drawBitmap(nextBitmap, offset + viewWidth, 0, null);
        } else {
            canvas.drawBitmap(nextBitmap, offset - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
        }
    }

    /**
     * Page curl: the turned page folds along a bezier edge from the corner towards the finger,
     * showing its back and, beyond the fold, the page under it. Backwards, the previous page is
     * the one that unrolls over the current page.
     */
    private void drawSimulation(Canvas canvas) {
        Bitmap turned = direction == Direction.NEXT ? curBitmap : nextBitmap;
        Bitmap under = direction == Direction.NEXT ? nextBitmap : curBitmap;
        touch.x = touchX;
        touch.y = touchY;
        if (Math.abs(touch.x - cornerX) < 0.5F) {
            touch.x = cornerX - 0.5F;
        }
        if (Math.abs(touch.y - cornerY) < 0.5F) {
            touch.y = cornerY > 0 ? cornerY - 0.5F : cornerY + 0.5F;
        }
        calcPoints();

        // The turned page outside the fold
        path0.reset();
        path0.moveTo(bezierStart1.x, bezierStart1.y);
        path0.quadTo(bezierControl1.x, bezierControl1.y, bezierEnd1.x, bezierEnd1.y);
        path0.lineTo(touch.x, touch.y);
        path0.lineTo(bezierEnd2.x, bezierEnd2.y);
        path0.quadTo(bezierControl2.x, bezierControl2.y, bezierStart2.x, bezierStart2.y);
        path0.lineTo(cornerX, cornerY);
        path0.close();
        canvas.save();
        canvas.clipPath(path0, Region.Op.DIFFERENCE);
        canvas.drawBitmap(turned, 0, 0, null);
        canvas.restore();

        // The page under it, beyond the fold
        path1.reset();
        path1.moveTo(bezierStart1.x, bezierStart1.y);
        path1.lineTo(bezierVertex1.x, bezierVertex1.y);
        path1.lineTo(bezierVertex2.x, bezierVertex2.y);
        path1.lineTo(bezierStart2.x, bezierStart2.y);
        path1.lineTo(cornerX, cornerY);
        path1.close();
        canvas.save();
        canvas.clipPath(path0);
        canvas.clipPath(path1);
        canvas.drawBitmap(under, 0, 0, null);
        canvas.restore();

        // The back of the turned page, its mirror image across the fold
        path1.reset();
        path1.moveTo(bezierVertex2.x, bezierVertex2.y);
        path1.lineTo(bezierVertex1.x, bezierVertex1.y);
        path1.lineTo(bezierEnd1.x, bezierEnd1.y);
        path1.lineTo(touch.x, touch.y);
        path1.lineTo(bezierEnd2.x, bezierEnd2.y);
        path1.close();
        float dis = (float) Math.hypot(cornerX - bezierControl1.x, bezierControl2.y - cornerY);
        if (dis > 0) {
            float f8 = (cornerX - bezierControl1.x) / dis;
            float f9 = (bezierControl2.y - cornerY) / dis;
            matrixArray[0] = 1 - 2 * f9 * f9;
            matrixArray[1] = 2 * f8 * f9;
            matrixArray[3] = matrixArray[1];
            matrixArray[4] = 1 - 2 * f8 * f8;
            matrix.reset();
            matrix.setValues(matrixArray);
            matrix.preTranslate(-bezierControl1.x, -bezierControl1.y);
            matrix.postTranslate(bezierControl1.x, bezierControl1.y);
            canvas.save();
            canvas.clipPath(path0);
            canvas.clipPath(path1);
            canvas.drawColor(ReadSettings.background.getBackgroundColor());
            canvas.drawBitmap(turned, matrix, backPaint);
            canvas.restore();
        }
    }

    private void calcPoints() {
        middleX = (touch.x + cornerX) / 2;
        middleY = (touch.y + cornerY) / 2;
        calcControls();
        bezierStart1.x = bezierControl1.x - (cornerX - bezierControl1.x) / 2;
        bezierStart1.y = cornerY;

        // Keep the fold inside the page: pull the finger point back along its line to the corner.
        if (touch.x > 0 && touch.x < viewWidth) {
            if (bezierStart1.x < 0 || bezierStart1.x > viewWidth) {
                if (bezierStart1.x < 0) {
                    bezierStart1.x = viewWidth - bezierStart1.x;
                }
                float f1 = Math.abs(cornerX - touch.x);
                float f2 = viewWidth * f1 / bezierStart1.x;
                touch.x = Math.abs(cornerX - f2);
                float f3 = Math.abs(cornerX - touch.x) * Math.abs(cornerY - touch.y) / f1;
                touch.y = Math.abs(cornerY - f3);
                middleX = (touch.x + cornerX) / 2;
                middleY = (touch.y + cornerY) / 2;
                calcControls();
                bezierStart1.x = bezierControl1.x - (cornerX - bezierControl1.x) / 2;
            }
        }
        bezierStart2.x = cornerX;
        bezierStart2.y = bezierControl2.y - (cornerY - bezierControl2.y) / 2;

        bezierEnd1 = getCross(touch, bezierControl1, bezierStart1, bezierStart2);
        bezierEnd2 = getCross(touch, bezierControl2, bezierStart1, bezierStart2);

        bezierVertex1.x = (bezierStart1.x + 2 * bezierControl1.x + bezierEnd1.x) / 4;
        bezierVertex1.y = (2 * bezierControl1.y + bezierStart1.y + bezierEnd1.y) / 4;
        bezierVertex2.x = (bezierStart2.x + 2 * bezierControl2.x + bezierEnd2.x) / 4;
        bezierVertex2.y = (2 * bezierControl2.y + bezierStart2.y + bezierEnd2.y) / 4;
    }

    private void calcControls() {
        float dx = cornerX - middleX;
        if (dx == 0) {
            dx = 0.1F;
        }
        bezierControl1.x = middleX - (cornerY - middleY) * (cornerY - middleY) / dx;
        bezierControl1.y = cornerY;
        bezierControl2.x = cornerX;
        float dy = cornerY - middleY;
        if (dy == 0) {
            dy = 0.1F;
        }
        bezierControl2.y = middleY - (cornerX - middleX) * (cornerX - middleX) / dy;
    }

    /**
     * Where the line P1-P2 meets the line P3-P4.
     */
    private static PointF getCross(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF cross = new PointF();
        float a1 = (p2.y - p1.y) / (p2.x - p1.x);
        float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);
        float a2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);
        cross.x = (b2 - b1) / (a1 - a2);
        cross.y = a1 * cross.x + b1;
        return cross;
    }
}
