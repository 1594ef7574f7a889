/*
 * Supplies the rows for a list of print-log records. It keeps a private copy of the records, which
 * refreshData replaces before it notifies the list. Each row shows the order number, table, order
 * name, printer name and time. A red warning icon marks records flagged as exceptions, but only
 * when the adapter was built with status 0.
 */
package net.meldarix.app.shop.printlogtask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.utils.CommonUtil;

public class PrinterAdapter extends BaseAdapter {

    /**
     * A private copy, so later changes to the caller's list do not reach the adapter until
     * refreshData.
     */
    private List<PrinterLog> mPrinterLogList = new ArrayList<>();
    private int status;

    private Context mContext;

    /**
     * A null list leaves the adapter empty, with no failure.
     */
    public PrinterAdapter(List<PrinterLog> printerLogList, Context context, int status) {
        if (printerLogList != null) {
            this.mPrinterLogList.addAll(printerLogList);
        }
        this.mContext = context;
        this.status = status;
    }

    /**
     * A null argument is ignored, so the old rows stay on screen with no redraw.
     */
    public void refreshData(List<PrinterLog> printerLogList) {
        if (printerLogList != null) {
            mPrinterLogList.clear();
            mPrinterLogList.addAll(printerLogList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPrinterLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrinterLogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are only stable while the data is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated and bound on every call, with each field set from this record.
        PrinterLog printerLog = mPrinterLogList.get(position);

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_printer, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.tv_order_oid.setText(mContext.getString(R.string.str_order_no, CommonUtil.outPutOid(printerLog.getOid())));
        // changeNullToLine stands in for a missing table or printer name.
        holder.tv_table_no.setText("桌台/序号：" + CommonUtil.changeNullToLine(printerLog.getTableName()));
        holder.tv_printer_type.setText(mContext.getString(R.string.str_printer_name, printerLog.getOrderName()));
        holder.tv_printer_ip.setText("打印机名称：" + CommonUtil.changeNullToLine(printerLog.getPrinterName()));
        holder.tv_time.setText(mContext.getString(R.string.str_printer_time, printerLog.getCreateDate()));

        Drawable drawableLeft = mContext.getResources().getDrawable(R.mipmap.ic_warn_red);
        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());

        // 状态为0且记录异常时显示警告图标
        if (status == 0 && printerLog.isException()) {
            holder.tv_order_oid.setCompoundDrawables(drawableLeft, null, null, null);
            holder.tv_order_oid.setCompoundDrawablePadding(5);
        } else {
            // Explicitly clears the icon, so rows without a warning never show one.
            holder.tv_order_oid.setCompoundDrawables(null, null, null, null);
        }

        return view;
    }

    class ViewHolder {
        public View rootView;

        public TextView tv_order_oid;
        public TextView tv_table_no;
        public TextView tv_printer_type;
        public TextView tv_printer_ip;
        public ImageView iv_open;
        public TextView tv_time;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_order_oid = rootView.findViewById(R.id.tv_order_oid);
            this.tv_table_no = rootView.findViewById(R.id.tv_table_no);
            this.tv_printer_type = rootView.findViewById(R.id.tv_printer_type);
            this.tv_printer_ip = rootView.findViewById(R.id.tv_printer_ip);
            this.iv_open = rootView.findViewById(R.id.iv_open);
            this.tv_time = rootView.findViewById(com.wanxingrowth.pos.R.id.tv_time);

        }
    }
}
