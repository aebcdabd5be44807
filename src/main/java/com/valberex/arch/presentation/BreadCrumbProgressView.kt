/*
 * Custom view that draws a row of equally spaced circles and marks the current step with a circle
 * in a different colour. Colours come from the view's XML attributes, with resource colours as
 * fallbacks. They are loaded on the first size change, together with the pixel sizes derived from
 * the dp constants. onDraw then spreads the nodes across the canvas width. setNodeCount and
 * setCurrentNode only store a value and invalidate, so the next draw shows the change.
 */
package com.valberex.arch.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.valberex.architecture.R
import com.valberex.architecture.Utils

class BreadCrumbProgressView(context: Context, val attrs: AttributeSet) : View(context, attrs) {

    /**
     * Zero means not yet loaded; onSizeChanged reloads both colours while either one is still
     * zero.
     */
    private var deselectColor = 0
    private var selectColor = 0

    private var nodeCount: Int = 0
    private val nodePaint = Paint()
    private val linePaint = Paint()
    private val selectedPaint = Paint()

    private var halfLineWidthPx = 0f

    private var nodePaddingPx = 0f
    private var nodeRadiusPx = 0f
    private var selectedNodeRadiusPx = 0f
    private var startEndPaddingPx = 0f
    private var nodeDistance = 0f
    /**
     * Index multiplied by the node spacing in onDraw, so 0 marks the first circle; the initial 1
     * highlights the second position until setCurrentNode is called.
     */
    private var currentNode = 1

    private var yCentrePx = 0f

    private fun setupColors() {
        val context = context
        // Attributes are read through the theme, and the TypedArray is recycled in the finally
        // block whether or not reading succeeds.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.BreadCrumbProgressView, 0, 0)
        try {
            deselectColor = a.getColor(R.styleable.BreadCrumbProgressView_default_color, a.resources.getColor(com.valberex.matebike.R.color.reg_foreground_color))
            selectColor = a.getColor(R.styleable.BreadCrumbProgressView_select_color, a.resources.getColor(com.valberex.matebike.R.color.bread_crumb_progress_select_color))

            nodePaint.color = deselectColor
            nodePaint.style = Paint.Style.FILL
            linePaint.color = deselectColor
            selectedPaint.color = selectColor
            selectedPaint.style = Paint.Style.FILL
            invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while reading colours is rethrown as a RuntimeException, which
            // propagates out of onSizeChanged.
            throw RuntimeException("BreadCrumbProgressView error getting colors : $e")
        } finally {
            a.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (selectColor == 0 || deselectColor == 0) {
            setupColors()
        }

        // Sizes are recomputed on every size change from the dp constants in the companion object.
        halfLineWidthPx = Utils.dpToPx(context, LINE_WIDTH_DP) / 2
        nodePaddingPx = Utils.dpToPx(context, NODE_PADDING)
        nodeRadiusPx = Utils.dpToPx(context, NODE_RADIUS)
        selectedNodeRadiusPx = Utils.dpToPx(context, SELECTED_NODE_RADIUS)
        startEndPaddingPx = Utils.dpToPx(context, START_END_PADDING)
        yCentrePx = Utils.dpToPx(context, Y_CENTRE)
    }



    /**
     * Spacing is the width left after both end paddings, split into nodeCount - 1 gaps. For
     * example, width 300px, padding 18px and 5 nodes give (300 - 36) / 4 = 66, with centres at 18,
     * 84, 150, 216 and 282. With 0 or 1 nodes the spacing is 0, so every circle sits at the start
     * padding.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //find the appropriate padding between the circles
        nodeDistance =
            if (nodeCount > 1)
                ((canvas.width - startEndPaddingPx * 2) / (nodeCount - 1))
            else 0f

        //display each circle
        for (i in 0 until nodeCount) {
            // The selected circle is drawn after this loop with its own paint, so it covers the
            // grey node at the same position.
            nodePaint.color = deselectColor
            canvas.drawCircle(
                startEndPaddingPx + i * nodeDistance,
                yCentrePx, nodeRadiusPx,
                nodePaint
            )
        }

        //display the selected indicator
        canvas.drawCircle(
            startEndPaddingPx + currentNode * nodeDistance,
            yCentrePx, selectedNodeRadiusPx,
            selectedPaint
        )
    }


    /**
     * Only stores the count and requests a redraw; the spacing for the new count is worked out in
     * onDraw.
     */
    fun setNodeCount(nodeCount: Int) {
        this.nodeCount = nodeCount
        invalidate()
    }

    fun setCurrentNode(currentNode: Int) {
        this.currentNode = currentNode
        invalidate()
    }

    companion object {
        //All in dp
        private const val LINE_WIDTH_DP = 1
        private const val SELECTED_NODE_RADIUS = 6
        private const val NODE_RADIUS = 6
        private const val NODE_PADDING = 12
        private const val START_END_PADDING = 9
        private const val Y_CENTRE = 16
    }
}
