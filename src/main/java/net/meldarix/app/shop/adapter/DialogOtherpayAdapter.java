/*
 * Lists payment methods, each with an editable amount, and writes every edit straight back into
 * the matching Pay object. Tapping a row's paitem_l1 area clears that amount both in the model and
 * on screen. The list is the caller's own reference, so the caller reads the entered amounts from
 * the same Pay objects.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.utils.CommonUtil;

public class DialogOtherpayAdapter extends RecyclerView.Adapter<DialogOtherpayAdapter.OtherpayViewHolder> {

    private ArrayList<Pay> pays;

    private Context context;

    public DialogOtherpayAdapter(Context context, ArrayList<Pay> pays) {
        this.context = context;
        // The caller's list itself is kept, not a copy.
        this.pays = pays;
    }

    @Override
    public OtherpayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new OtherpayViewHolder(LayoutInflater.from(context).inflate(R.layout.dialogotherpayitem, parent, false));
    }

    @Override
    public void onBindViewHolder(final OtherpayViewHolder holder, final int position) {
        holder.payitem_text.setText(pays.get(position).getPayName());
        // This setText fires the watcher added in the holder, which writes the same value back
        // into the model.
        holder.payitem_edit.setText(pays.get(position).getPaymoney());
        holder.paitem_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is cleared first. Clearing the field then fires the watcher, which
                // stores "" again for the same row.
                pays.get(position).setPaymoney("");
                holder.payitem_edit.setText("");
            }
        });
    }

    @Override
    public int getItemCount() {
        return pays.size();
    }

    class OtherpayViewHolder extends RecyclerView.ViewHolder {

        TextView payitem_text,payitem_name;

        EditText payitem_edit;

        LinearLayout paitem_l1;

        RelativeLayout payitem_l2;

        public OtherpayViewHolder(View itemView) {
            super(itemView);

            payitem_text = (TextView) itemView.findViewById(R.id.payitem_text);
            payitem_edit = (EditText) itemView.findViewById(R.id.payitem_edit);
            payitem_name = (TextView) itemView.findViewById(R.id.payitem_name);

            paitem_l1 = (LinearLayout) itemView.findViewById(R.id.paitem_l1);
            payitem_l2 = (RelativeLayout) itemView.findViewById(R.id.payitem_l2);

            // The watcher is added once per holder rather than per bind, so a recycled holder
            // carries exactly one. getAdapterPosition picks the row currently bound to it.
            payitem_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CommonUtil.judgeNumber(payitem_edit);
                    // The text is read after judgeNumber runs, so the stored amount reflects any
                    // change that call makes to the field.
                    pays.get(getAdapterPosition()).setPaymoney(payitem_edit.getText().toString());

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
