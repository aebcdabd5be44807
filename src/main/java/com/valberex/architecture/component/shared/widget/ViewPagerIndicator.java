/*
 * Draws one circle per ViewPager page in a row, each with a background fill and an outline when
 * the stroke width is positive, plus a filled dot that slides between them as the pager scrolls.
 * setViewPager reads the page count and registers a scroll listener that stores position and
 * offset and triggers a redraw. onMeasure and onDraw derive every size and centre from that count
 * and the three dimensions read from XML attributes. A single Paint is shared by the outline and
 * the moving dot, so each getter resets its style before returning it.
 */
package com.valberex.architecture.component.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;

import java.util.Objects;

public class ViewPagerIndicator extends BaseCustomWidget {
  /**
   * Shared by getStrokePaint and getCirclePaint, which each switch its style, so take it from the
   * getter right before drawing.
   */
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint backgroundPaint;
  /**
   * Used as the radius in drawCircle, so one circle spans twice this value.
   */
  private final int circleWidth;
  private final int strokeWidth;
  private final int circleCap;
  private int pageCount;
  private int position;
  private float positionOffset;

  public ViewPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Attribute indices within R.styleable.ViewPagerIndicator
    paint.setColor(getColorFromAttributes(attrs, 3,
        Utils.getPrimaryTextColor(getContext())));

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(getColorFromAttributes(attrs, 0,
        getResources().getColor(android.R.color.transparent)));

    // Defaults are multiplied by density, e.g. at density 2 the radius defaults to 10 px.
    circleWidth = getDimensionFromAttributes(attrs, 2,
        (int) (5 * density));
    strokeWidth = getDimensionFromAttributes(attrs, 4,
        (int) (1 * density));
    circleCap = getDimensionFromAttributes(attrs, 1,
        (int) (6 * density));
  }

  private int getDimensionFromAttributes(AttributeSet attrs, int id, int defaultValue) {
    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
    int dimensionFromAttributes = array.getDimensionPixelSize(id, defaultValue);
    array.recycle();

    return dimensionFromAttributes;
  }

  private int getColorFromAttributes(AttributeSet attrs, int id, int defaultValue) {
    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
    int dimensionFromAttributes = array.getColor(id, defaultValue);
    array.recycle();

    return dimensionFromAttributes;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = (int) getFullWidth() + getPaddingLeft() + getPaddingRight();
    int height = (int) getFullHeight() + getPaddingTop() + getPaddingBottom();

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // UNSPECIFIED keeps the desired size, and AT_MOST caps it at the parent's limit.
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      width = Math.min(width, widthSize);
    }

    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      height = Math.min(height, heightSize);
    }

    setMeasuredDimension(width, height);
  }

  public void setViewPager(ViewPager viewPager) {
    // Throws if the pager has no adapter yet, so set the adapter first; the count is read only
    // here and is not refreshed later.
    pageCount = Objects.requireNonNull(viewPager.getAdapter()).getCount();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewPagerIndicator.this.position = position;
        ViewPagerIndicator.this.positionOffset = positionOffset;
        invalidate();
      }

      @Override public void onPageSelected(int position) {
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });

    // Measured width depends on pageCount, so a new layout pass is needed.
    requestLayout();
  }

  private int getPageCount() {
    return pageCount;
  }

  private int getPosition() {
    return position;
  }

  private float getPositionOffset() {
    return positionOffset;
  }

  @Override protected void onDraw(Canvas canvas) {
    // Shifting by the padding lets every centre calculation start at zero.
    canvas.translate(getPaddingLeft(), getPaddingTop());

    for (int i = 0; i < getPageCount(); i++) {
      addPageIndicatorToCanvas(canvas, i);
    }

    // Drawn last so the current-page dot covers the outlines.
    drawCurrentPageIndicatorToCanvas(canvas);
  }

  private void drawCurrentPageIndicatorToCanvas(Canvas canvas) {
    // Moves the dot by offset times one pitch (gap plus diameter); with the defaults at density 1,
    // offset 0.5 gives 0.5 * 6 + 0.5 * 10 = 8 px toward the next page.
    float diameter = getPositionOffset() * circleCap + getPositionOffset() * circleWidth * 2;
    // The radius adds half the stroke so the dot fully covers the outline.
    canvas.drawCircle(getCenterXForPosition(getPosition()) + diameter, getCenterY(), circleWidth + (strokeWidth / 2f), getCirclePaint());
  }

  private float getCenterY() {
    return (getSingleCircleWidth() / 2) + (strokeWidth / 2f);
  }

  private void addPageIndicatorToCanvas(Canvas canvas, int position) {
    canvas.drawCircle(getCenterXForPosition(position), getCenterY(), circleWidth, backgroundPaint);
    if (strokeWidth > 0) {
      canvas.drawCircle(getCenterXForPosition(position), getCenterY(), circleWidth, getStrokePaint());
    }
  }

  private float getCenterXForPosition(int position) {
    // Centre of circle i is radius + i * (diameter + gap) + half the stroke; with radius 5, gap 6
    // and stroke 1, page 2 sits at 5 + 32 + 0.5 = 37.5.
    return (getSingleCircleWidth() / 2) + (position * (getSingleCircleWidth() + circleCap)) + (strokeWidth / 2f);
  }

  private float getFullWidth() {
    // E.g. 3 pages with radius 5, gap 6 and stroke 1 give 30 + 12 + 1 = 43 px.
    return getFullCircleWidth() + getFullCapWidth() + strokeWidth;
  }

  private float getFullHeight() {
    return (circleWidth * 2) + strokeWidth;
  }

  private float getFullCapWidth() {
    return (getPageCount() - 1) * circleCap;
  }

  private float getFullCircleWidth() {
    return getPageCount() * getSingleCircleWidth();
  }

  private float getSingleCircleWidth() {
    return circleWidth * 2;
  }

  private Paint getStrokePaint() {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);

    return paint;
  }

  private Paint getCirclePaint() {
    paint.setStyle(Paint.Style.FILL);

    return paint;
  }
}
