/*
 * Builds and shows a custom alert dialog from layout_my_alert inside the constructor, then exposes
 * chained setters that change the title, message and two buttons on the view already on screen.
 * showDialog creates the builder, inflates and attaches the layout, styles the four widgets with
 * the app typeface and calls show(). It keeps the builder, view and dialog in fields that the
 * setters read afterwards. Clicking either configured button runs the caller's listener, when one
 * was given, and then dismisses the dialog.
 */
package ng.naija.statussaver.d;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ng.naija.statussaver.MyApplication;
import ng.naija.statussaver.R;
import ng.naija.statussaver.util.MediaUtils;

public final class MessageDialog {

    /**
     * Inflated layout root through which all widget lookups pass; showDialog assigns it before
     * applyTypeface and before any setter can run.
     */
    private View view;
    private Context context;
    /**
     * Result of builder.show(); reached through getAlertDialog by the click handlers and by
     * setCancelable.
     */
    private AlertDialog alertDialog;
    /**
     * Builder behind the shown dialog; later changes to it, such as in setCancelable, do not flow
     * into the dialog that show() already produced.
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * Single factory instance; its null argument is passed to the marker-taking constructor, which
     * ignores it.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Checks the context for null and returns a fresh dialog that is already visible, ready
         * for chaining such as create(ctx).setMessage("Saved").setCancelButton("Close", null).
         */
        public final ng.naija.statussaver.d.MessageDialog create(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new ng.naija.statussaver.d.MessageDialog(context);
        }
    }

    /**
     * Static accessor so the anonymous handlers can read the private field; it raises
     * UninitializedPropertyAccessException if alertDialog is null, and the following throw null is
     * unreachable because that call always throws.
     */
    public static final AlertDialog getAlertDialog(ng.naija.statussaver.d.MessageDialog messageDialog) {
        AlertDialog dialog = messageDialog.alertDialog;
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
            throw null;
        }
        return dialog;
    }

    /**
     * The builder and view must exist before setView, fonts are applied before the dialog appears,
     * and show() runs last so the stored dialog already carries the styled layout.
     */
    private final void showDialog() {
        this.alertBuilder = new AlertDialog.Builder(this.context);
        // Inflating with a null root leaves the tree parentless, so the builder can use it as the
        // dialog content.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_my_alert, null);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(cont…out.layout_my_alert,null)");
        this.view = inflate;
        AlertDialog.Builder builder = this.alertBuilder;
        if (builder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertBuilder");
            throw null;
        }
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        builder.setView(view2);
        applyTypeface();
        AlertDialog.Builder builder2 = this.alertBuilder;
        if (builder2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertBuilder");
            throw null;
        }
        // show() creates and displays the dialog in one step; afterwards the setters edit the live
        // widgets directly instead of the builder.
        AlertDialog show = builder2.show();
        Intrinsics.checkExpressionValueIsNotNull(show, "alertBuilder.show()");
        this.alertDialog = show;
    }

    /**
     * Looks up the two buttons and two text views and hands them, with the shared typeface, to
     * MediaUtils in a single call; each check throws when the layout lacks that id.
     */
    private final void applyTypeface() {
        MediaUtils.Companion mediaUtils = MediaUtils.Companion;
        Typeface typeface = MyApplication.Companion.getTypeface();
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button = (Button) view2.findViewById(R.id.cancelBtn);
        Intrinsics.checkExpressionValueIsNotNull(button, "view.cancelBtn");
        View view3 = this.view;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button2 = (Button) view3.findViewById(R.id.okBtn);
        Intrinsics.checkExpressionValueIsNotNull(button2, "view.okBtn");
        View view4 = this.view;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView = (TextView) view4.findViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.titleTv");
        View view5 = this.view;
        if (view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView2 = (TextView) view5.findViewById(R.id.messageTv);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "view.messageTv");
        mediaUtils.applyTypeface(typeface, button, button2, textView, textView2);
    }

    /**
     * Reveals messageTv and sets its text on the dialog that is already visible; a null message is
     * rejected, and returning this lets calls chain.
     */
    public final ng.naija.statussaver.d.MessageDialog setMessage(String str) {
        Intrinsics.checkParameterIsNotNull(str, "message");
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView = (TextView) view2.findViewById(R.id.messageTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.messageTv");
        // 0 is View.VISIBLE, so the message appears regardless of the visibility set in the
        // layout.
        textView.setVisibility(0);
        View view3 = this.view;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView2 = (TextView) view3.findViewById(R.id.messageTv);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "view.messageTv");
        textView2.setText(str);
        return this;
    }

    /**
     * Reveals and labels cancelBtn and installs a new click handler; a null listener is allowed,
     * and then a click only dismisses.
     */
    public final ng.naija.statussaver.d.MessageDialog setCancelButton(String str, final View.OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(str, "title");
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button = (Button) view2.findViewById(R.id.cancelBtn);
        Intrinsics.checkExpressionValueIsNotNull(button, "view.cancelBtn");
        button.setVisibility(0);
        View view3 = this.view;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button2 = (Button) view3.findViewById(R.id.cancelBtn);
        Intrinsics.checkExpressionValueIsNotNull(button2, "view.cancelBtn");
        button2.setText(str);
        View view4 = this.view;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        ((Button) view4.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The supplied listener gets the clicked view first; should it throw, the dismiss
                // that follows is skipped.
                View.OnClickListener listener = onClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
                // Dismissal happens on every click of this button, so listeners need not close the
                // dialog themselves.
                ng.naija.statussaver.d.MessageDialog.getAlertDialog(ng.naija.statussaver.d.MessageDialog.this).dismiss();
            }
        });
        return this;
    }

    public final ng.naija.statussaver.d.MessageDialog setCancelable(boolean z) {
        AlertDialog.Builder builder = this.alertBuilder;
        if (builder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertBuilder");
            throw null;
        }
        // Keeps the builder consistent; this call alone would not affect the dialog that show()
        // already built.
        builder.setCancelable(z);
        // The dialog is already built and shown, so it takes the setting itself.
        getAlertDialog(this).setCancelable(z);
        return this;
    }

    public final ng.naija.statussaver.d.MessageDialog setTitle(String str) {
        Intrinsics.checkParameterIsNotNull(str, "title");
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView = (TextView) view2.findViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.titleTv");
        textView.setVisibility(0);
        View view3 = this.view;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        TextView textView2 = (TextView) view3.findViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "view.titleTv");
        textView2.setText(str);
        return this;
    }

    /**
     * Same steps as setCancelButton applied to okBtn: reveal, label, and attach a handler that
     * runs the optional listener and then dismisses.
     */
    public final ng.naija.statussaver.d.MessageDialog setOkButton(String str, final View.OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(str, "title");
        View view2 = this.view;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button = (Button) view2.findViewById(R.id.okBtn);
        Intrinsics.checkExpressionValueIsNotNull(button, "view.okBtn");
        button.setVisibility(0);
        View view3 = this.view;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        Button button2 = (Button) view3.findViewById(R.id.okBtn);
        Intrinsics.checkExpressionValueIsNotNull(button2, "view.okBtn");
        button2.setText(str);
        View view4 = this.view;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        ((Button) view4.findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                View.OnClickListener listener = onClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
                ng.naija.statussaver.d.MessageDialog.getAlertDialog(ng.naija.statussaver.d.MessageDialog.this).dismiss();
            }
        });
        return this;
    }

    /**
     * Creating an instance shows the dialog immediately, since showDialog is called here once the
     * context is stored.
     */
    public MessageDialog(Context context2) {
        Intrinsics.checkParameterIsNotNull(context2, "context");
        this.context = context2;
        showDialog();
    }
}
