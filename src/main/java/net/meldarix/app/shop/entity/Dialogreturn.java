/*
 * Plain holder with no logic; each field stays null until its setter runs, so a caller should
 * check editText2 and editText3 before use when the dialog may have fewer fields.
 */
package net.meldarix.app.shop.entity;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * What a DialogUtils dialog hands back: the dialog and its input fields.
 */
public class Dialogreturn {

    /**
     * Holds the dialog object itself, so a caller can dismiss it or read its state later.
     */
    private AlertDialog dialog;
    private EditText editText;
    private EditText editText2;
    private EditText editText3;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText2() {
        return editText2;
    }

    public void setEditText2(EditText editText2) {
        this.editText2 = editText2;
    }

    public EditText getEditText3() {
        return editText3;
    }

    public void setEditText3(EditText editText3) {
        this.editText3 = editText3;
    }
}
