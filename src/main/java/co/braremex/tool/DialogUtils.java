/*
 * Builds the app's dialogs from custom layouts: confirm, progress, profile-image menu, share menu
 * and rating. All but the rating dialog are shown only when the given context is an activity that
 * is not finishing, and each is returned either way so callers can dismiss it later. Confirm
 * dialogs share a showing flag in DelayedTaskManager: a new confirm request is built but never
 * shown while another one is up, and every close path clears the flag.
 */
package co.braremex.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.UserActions;
import co.braremex.app.BridgeApplication;
import co.braremex.ui.activity.AlbumActivity;

import java.io.File;

public class DialogUtils {

    /**
     * Supplies strings and the layout inflater. Inflating through the application context uses the
     * application's theme, not the activity's.
     */
    private static final BridgeApplication application = BridgeApplication.getInstance();


    /**
     * Uses the okay and no string resources as the button labels.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String content, OnClickListener listener, boolean showNegative, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener canceledListener) {

        String positiveTxt = application.getString(R.string.okay);
        String negativeTxt = application.getString(R.string.no);

        return showConfirmDialog(context, title, content, positiveTxt, negativeTxt, listener, showNegative, canceledOnTouchOutside, canceledListener);
    }

    /**
     * A null title hides the title view. On a positive tap the listener, if any, runs before the
     * dialog closes. With showNegative false, the negative button and its divider are both hidden.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String content, String positiveTxt, String negativeTxt, OnClickListener listener, boolean showNegative, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener canceledListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_custom, null);

        // setup content
        TextView titleTV = (TextView) dialogView.findViewById(R.id.title);

        if (title != null) {

            titleTV.setText(title);

        } else {

            titleTV.setVisibility(View.GONE);

        }

        TextView contentTV = (TextView) dialogView.findViewById(R.id.content);

        contentTV.setText(content);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        View positiveBtn = dialogView.findViewById(R.id.postive);

        positiveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(v);
                }

                dialog.dismiss();

                DelayedTaskManager.getInstance().setDialogShowing(false);

            }
        });

        TextView positiveTV = (TextView) dialogView.findViewById(R.id.positive_txt);

        positiveTV.setText(positiveTxt);

        // hide negative button if necessary
        RelativeLayout negativeLayout = (RelativeLayout) dialogView.findViewById(R.id.negative);

        if (showNegative) {

            negativeLayout.setVisibility(View.VISIBLE);

            negativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    DelayedTaskManager.getInstance().setDialogShowing(false);
                }
            });

            TextView negativeTV = (TextView) dialogView.findViewById(R.id.negative_txt);

            negativeTV.setText(negativeTxt);

        } else {

            negativeLayout.setVisibility(View.GONE);

            View buttonDivider = dialogView.findViewById(R.id.div_line_btn);

            buttonDivider.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        if (canceledListener != null) {
            dialog.setOnCancelListener(canceledListener);
        }

        // Catches back presses, outside taps and programmatic dismisses too, so the shared flag is
        // cleared however the dialog closes, not only on button taps.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DelayedTaskManager.getInstance().setDialogShowing(false);
            }
        });

        // Checks the shared flag, sets it, and shows the dialog. When the flag is already set,
        // this dialog is returned without ever being shown.
        if (isActivityAlive(context) && !DelayedTaskManager.getInstance().isDialogShowing()) {
            DelayedTaskManager.getInstance().setDialogShowing(true);
            dialog.show();
        }

        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {

        // Defaults to no title, cancelable and focusable.
        return showProgressDialog(context, null, message, true, true, true);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {

        return showProgressDialog(context, null, message, true, cancelable, true);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable, boolean focusable) {

        return showProgressDialog(context, null, message, true, cancelable, focusable);
    }

    /**
     * Always uses the app's progress drawable as the spinner. With focusable false the window gets
     * FLAG_NOT_FOCUSABLE, so key input stays with the window behind and outside touches pass
     * through to it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable, boolean focusable) {

        ProgressDialog progressDialog = new ProgressDialog(context);

        progressDialog.setMessage(message);

        progressDialog.setIndeterminate(true);

        progressDialog.setCancelable(cancelable);

        progressDialog.setTitle(title);

        progressDialog.setIndeterminateDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress, null));

        if (!focusable) {
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        if (isActivityAlive(context)) {
            progressDialog.show();
        }

        return progressDialog;
    }

    /**
     * Offers two actions. Picking a new image opens AlbumActivity with is_profile set, using
     * NEW_TASK so the start also works from a non-activity context. Deleting closes the menu and
     * shows a non-cancelable, non-focusable progress dialog, which is handed to
     * UserActions.deleteProfileImage.
     */
    public static AlertDialog showProfileImageDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.dialog_profile_img, null);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        dialogView.findViewById(R.id.new_img_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, AlbumActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("is_profile", true));

                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.delete_img_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                ProgressDialog progressDialog = showProgressDialog(context, "Please wait!", false, false);

                UserActions.deleteProfileImage(progressDialog);

            }
        });

        dialog.setCanceledOnTouchOutside(true);

        if (isActivityAlive(context)) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Shows a notice with the no-internet text and a single button, cancelled by outside taps.
     * Because it goes through showConfirmDialog, it is skipped while another confirm dialog is
     * showing.
     */
    public static AlertDialog showNoInternetDialog(Context context) {

        return DialogUtils.showConfirmDialog(context, context.getString(R.string.notice), context.getString(R.string.no_internet), null, false, true, null);
    }

    /**
     * A non-null context must be an Activity, or the cast throws ClassCastException.
     */
    private static boolean isActivityAlive(Context context) {
        return context != null && !((Activity) context).isFinishing();
    }

    /**
     * Shares the image file at path through an ACTION_SEND intent with an image MIME type. The
     * first two targets get click handlers only when their app package is installed, so otherwise
     * tapping them does nothing. The third target defers to clickListener, and the last opens the
     * system chooser for any app.
     */
    public static AlertDialog showShareDialog(final Context context, final OnClickListener clickListener, final String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.dialog_share, null);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

        shareIntent.setType("image/*");

        if (AppUtils.isPackageInstalled("com.facebook.katana", context)) {

            dialogView.findViewById(R.id.facebook_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setPackage narrows the chooser to that single app.
                    shareIntent.setPackage("com.facebook.katana");

                    context.startActivity(Intent.createChooser(shareIntent, "Share to"));

                    dialog.dismiss();
                }
            });
        }

        if (AppUtils.isPackageInstalled("com.instagram.android", context)) {

            dialogView.findViewById(R.id.insta_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareIntent.setPackage("com.instagram.android");

                    context.startActivity(Intent.createChooser(shareIntent, "Share to"));

                    dialog.dismiss();
                }
            });
        }

        dialogView.findViewById(R.id.tumblr_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) clickListener.onClick(v);

                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.etc_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(Intent.createChooser(shareIntent, "Share"));

                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // Hands the file to MediaScanner on every close, whether or not anything was
                // shared.
                new MediaScanner(context, new File(path));

            }
        });

        if (isActivityAlive(context)) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Unlike the other builders, this always shows through builder.show, without the activity or
     * shared-flag checks. The positive slot carries the bad-rating text and listener, and the
     * negative slot carries the good-rating ones. An empty text hides that button and the divider.
     * The listeners are attached directly, so the dialog stays open unless they close it.
     */
    public static AlertDialog showRatingDialog(Context context, String rateTitle, String rateBadText, OnClickListener badListener, String rateGoodText, OnClickListener goodListener, OnRatingBarChangeListener ratingChangeListener, int maxStar, float stepSize) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        TextView title = (TextView) dialogView.findViewById(R.id.title);

        if (!StringUtils.isEmpty(rateTitle)) {

            title.setText(rateTitle);

        } else {

            title.setVisibility(View.GONE);
        }

        RatingBar rating = (RatingBar) dialogView.findViewById(R.id.rating);

        // setMax sets the rating range; the number of stars drawn is not set here.
        rating.setMax(maxStar);

        rating.setStepSize(stepSize);

        if (ratingChangeListener != null) {
            rating.setOnRatingBarChangeListener(ratingChangeListener);
        }

        View positiveBtn = dialogView.findViewById(R.id.postive);

        TextView positiveTitle = (TextView) dialogView.findViewById(R.id.positive_txt);

        View negativeBtn = dialogView.findViewById(R.id.negative);

        TextView negativeTitle = (TextView) dialogView.findViewById(R.id.negative_txt);

        View buttonDivider = dialogView.findViewById(R.id.div_line_btn);

        builder.setView(dialogView);

        if (!StringUtils.isEmpty(rateBadText)) {

            positiveBtn.setOnClickListener(badListener);

            positiveTitle.setText(rateBadText);

        } else {

            positiveBtn.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(rateGoodText)) {

            negativeBtn.setOnClickListener(goodListener);

            negativeTitle.setText(rateGoodText);

        } else {

            negativeBtn.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }

        return builder.show();
    }


    /**
     * An OnClickListener that carries a float set before the click, such as a rating. Subclasses
     * implement onClickWithValue and receive the last value passed to setValue, or 0 if it was
     * never called.
     */
    public static abstract class ValueClickListener implements OnClickListener {
        private float value = 0;

        public void setValue(float value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            onClickWithValue(v, value);
        }

        public abstract void onClickWithValue(View v, float value);
    }

}
