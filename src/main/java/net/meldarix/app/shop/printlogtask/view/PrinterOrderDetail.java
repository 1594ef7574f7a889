/*
 * Dialog fragment that shows a text read from its own tag. It splits the tag on commas and puts
 * each segment on its own line, inserting separator lines before certain section names. The
 * tv_look view dismisses it.
 */
package net.meldarix.app.shop.printlogtask.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;

public class PrinterOrderDetail extends DialogFragment {

    private TextView tv_look;
    private TextView tv_content;

    /**
     * Holds the raw tag first, then is cleared and rebuilt with the formatted text that
     * onActivityCreated displays.
     */
    private StringBuilder content = new StringBuilder();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        content.append(getTag());

        if (content != null) {
            String[] s = content.toString().split(",");
            content.delete(0, content.toString().length());
            int i = 0;
            // When the second segment contains that receipt title, it becomes an indented title
            // and the loop starts at index 2. Example: "a,收银单,b" shows the title, then "b", and
            // "a" is skipped.
            if (s != null && s.length > 1 && s[1].contains("收银单")) {
                content.append("                             " + s[1] + " \n");
                i = 2;
            }
            for (; s != null && i < s.length; i++) {
                // A dashed line is inserted only before segments exactly equal to one of these
                // three section names.
                if (s[i].equals("消费") || s[i].equals("支付") || s[i].equals("系统信息")) {
                    content.append("------------------------------------------------------\n");
                }
                content.append(s[i] + "\n\n");
            }
        }
        return inflater.inflate(R.layout.fragment_printer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_look = getView().findViewById(R.id.tv_look);
        tv_content = getView().findViewById(R.id.tv_content);

        tv_content.setText(content);

        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
