/*
 * Draws one entry of a logistics timeline: a dot, a vertical connector bar and a single line of
 * text with the entry's time and content. The adapter supplies the entry and its first/last flags
 * through setTimeNodeData. onDraw then draws the first entry in a different color from the rest
 * and leaves out the connector for the last entry. Nothing is drawn while no entry is set.
 */
package net.meldarix.app.shop.takeouttask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

/*
 * 物流 设计样式
 */
public class NodeTimeView extends View {
    Paint paint;

    /**
     * Width of the connector bar, read from the NodeView attributes at index 1, default 1 px.
     */
    float width;

    /**
     * Lower end of the connector bar, set to 20 dp by init.
     */
    int nodeInterval;

    /**
     * Dot radius, read from attribute index 0, default 2 px; it also fixes the dot center and the
     * text position.
     */
    float nodeRadius;

    Context context;

    private Logistics logistics;

    private boolean isFirst;

    private boolean isEnd;

    public NodeTimeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NodeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.NodeView);
        width = typedArray.getDimension(1, 1);
        nodeRadius = typedArray.getDimension(0, 2);
        typedArray.recycle(); //别忘记回收资源
        init();
    }

    public NodeTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_C8C9CA));
        paint.setAntiAlias(true);
        nodeInterval = CommonUtil.dp2px(context,20);
    }

    public void setTimeNodeData( Logistics logistics, boolean isfirst, boolean isend) {
        this.isEnd = isend;
        this.isFirst = isfirst;
        // Cleared first, so a null argument leaves the view empty instead of showing the previous
        // entry.
        this.logistics = null;
        if(logistics!=null){
            this.logistics = logistics;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.logistics == null) {
            return;
        }
        if (isFirst) {
            paint.setColor(getResources().getColor(R.color.color_00A0E9));
        } else {
            paint.setColor(getResources().getColor(R.color.color_C8C9CA));
        }
        if (!isEnd) {
            // The bar starts at the dot's center and runs down to nodeInterval.
            canvas.drawRect(nodeRadius, nodeRadius, nodeRadius + width, nodeInterval, paint);
        }
        canvas.drawCircle(nodeRadius, nodeRadius, nodeRadius, paint);

        TextPaint msgPaint = new TextPaint();

        if (isFirst) {
            msgPaint.setColor(getResources().getColor(R.color.color_00A0E9));
            msgPaint.setStrokeWidth(2);
            msgPaint.setTextSize(CommonUtil.dp2px(context,12));
        } else {
            msgPaint.setColor(getResources().getColor(R.color.color_C8C9CA));
            msgPaint.setStrokeWidth(1);
            msgPaint.setTextSize(CommonUtil.dp2px(context,12));
        }
        msgPaint.setAntiAlias(true);
        String txt = "";
        if(logistics.getTime()!=null&&logistics.getTime().length()>0){
            txt = logistics.getTime()+"  ";
        }
        // The text starts 10 px right of the dot, and its baseline sits at six radii; with a
        // radius of 2 px that is x = 14, y = 12.
        canvas.drawText(txt+ logistics.getContext(), nodeRadius * 2 + 10, nodeRadius * 2 + nodeRadius * 4, msgPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (logistics == null) {
            return;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}
