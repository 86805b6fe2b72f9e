/*
 * Builds two confirmation dialogs from the shared simple_dialog_layout: one shows a message only,
 * the other an editable field. Both request no title and fullscreen before show(), replace the
 * window content after show(), and find their views through the decor view. OK calls its callback
 * and then dismisses; Cancel calls its callback and then cancels. Callbacks are optional: a null
 * one is skipped and the dialog still closes.
 */
package com.welvilin.welvilin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;

public class DialogUtil {

    public static void showSimpleDialog(Context mContext,String msg, final OnDialogClick okClick,final OnDialogClick onCancel){
        // An AlertDialog installs its own layout when shown, so the custom content view is set
        // only after show() to replace it; this order must be kept.
        final Dialog myDialog = new AlertDialog.Builder(mContext).create();
        // Window features must be requested before the dialog is shown or given content, or
        // Android throws.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myDialog.show();
        myDialog.getWindow().setFormat(PixelFormat.RGBA_8888);
        myDialog.getWindow().setContentView(R.layout.simple_dialog_layout);
        TextView tvTitle= (TextView) myDialog.getWindow().getDecorView().findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        TextView tvMsg = (TextView) myDialog.getWindow().getDecorView().findViewById(R.id.tvMsg);
        // These padding values are raw pixels, not dp.
        tvMsg.setPadding(0, 50, 0, 25);
        tvMsg.setText(msg);
        Button btnOk = (Button) myDialog.getWindow().getDecorView().findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss(), so it still gets an open dialog.
                if (okClick != null) okClick.onClick(myDialog);
                myDialog.dismiss();
            }
        });
        Button btnCancel = (Button) myDialog.getWindow().getDecorView().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancel != null) onCancel.onClick(myDialog);
                // cancel() rather than dismiss(), so any OnCancelListener on the dialog also fires
                // as it closes.
                myDialog.cancel();
            }
        });
    }

    public static void showSimpleEditDialog(Context mContext,final String title,String content,final OnEditDialogClick okClick,final OnDialogClick onCancel){
        // A plain Dialog with the app's dialog style that reuses the same layout; below, the edit
        // area is made visible and the message text is hidden.
        final Dialog myDialog = new Dialog(mContext,R.style.dialog);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myDialog.show();
        myDialog.getWindow().setFormat(PixelFormat.RGBA_8888);
        myDialog.getWindow().setContentView(R.layout.simple_dialog_layout);
        myDialog.setCancelable(true);

        TextView tvtitle = (TextView) myDialog.getWindow().getDecorView().findViewById(R.id.tvTitle);
        tvtitle.setText(title);

        RelativeLayout layout=(RelativeLayout)myDialog.getWindow().getDecorView().findViewById(R.id.editLayout);
        layout.setVisibility(View.VISIBLE);
        TextView tvMsg=(TextView)myDialog.getWindow().getDecorView().findViewById(R.id.tvMsg);
        tvMsg.setVisibility(View.GONE);

        final EditText editText = (EditText) myDialog.getWindow().getDecorView().findViewById(R.id.editRename);
        // Content is optional; with null the field keeps whatever text the layout gives it.
        if(content!=null){
            editText.setText(content);
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is taken and the soft keyboard requested at once so the user can start typing.
        InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText,0);

        ImageView deleteBtn = (ImageView) myDialog.getWindow().getDecorView().findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the field; the dialog stays open.
                editText.setText("");
            }
        });

        Button btnOk = (Button) myDialog.getWindow().getDecorView().findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EditText is handed over before dismiss(), so the callback can read the typed
                // text; an OK with no callback just closes.
                if (okClick != null) okClick.onClick(myDialog,editText);
                myDialog.dismiss();
            }
        });
        Button btnCancel = (Button) myDialog.getWindow().getDecorView().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancel != null) onCancel.onClick(myDialog);
                myDialog.cancel();
            }
        });
    }


    /**
     * Callback for either button; it receives the dialog that is about to close.
     */
    public  interface OnDialogClick{
       public  void onClick(Dialog view);
    }

    /**
     * OK callback of the edit dialog; it receives the field so the caller can read its text.
     */
    public  interface OnEditDialogClick{
        public  void onClick(Dialog view, EditText editText);
    }
}
