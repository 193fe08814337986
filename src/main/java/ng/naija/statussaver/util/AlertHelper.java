/*
 * Builds a dialog from layout_my_alert, sets the app typeface on its two buttons and two text
 * views, and shows it at once from the constructor. Callers then fill in the title, message and OK
 * button on a dialog already on screen. Each setter returns this for chaining, and Factory.create
 * simply calls the constructor.
 */
package ng.naija.statussaver.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ng.naija.statussaver.MyApplication;
import ng.naija.statussaver.R;

public final class AlertHelper {


    public static final Factory factory = new Factory();

    private Context context;
    private AlertDialog.Builder builder;

    private View view;


    private AlertDialog alertDialog;


    public AlertHelper(Context context) {
        this.context = context;
        setUp();
    }


    private void setUp() {
        builder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_my_alert, null);
        builder.setView(view);
        bindViews();

        // builder.show creates and displays the dialog in one step; the result is kept so the OK
        // button can dismiss it.
        alertDialog = builder.show();
    }

    private void bindViews() {

        MediaUtils.Companion.applyTypeface(MyApplication.Companion.getTypeface(), new Object[]{
                (Button) view.findViewById(R.id.cancelBtn),
                (Button) view.findViewById(R.id.okBtn),
                (TextView) view.findViewById(R.id.titleTv),
                (TextView) view.findViewById(R.id.messageTv)});
    }


    /**
     * Each setter makes its view visible, so a part that is never set keeps the visibility the
     * layout gives it.
     */
    public AlertHelper setMessage(String message) {
        ((TextView) view.findViewById(R.id.messageTv)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.messageTv)).setText(message);
        return this;
    }

    public AlertHelper setOkButton(String title, final View.OnClickListener onClickListener) {
        ((Button) view.findViewById(R.id.okBtn)).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.okBtn)).setText(title);
        ((Button) view.findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the button then only dismisses the dialog; any
                // callback runs before the dismiss.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        });
        return this;
    }


    public AlertHelper setTitle(String title) {

        ((TextView) view.findViewById(R.id.titleTv)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.titleTv)).setText(title);

        return this;
    }


    public static final class Factory {
        private Factory() {
        }

        public final AlertHelper create(Context context) {
            return new AlertHelper(context);
        }


    }
}
