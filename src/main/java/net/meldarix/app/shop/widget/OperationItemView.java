/*
 * Compound row view that inflates a row layout into itself and keeps handles to a title label and
 * a leading view. Callers set the label text and, for the first row of a group, hide the leading
 * view. All three constructors funnel into the same inflation step.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.meldarix.app.shop.R;

public class OperationItemView extends LinearLayout {
    private LinearLayout layout = null;
    private TextView titleText;
    private View viewStart;
    public OperationItemView(Context context) {
        super(context);
        initView(context);
    }

    public OperationItemView(Context context, AttributeSet attris) {
        super(context, attris);
        initView(context);
    }

    public OperationItemView(Context context,
                             AttributeSet attris, int defaultSyle) {
        super(context, attris, defaultSyle);
        initView(context);
    }

    private void initView(Context context) {
        if (layout == null) {
            LayoutInflater _LayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate with a non-null root attaches the layout to this view and returns that root,
            // so layout refers to this view itself; the cast holds because the class is a
            // LinearLayout.
            layout =  (LinearLayout) _LayoutInflater.inflate(
                    R.layout.operation_item_layout, this);
        }
        titleText=(TextView)layout.findViewById(R.id.text_title);
        viewStart=layout.findViewById(R.id.view_start);
    }

    public void setTitleText(int text){
        if(titleText!=null){
            titleText.setText(text);
        }
    }
    public void setTitleText(String text){
        if(titleText!=null){
            titleText.setText(text);
        }
    }
    /**
     * true sets the leading view GONE, removing its space; false restores it as VISIBLE.
     */
    public void setFirst(boolean isFirst){
        if(viewStart!=null){
            if(isFirst){
                viewStart.setVisibility(GONE);
            }else {
                viewStart.setVisibility(VISIBLE);
            }
        }
    }
}
